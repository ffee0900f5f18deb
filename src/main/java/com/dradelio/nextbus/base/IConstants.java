/*
 * Shared constants: integer codes written as Java binary literals, plus key strings and broadcast
 * action names. The low codes 0 to 7 are refresh and click codes, and several pairs among them
 * share one value. The codes from 8 upward each have their own value, each number from 8 to 40
 * used once. Interface fields are implicitly public static final compile-time constants, so their
 * values are copied into every class that uses them, and those classes must be recompiled after a
 * change.
 */
package com.dradelio.nextbus.base;

public interface IConstants {
    
    /**
     * Refresh codes: NOUPDATE is 0, station and line refresh are the single bits 1 and 2, and
     * ALLUPDATE 0b011 = 3 is their bitwise OR.
     */
    public static final int NOUPDATE                =  0b000;          // 不进行站点刷新  
    /**
     * 0b001 = 1, the same value as STATIONUPDATE, so a single switch cannot list both as case
     * labels.
     */
    public static final int USUALLY_LINE_RETRUN     =  0b001;          // 返回常用线路
    public static final int STATIONUPDATE           =  0b001;          // 进行站点刷新
    public static final int LINEUPDATE              =  0b010;          // 进行线路刷新
    public static final int ALLUPDATE               =  0b011;          // 全面刷新
    /**
     * 0b011 = 3, the same value as ALLUPDATE.
     */
    public static final int OK_CLICK_COLLECT        =  0b011;
    public static final int OK_CLICK_QUERY          =  0b100;
    public static final int OK_CLICK_STATION        =  0b101;
    public static final int OK_SWITCHOVER           =  0b110;
    public static final int OK_RENEWAL              =  0b111;
    /**
     * The list order is not numeric order; for example, NO_DATA 0b1100 = 12 follows OK_GETDATA
     * 0b1110 = 14, and NO_NETWORK is 11.
     */
    public static final int OK_ALL_LINE             =  0b1000;         // 查询所有路线
    public static final int GET_CITYINFO            =  0b1001;         // 返回存放 所有城市 实体集合
    public static final int OK_QUERY                =  0b1010;         // 查询返回ok
    public static final int COLLECT_CITY            =  0b1101;         // 非当前城市收藏类别
    public static final int OK_GETDATA              =  0b1110;         // 从数据库读取时，读取成功
    public static final int NO_DATA                 =  0b1100;         // 从数据库读取时，读取不成功（无数据）
    public static final int NO_NETWORK              =  0b1011;         // 从网络获取时，隐藏dialog，提示无网络
    /**
     * 0b10011 = 19, out of sequence with the next two codes, 0b01111 = 15 and 0b10000 = 16.
     */
    public static final int YES_BUS                 = 0b10011;         // 带有公交公司信息
    /**
     * The leading zero in 0b01111 does not change the value; it is 15.
     */
    public static final int NO_BUS                  = 0b01111;         // 查询所有收藏
    public static final int NO_NETWORK_BUS          = 0b10000;         // 查询单一收藏
    public static final int NO_CONNECT_SERVICE      = 0b10001;         // 服务无响应
    public static final int NO_STATION              = 0b10010;         // 1 查无数据
    public static final int NO_JSON                 = 0b10100;         // 2 json解析失败
    public static final int NO_LINE                 = 0b10101;         // 1 无对象数据
    public static final int GET_QUERYINFO           = 0b10110;
    public static final int GET_COLLECTINFO         = 0b10111;
    public static final int OK_COLLECT_QUERY        = 0b11000;         // 1 收藏查询返回ok
    public static final int OK_CLICK_COLLECT_QUERY  = 0b11001;         // 收藏下拉，查询点击返回ok
    public static final int OK_RETURN               = 0b11010;         // 返回ok，做为收藏查询适配器
    public static final int OK_NEARBY               = 0b11011;         // 获取附近站点公交信息返回ok
    public static final int OK_CLICK_NEARBY         = 0b11100;         // 附近，下拉，，查询点击返回ok
    public static final int OK_EDIT_COLLECT         = 0b11101;         // 收藏确认编辑
    public static final int OK_COLLECT_BUS          = 0b11110;         // 收藏确认编辑后返回集合展示适配器
    public static final int OK_CLICK_QUERY1         = 0b11111;         // 查询，下拉，，查询点击返回ok
    /**
     * 0b100000 = 32 is the first six-digit binary code, followed by 33 for OK_NEARBY_REFRESH.
     */
    public static final int OK_CLEAR                = 0b100000;        // 清除实时界面数据
    public static final int OK_NEARBY_REFRESH       = 0b100001;        // 刷新附近界面数据
    
    /**
     * The weather codes are consecutive, from OK_FINE 0b100010 = 34 through OK_SNOW 0b100110 = 38.
     */
    public static final int OK_FINE                 = 0b100010;
    public static final int OK_CLOUD                = 0b100011;        // 获取云视图完毕
    public static final int OK_RAIN                 = 0b100100;        // 获取雨视图完毕
    public static final int OK_THUNDER              = 0b100101;        // 获取雷视图完毕
    public static final int OK_SNOW                 = 0b100110;        // 获取雪视图完毕
    
    /**
     * 39 and 40 close the range; a new code must avoid every value already used above.
     */
    public static final int OK_GET_ALL_LINE         = 0b100111;        // 获取所有线路
    public static final int OK_GET_ONE_LINE         = 0b101000;        // 获取单一线路站点
    
    String NEWS_TYPE = "NEWS_TYPE";
    
    /**
     * Key strings; SP_NAME is a separate name string, and the other five are short keys.
     */
    String SP_NAME = "com.ldw.music_preference";
    String SP_SHAKE_CHANGE_SONG = "shake_change_song";
    String SP_BG_PATH = "bg_path";
    String SP_FILTER_TIME = "filter_time";
    String SP_FILTER_SIZE = "filter_size";
    String SP_AUTO_DOWNLOAD_LYRIC = "auto_download_lyric";
    
    /**
     * Each action is a constant made by appending ".broadcast" to a class name; for example,
     * MAIN_BROADCAST is "com.dradelio.nextbus.MainActivity.broadcast". A sender and a receiver
     * paired on one of these strings must both use it unchanged.
     */
    String MAIN_BROADCAST = "com.dradelio.nextbus.MainActivity" + ".broadcast";
    String CITY_BROADCAST = "com.dradelio.nextbus.activity.SelectCityActivity" + ".broadcast";
    String COLLECT_BROADCAST = "com.dradelio.nextbus.activity.LineActivity" + ".broadcast";
    String DIALOG_BROADCAST = "com.dradelio.nextbus.ui.LongPressDialog" + ".broadcast";
    String QUERY_BROADCAST = "com.dradelio.nextbus.activity.QueryActivity" + ".broadcast";
    String OkQUERY_BROADCAST = "com.dradelio.nextbus.activity.PopupQueryActivity" + ".broadcast";
    String OkCollect_BROADCAST = "com.dradelio.nextbus.activity.OkCollectActivity" + ".broadcast";
    String ADD_COLLECT_BROADCAST = "com.dradelio.nextbus.activity.AddCollectActivity" + ".broadcast";
    String REALTIME_BROADCAST = "com.dradelio.nextbus.activity.RealTimeInfoActivity" + ".broadcast";
    String Nearby_BROADCAST = "com.dradelio.nextbus.activity.NearbyStationActivity" + ".broadcast";
    String TRANSFER_BROADCAST = "com.dradelio.nextbus.activity.TransferActivity" + ".broadcast";
    String ALL_LINE_BROADCAST = "com.dradelio.nextbus.activity.AllLineActivity" + ".broadcast";
}
