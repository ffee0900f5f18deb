/*
 * Runs the app's background work as a bound Android service. Clients pass a Task through MyBinder,
 * each task runs on a new thread, and the synchronized doTask dispatches it by task id. The
 * handlers call the remote bus API through AllApiImpl for line details, station lists, real-time
 * buses, keyword search and the city list. They parse the JSON replies into LineInfo, StationInfo,
 * RealBus, QueryInfo and CityInfo objects, and they keep collected lines and query history in
 * SQLite through DAOs that share one database handle. Results go into public static fields here
 * and in MyApp, and an intent broadcast signals completion: its action names the receiving screen
 * and its NEWS_TYPE extra carries a status code.
 */
package com.dradelio.nextbus.service;

import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.dradelio.nextbus.MyApp;
import com.dradelio.nextbus.activity.PopupQueryActivity;
import com.dradelio.nextbus.base.IConstants;
import com.dradelio.nextbus.db.BusGpsInfo;
import com.dradelio.nextbus.db.CityInfo;
import com.dradelio.nextbus.db.CityInfoDao;
import com.dradelio.nextbus.db.DataBase;
import com.dradelio.nextbus.db.LineInfo;
import com.dradelio.nextbus.db.LineInfoDao;
import com.dradelio.nextbus.db.QueryInfo;
import com.dradelio.nextbus.db.QueryInfoDao;
import com.dradelio.nextbus.db.RealBus;
import com.dradelio.nextbus.db.StationInfo;
import com.dradelio.nextbus.db.TestConstants;
import com.dradelio.nextbus.db.TransferInfoDao;
import com.dradelio.nextbus.utils.Utils;
import com.dradelio.nextbus.web.AllApiImpl;
import com.dradelio.nextbus.web.WSError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 异步工作类
 */
public class MainService extends Service implements IConstants {

    private String TAG = "-------MainService";

    /**
     * Single client for the remote API, created in onCreate. Request failures surface as WSError,
     * which most handlers turn into NO_CONNECT_SERVICE.
     */
    private AllApiImpl mAllApiImpl;

    /**
     * The line being shown or edited. getLine and getLineAndBus point it at the caller's LineInfo
     * and then fill its fields from the server, so the caller's object is changed as well.
     */
    public static LineInfo currentLine;
    /**
     * Stations of currentLine as parsed by setStation. It is null when the server sent an empty or
     * malformed station list.
     */
    public static List<StationInfo> currentStationList;
    /**
     * Real-time buses written by getRealBus(LineInfo, int) in sortBus order. It is emptied when
     * the server reports no buses.
     */
    public static List<RealBus> myRealBusList;
    /**
     * Replaced as a whole by getQuery on every path, so after a failed search it holds an empty or
     * partly filled list.
     */
    public static List<QueryInfo> mQueryList;
    /**
     * Replaced as a whole by getQuery when the flag is OK_COLLECT_QUERY, even when the request
     * failed.
     */
    public static List<QueryInfo> mCollectQueryList;               //收藏页查询的结果
    /**
     * GPS points from GetGpsBus, set by realBus and clickStation. It is null when the server
     * returned an empty array, and onCreate does not reset it.
     */
    public static List<BusGpsInfo> busgpslist;

    /**
     * The four DAOs below all wrap mDb. Collected lines and queries are stored for every city and
     * filtered by city id when read back.
     */
    private LineInfoDao mLineInfoDao;
    private QueryInfoDao mQueryInfoDao;
    private CityInfoDao mCityInfoDao;
    private TransferInfoDao mTransferInfoDao;

    /**
     * Opened once in onCreate and kept for the life of the service, because every DAO holds on to
     * this handle.
     */
    private SQLiteDatabase mDb;
    private DataBase mReleaseDataBaseActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up first, because nearly every handler asks it whether a mobile or Wi-Fi connection
        // is up before calling the API.
        NetworkStateManager.instance().init(this);
        mAllApiImpl = new AllApiImpl();

        // These static lists are reset each time the service is created, so data from an earlier
        // instance is dropped.
        mQueryList = new ArrayList<QueryInfo>();
        mCollectQueryList = new ArrayList<QueryInfo>();
        myRealBusList = new ArrayList<RealBus>();
        currentStationList = new ArrayList<StationInfo>();
        currentLine = new LineInfo();

        // The DAOs must exist before any task runs. Android calls onCreate before onBind hands out
        // MyBinder, so tasks find them ready.
        mReleaseDataBaseActivity = new DataBase(this);
        mDb = mReleaseDataBaseActivity.OpenDataBase();
        mCityInfoDao = new CityInfoDao(mDb);               //城市列表
        mLineInfoDao = new LineInfoDao(mDb);               //收藏线路
        mQueryInfoDao = new QueryInfoDao(mDb);             //查询过的Query
        mTransferInfoDao = new TransferInfoDao(mDb);
    }

    /**
     * Every task runs on its own new thread; doTask runs them one at a time, as they all write the
     * same static fields.
     */
    public void ThreadTask(final Task task) {
        // Each call starts a new, unpooled thread. Concurrent tasks then wait on doTask's monitor,
        // and Java's intrinsic locks do not guarantee that they run in the order they were
        // submitted.
        new Thread(new Runnable() {

            @Override
            public void run() {
                doTask(task);
            }
        }).start();
    }

    /**
     * The parameter map's keys depend on the task id, and most cases read their argument from it,
     * so those tasks need a non-null map. Before dispatch, the keys line, city and flag are tested
     * in that order and only the first one present is applied. For example, a map that holds both
     * line and city updates only currentLine.
     */
    public synchronized void doTask(Task task) {
        Map<String, Object> map = task.getParams();
        if (map != null) {
            if (map.get("line") != null) {
                currentLine = (LineInfo) map.get("line");

            } else if (map.get("city") != null) {
                MyApp.currentCityInfo = (CityInfo) map.get("city");
            } else if (map.get("flag") != null) {
                Log.i("新 flag--------->", "-=------" + map.get("flag"));
            } else {
                Log.i("doTask--------->", "map.get 数据=null");
            }
        }
        Log.e(TAG, "task id=" + task.getTaskId());
        // Each case picks a handler and the broadcast action of the screen that asked. Several
        // cases share a handler and differ only in the map key, the action and the status code.
        switch (task.getTaskId()) {

            case Task.TASK_CLICK_COLLECT:
                getLineAndBus("com.dradelio.nextbus.activity.LineActivity.broadcast", OK_CLICK_COLLECT, (LineInfo) map.get("collectLine"));
                break;

            case Task.TASK_SELECT_CITY:
                selectCity((String) map.get("cityName"));
                break;

            case Task.TASK_GET_DATA:
                // The argument 1 selects the first-start path: besides collected lines and
                // history, getData also registers the device and loads the cities.
                getData(1);
                break;

            case Task.TASK_EDIT_COLLECT:
                getLine("com.dradelio.nextbus.ui.LongPressDialog.broadcast", OK_EDIT_COLLECT, (LineInfo) map.get("editCollectLine"));
                break;

            case Task.TASK_CANCEL_COLLECT://取消收藏
                cancelCollectLine("com.dradelio.nextbus.activity.LineActivity.broadcast", (LineInfo) map.get("cancelLine"));
                break;

            case Task.TASK_SAVE_COLLECT: //添加收藏
                saveCollectLine("com.dradelio.nextbus.activity.LineActivity.broadcast", (LineInfo) map.get("collectLine"));
                break;

            case Task.TASK_COLLECT_REAL_BUS:
                getCollectRealBus("com.dradelio.nextbus.activity.LineActivity.broadcast", OK_COLLECT_BUS);
                break;

            // The same keyword search serves three screens. The flag decides which list receives
            // the results and which screen is told.
            case Task.TASK_COLLECT_QUERY:
                getQuery((String) map.get("query"), OK_COLLECT_QUERY);
                break;

            case Task.TASK_GET_ALL_LINE:
                getAllLine();
                break;

            case Task.TASK_QUERY:
                getQuery((String) map.get("query"), OK_QUERY);
                break;

            case Task.TASK_NEARBY:
                getQuery((String) map.get("query"), OK_NEARBY);
                break;

            case Task.TASK_CLICK_ONE_ALL_LINE:
                // With the AllLineActivity action, getLineAndBus posts the station list on
                // EventBus instead of sending a broadcast.
                getLineAndBus("com.dradelio.nextbus.activity.AllLineActivity.broadcast", OK_CLICK_COLLECT, (LineInfo) map.get("oneLine"));
                break;

            case Task.TASK_CLICK_NEARBY:
                getLineAndBus("com.dradelio.nextbus.activity.NearbyStationActivity.broadcast", OK_CLICK_NEARBY, (LineInfo) map.get("nearLine"));
                break;

            case Task.TASK_CLICK_QUERY:
                getLineAndBus("com.dradelio.nextbus.activity.PopupQueryActivity.broadcast", OK_CLICK_QUERY, (LineInfo) map.get("qureyLine"));
                break;

            case Task.TASK_NEARBY_REFRENSH:           //附近刷新
                // Makes two network requests for each nearby line before any broadcast goes out.
                nearbyRefresh();
                break;

            case Task.TASK_CLICK_QUERY1:
                getLineAndBus("com.dradelio.nextbus.activity.QueryActivity.broadcast", OK_CLICK_QUERY1, (LineInfo) map.get("clickQureyLine"));
                break;

            case Task.TASK_CLICK_STATION:
                clickStation((LineInfo) map.get("realLine"));
                break;

            case Task.TASK_CLICK_ADD_COLLECT:                 //点击收藏 换一换
                getLine("com.dradelio.nextbus.activity.AddCollectActivity.broadcast", OK_CLICK_COLLECT_QUERY, (LineInfo) map.get("addCollectLine"));
                break;

            case Task.TASK_SWITCHOVER_COLLECT:              //添加收藏
                getLineAndBus("com.dradelio.nextbus.activity.OkCollectActivity.broadcast", OK_SWITCHOVER, (LineInfo) map.get("addCollectLine"));
                break;

            case Task.TASK_SWITCHOVER:
                switchover((LineInfo) map.get("realLine"));
                break;

            case Task.TASK_CLEAR_QUERY:
                // The history is cleared synchronously before OK_CLEAR is sent, so the query page
                // is told only after memory and DB are both empty.
                clearQuery();
                sendBroadCast("com.dradelio.nextbus.activity.QueryActivity.broadcast", OK_CLEAR);
                break;

            case Task.TASK_REAL_BUS:
                realBus((LineInfo) map.get("realLine"));
                break;

            default:
                break;
        }
    }

    /**
     * 公交站点实时信息
     *
     * @param myLine
     */
    private void realBus(LineInfo myLine) {
        // Refreshes the buses of a line that is already loaded. Buses go to MyApp.RealTimeBusList,
        // which is null when the server has none or fails, and GPS points go to busgpslist, then
        // OK_RENEWAL is sent. Without a connection only NO_NETWORK is sent and both lists keep
        // their old values.
        if (NetworkStateManager.instance().isNetworkConnected() || NetworkStateManager.instance().isWifiConnected()) {
            List<RealBus> busList = getRealBus(myLine);
            busgpslist = GetGpsBus(myLine);
            MyApp.RealTimeBusList = busList;
            sendBroadCast("com.dradelio.nextbus.activity.RealTimeInfoActivity.broadcast", OK_RENEWAL);
        } else {
            Log.e(TAG, "clickStation-----没有网络");
            sendBroadCast("com.dradelio.nextbus.activity.RealTimeInfoActivity.broadcast", NO_NETWORK);
        }
    }

    /**
     * 点击公交站点实时信息
     *
     * @param myLine
     */
    private void clickStation(LineInfo myLine) {
        // Makes the same two requests as realBus but reports OK_CLICK_STATION, so the screen
        // receives a different code for a station click than for a refresh.
        if (NetworkStateManager.instance().isNetworkConnected() || NetworkStateManager.instance().isWifiConnected()) {
            List<RealBus> busList = getRealBus(myLine);
            busgpslist = GetGpsBus(myLine);
            MyApp.RealTimeBusList = busList;
            sendBroadCast("com.dradelio.nextbus.activity.RealTimeInfoActivity.broadcast", OK_CLICK_STATION);
        } else {
            Log.e(TAG, "clickStation-----没有网络");
            sendBroadCast("com.dradelio.nextbus.activity.RealTimeInfoActivity.broadcast", NO_NETWORK);
        }


    }

    private void cancelCollectLine(String broadcast, LineInfo collectLine) {//取消收藏线路
        Log.e(TAG, "cancelCollectLine is " + collectLine);
        // The line is stamped with the current city id before the lookup, so only the copy stored
        // for that city matches and is deleted. getCollectLine(2) then reloads the list and sends
        // GET_COLLECTINFO. A line that is not found causes no reload and no broadcast.
        if (!Utils.isNullOrEmpty(collectLine)) {
            collectLine.setCityId(MyApp.currentCityId);
            if (mLineInfoDao.hasThisData(collectLine)) {
                mLineInfoDao.delectLineInfo(collectLine);
                getCollectLine(2);
            }
        } else {
            Log.e(TAG, "cancelCollectLine is null");
        }
    }

    private void saveCollectLine(String broadcast, LineInfo collectLine) {
        collectLine.setCityId(MyApp.currentCityId);
        if (!Utils.isNullOrEmpty(collectLine)) {
            // A duplicate is not saved again, but the reload and the GET_COLLECTINFO broadcast
            // below run in both branches, so the screen refreshes either way.
            if (mLineInfoDao.hasThisData(collectLine)) {
                Log.e(TAG, " 添加收藏时发现 已存在  ");
            } else {
                mLineInfoDao.saveOneLineInfo(collectLine);
            }
            getCollectLine(2);
        } else {
            Log.e(TAG, " saveCollectLine is null ");
        }
    }

    /**
     * 获取
     *
     * @param string
     * @param ok
     * @param editCollectLine
     */
    private void getLine(String string, int ok, LineInfo editCollectLine) {
        // A null or empty line is only logged. No broadcast is sent, so the screen that asked
        // hears nothing back.
        if (!Utils.isNullOrEmpty(editCollectLine)) {
            // From here on currentLine is the caller's object, and every setter below changes that
            // object.
            currentLine = editCollectLine;
            int myreturn = ok;
            int lineId = editCollectLine.getLineId();
            int direction = editCollectLine.getDirection();

            if (NetworkStateManager.instance().isNetworkConnected() || NetworkStateManager.instance().isWifiConnected()) {
                try {
                    String returnJson = mAllApiImpl.QueryLine(lineId, direction, MyApp.currentCityURL);
                    // An empty reply or the literal text null is treated as an unknown line and
                    // gives NO_LINE.
                    if (returnJson.length() != 0 && !returnJson.equals("null")) {
                        JSONObject json = new JSONObject(returnJson);

                        currentLine.setLineId(json.getInt("id"));
                        currentLine.setLineTypeId(json.getInt("lineTypeId"));
                        currentLine.setLineName(json.getString("lineName"));
                        currentLine.setGprsId(json.getInt("gprsId"));
                        currentLine.setTicketPrice(json.getString("ticketPrice"));
                        currentLine.setOpTime(json.getString("opTime"));
                        // These two values are read and thrown away. If either key is missing,
                        // getString throws and the status becomes NO_JSON.
                        json.getString("cityName");
                        json.getString("lineTypeName");
                        String busStationList = json.getString("busStationList");
                        //第一次进入获取首末站点
                        if (currentLine.getRecord() == 0) {
                            currentLine.setRecord(3);
                        }

                        // setStation returns null for an empty or malformed list, which gives
                        // NO_STATION. Otherwise replenishLine(ok) fills in the start and end
                        // stations. This path never fetches real-time buses.
                        currentStationList = setStation(busStationList);
                        if (currentStationList != null) {
                            replenishLine(ok);
                            myreturn = ok;
                        } else {
                            myreturn = NO_STATION;
                        }
                    } else {
                        Log.i(TAG, " getLine: null");
                        myreturn = NO_LINE;
                    }

                } catch (WSError e) {
                    myreturn = NO_CONNECT_SERVICE;
                    Log.e("queryLine------>", "连接不到服务器");
                    e.printStackTrace();
                } catch (JSONException e) {
                    Log.e("queryLine------>", "非json 数据");
                    myreturn = NO_JSON;
                    e.printStackTrace();
                }
            } else {
                Log.e("queryLine --->NO_NETWORK", "没有网络");
                myreturn = NO_NETWORK;//无网络
            }
            // For every non-null line, exactly one status code goes to the requesting screen.
            sendBroadCast(string, myreturn);
        } else {
            Log.e(TAG, "getLine = null");
        }
    }

    private void selectCity(String cityName) {
        Log.i(TAG, "selectCity=" + cityName);
        // Scans every known city, so MyApp.allCityInfos must already be loaded and cityName must
        // be non-null. On a match, the city, its ylzd2 URL and its id become current, and the last
        // match wins if names repeat. With no match the previous city stays current, yet the table
        // is still rewritten and the broadcasts are still sent.
        for (CityInfo c : MyApp.allCityInfos) {
            if (cityName.equals(c.getName())) {
                MyApp.currentCityInfo = c;
                MyApp.currentCityURL = MyApp.currentCityInfo.getYlzd2();
                MyApp.currentCityId = MyApp.currentCityInfo.getId();
            }
        }

        Log.i(TAG, "MyApp.currentCityInfo=" + MyApp.currentCityInfo);
        Log.e("currentCityURL", MyApp.currentCityInfo.getYlzd2());
        // The city table keeps only the chosen city. getAllCity reads it back on the next first
        // start.
        mCityInfoDao.clearAllData();
        mCityInfoDao.saveoneCityInfo(MyApp.currentCityInfo);
        // The argument 2 skips device registration and the city download and reloads only this
        // city's collected lines and query history before the three screens are told.
        getData(2);
        sendBroadCast("com.dradelio.nextbus.activity.LineActivity.broadcast", GET_CITYINFO);//发送 首页
        sendBroadCast("com.dradelio.nextbus.activity.TransferActivity.broadcast", GET_CITYINFO);//发送 换乘页
        sendBroadCast("com.dradelio.nextbus.activity.QueryActivity.broadcast", GET_CITYINFO);//发送 查询页
    }

    /**
     * 获取公交实时信息
     *
     * @param myLine
     */
    private void EveryMinuteGetRealBus(String string, int ok, LineInfo myLine) {
        // Loads the buses into myRealBusList and passes getRealBus's status code through
        // unchanged.
        int myreturn = getRealBus(myLine, ok);
        sendBroadCast(string, myreturn);
    }

    private void switchover(LineInfo myLine) {//切换

        // The whole switch is done by getALLInfo, which publishes into MyApp's real-time fields
        // rather than into currentLine.
        getALLInfo(myLine);

    }

    /**
     * Loads a line end to end for the real-time screen and publishes the line, its stations and
     * its buses into MyApp before sending OK_SWITCHOVER. Only WSError is caught here. JSON
     * problems are absorbed by the helpers, which log and return partial data or null, so
     * OK_SWITCHOVER can arrive with a null station or bus list.
     */
    private void getALLInfo(LineInfo myLine) {
        Log.e(TAG, "line-----:" + myLine);

        List<RealBus> busList = null;
        List<StationInfo> stationList = null;
        LineInfo newLine = null;

        if (NetworkStateManager.instance().isNetworkConnected() || NetworkStateManager.instance().isWifiConnected()) {
            try {
                String returnInfo = mAllApiImpl.QueryLine(myLine.getLineId(), myLine.getDirection(), MyApp.currentCityURL);

                if (returnInfo.length() != 0 && !returnInfo.equals("null")) {

                    // analysisLine updates myLine in place and returns it, so newLine and myLine
                    // are the same object.
                    newLine = analysisLine(myLine, returnInfo);//获取线路info

                    stationList = analysisStation(newLine.getBusStationList());//获取站点信息

                    // This must run before getRealBus, because the bus request is keyed on the
                    // record that this step sets.
                    newLine = replenishLine(newLine, stationList);//补充参数（录入当前站points）

                    busList = getRealBus(newLine);//获取实时信息

                    MyApp.RealTimeLine = newLine;
                    MyApp.RealTimeStationList = stationList;
                    MyApp.RealTimeBusList = busList;

                    sendBroadCast("com.dradelio.nextbus.activity.RealTimeInfoActivity.broadcast", OK_SWITCHOVER);

                } else {
                    Log.e(TAG, "getALLInfo-----查不到数据");

                    // Only the line is cleared. The station and bus lists keep the values from the
                    // previous successful load.
                    MyApp.RealTimeLine = null;

                    sendBroadCast("com.dradelio.nextbus.activity.RealTimeInfoActivity.broadcast", NO_LINE);

                }
            } catch (WSError e1) {
                e1.printStackTrace();
                Log.e(TAG, "getALLInfo-----连接不到服务器");
                sendBroadCast("com.dradelio.nextbus.activity.RealTimeInfoActivity.broadcast", NO_CONNECT_SERVICE);

            }

        } else {
            Log.e(TAG, "getALLInfo-----没有网络");
            sendBroadCast("com.dradelio.nextbus.activity.RealTimeInfoActivity.broadcast", NO_NETWORK);
        }
    }

    /**
     * Returns the buses for the line's current station, looked up by gprsId, record and direction
     * and put in sortBus order. It returns null for an empty reply, the text null, an empty array,
     * a WSError or a non-JSON reply, and it never touches myRealBusList.
     */
    private List<RealBus> getRealBus(LineInfo newLine) {
        List<RealBus> busList = null;

        List<RealBus> rList = new ArrayList<RealBus>();

        try {
            String returnInfo = mAllApiImpl.realBus(newLine.getGprsId(), newLine.getRecord(), newLine.getDirection(), MyApp.currentCityURL);

            Log.e("公交站点实时数据", returnInfo.toString());

            if (returnInfo.length() != 0 && !returnInfo.equals("null")) {
                JSONArray jArray = new JSONArray(returnInfo);
                if (jArray.length() > 0) {

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject tmp = jArray.getJSONObject(i);
                        RealBus test = new RealBus();
                        // optInt and optString fall back to 0 and to an empty string for missing
                        // keys, so an incomplete entry still produces a RealBus.
                        test.OrderNo = tmp.optInt("stationNo");
                        test.licensePlate = tmp.optString("licensePlate");
                        test.toNextStop = tmp.optString("toNextStop");
                        test.toNextStopTime = tmp.optString("toNextStopTime");
                        test.inStation = tmp.optInt("inStation");
                        rList.add(test);
                    }

                    //接口传回的Stopno数据为2   实际为下一站 1
                    for (int i = 0; i < rList.size(); i++) {
                        if (rList.get(i).getOrderNo() == 2) {
                            if (rList.get(i).getInStation() == 0) {
                                rList.get(i).setOrderNo(1);
                                rList.get(i).setInStation(1);
                            }
                        }
                    }
                    busList = sortBus(rList);//按站序降序
                } else {
                    Log.e(TAG, "getRealBus-----jArray.length()=" + jArray.length());
                    busList = null;
                }
            } else {
                Log.e(TAG, "getRealBus-----查不到数据");
                busList = null;
            }
        } catch (WSError e) {
            e.printStackTrace();
            Log.e(TAG, "getRealBus-----连接服务器出错");
            busList = null;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getRealBus 非json 数据");
            busList = null;
        }

        return busList;
    }

    /**
     * 获取
     *
     * @param myLine
     * @return
     */
    public List<BusGpsInfo> GetGpsBus(LineInfo myLine) {
        // Returns one BusGpsInfo per array entry, with latitude and longitude kept as strings, and
        // null for an empty array. A WSError or JSONException is only logged, and the list built
        // so far is returned, possibly empty. It does not check connectivity first.
        List<BusGpsInfo> listinfo = new ArrayList<BusGpsInfo>();
        try {
            String returnInfo = mAllApiImpl.realBusItude(myLine.getGprsId(), myLine.getDirection(), MyApp.currentCityURL);

            Log.e("gps", returnInfo.toString());
            JSONArray array = new JSONArray(returnInfo);
            if (array.length() == 0) {
                listinfo = null;
            } else {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tmp = array.getJSONObject(i);
                    BusGpsInfo info = new BusGpsInfo();
                    info.setLatitude(tmp.optString("latitude"));
                    info.setLongitude(tmp.optString("longitude"));
                    listinfo.add(info);
                }
            }
        } catch (WSError e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listinfo;
    }

    /**
     * The first and last elements give the end stations. When no station name is set, record
     * defaults to 3, or to the last station of a shorter line, and the name is that station's.
     */
    private LineInfo replenishLine(LineInfo newLine, List<StationInfo> stationList) {
        // A null or empty station list leaves the line untouched.
        if (!Utils.isNullOrEmpty(stationList)) {
            // This is the last index, not the size: 5 stations give 4.
            int length = stationList.size() - 1;
            newLine.setStartStation(stationList.get(0).getStationName());//录入首站
            newLine.setEndStation(stationList.get(length).getStationName());//录入尾站
            // When a station name is set, record becomes the orderNo of the last station with that
            // name. If no name matches, record keeps its old value.
            if (newLine.getStation() != null) {
                for (StationInfo s : stationList) {
                    if (newLine.getStation().equals(s.getStationName())) {
                        newLine.setRecord(s.getOrderNo());//录入当前站行数
                    }
                }
            } else {
                // For example, 5 stations give record 3 and the station at index 2, the third one.
                // 2 stations give record 2 and the station at index 1.
                newLine.setRecord(Math.min(3, length + 1));
                newLine.setStation(stationList.get(Math.min(2, length)).getStationName());
            }
            Log.e(TAG, newLine + "--");
        }
        return newLine;
    }

    private ArrayList<StationInfo> analysisStation(String busStationList) {

        // A null string yields an empty list. An empty array, or any entry with a missing or
        // mistyped key, yields null.
        ArrayList<StationInfo> stationList = new ArrayList<StationInfo>();
        try {
            if (busStationList != null) {

                JSONArray jArray = new JSONArray(busStationList);

                if (jArray.length() <= 0) {
                    Log.e(TAG, "analysisStation----jArray.length()=" + jArray.length());
                    stationList = null;
                } else {
                    for (int i = 0; i < jArray.length(); i++) {

                        JSONObject tmp = jArray.getJSONObject(i);
                        StationInfo station = new StationInfo();
                        // getInt and getString throw on a missing key, so one bad entry discards
                        // the whole list.
                        station.setStationId(tmp.getInt("id"));
                        station.setLineId(tmp.getInt("lineId"));
                        station.setStationName(tmp.getString("stationName"));
                        station.setOrderNo(tmp.getInt("orderNo"));
                        station.setArriveTime(tmp.getString("arriveTime"));
                        station.setDirection(tmp.getInt("direction"));
                        station.setFlagId(tmp.getInt("flagId"));

                        stationList.add(station);
                    }
                }
            } else {

                Log.e(TAG, "analysisStation----该线路站点列表为空");

            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "analysisStation-----Json出错");
            stationList = null;
        }
        return stationList;
    }

    /**
     * Copies the line fields and the raw station JSON into myLine and returns that same object. A
     * parse error is only logged. Fields set before the failing key keep their new values and the
     * rest keep their old ones, so the caller gets a partly updated line.
     */
    private LineInfo analysisLine(LineInfo myLine, String returnInfo) {

        try {
            JSONObject json = new JSONObject(returnInfo);
            myLine.setLineId(json.getInt("id"));
            myLine.setLineTypeId(json.getInt("lineTypeId"));
            myLine.setLineName(json.getString("lineName"));
            myLine.setGprsId(json.getInt("gprsId"));
            myLine.setTicketPrice(json.getString("ticketPrice"));
            myLine.setOpTime(json.getString("opTime"));
            myLine.setBusStationList(json.getString("busStationList"));

        } catch (JSONException e) {

            e.printStackTrace();
            Log.e(TAG, "analysisLine-----Json出错");
        }

        return myLine;
    }

    /**
     * Works like getLine, but it defaults record to 1, keeps the requested direction and, for some
     * screens, also loads buses or saves the query. myQueryLine must be non-null. It becomes
     * currentLine, so the caller's object is updated in place.
     */
    private void getLineAndBus(String strBroadCast, int ok, LineInfo myQueryLine) {
        int myreturn = ok;
        int lineId = myQueryLine.getLineId();
        int direction = myQueryLine.getDirection();
        Log.e(TAG, ok + "-----Record:" + myQueryLine.getRecord());
        Log.e("lineId", lineId + "");
        currentLine = myQueryLine;
        if (NetworkStateManager.instance().isNetworkConnected() || NetworkStateManager.instance().isWifiConnected()) {
            try {
                String returnJson = mAllApiImpl.QueryLine(lineId, direction, MyApp.currentCityURL);

                Log.e("returnJson", returnJson.toString());
                if (returnJson.length() != 0 && !returnJson.equals("null")) {

                    JSONObject json = new JSONObject(returnJson);

                    currentLine.setLineId(json.getInt("id"));
                    currentLine.setLineTypeId(json.getInt("lineTypeId"));
                    currentLine.setLineName(json.getString("lineName"));
                    currentLine.setGprsId(json.getInt("gprsId"));
                    currentLine.setDirection(myQueryLine.getDirection());
                    currentLine.setTicketPrice(json.getString("ticketPrice"));
                    currentLine.setOpTime(json.getString("opTime"));
                    json.getString("cityName");
                    json.getString("lineTypeName");
                    String busStationList = json.getString("busStationList");

                    // A record of 0 means no station has been chosen. 1 later selects the station
                    // whose orderNo is 1, through replenishLine(ok) on the OK_CLICK_QUERY1 path.
                    if (currentLine.getRecord() == 0) {
                        currentLine.setRecord(1);
                    }
                    currentStationList = setStation(busStationList);

                    if (currentStationList != null) {
                        // Fills in the start and end stations from flagId. For OK_CLICK_QUERY1 and
                        // OK_SWITCHOVER it also brings record and station name into line with each
                        // other.
                        replenishLine(ok);
                        myreturn = ok;
                        // For these actions the status becomes getRealBus's result. NO_BUS,
                        // NO_CONNECT_SERVICE or NO_JSON can then replace ok even though the line
                        // itself loaded.
                        if (strBroadCast == "com.dradelio.nextbus.activity.RealTimeInfoActivity.broadcast"
                                || strBroadCast == "com.dradelio.nextbus.activity.AllLineActivity.broadcast"
                                || strBroadCast == "com.dradelio.nextbus.activity.QueryActivity.broadcast") {
                            myreturn = getRealBus(currentLine, ok);
                        }
                        // The popup path adds the search to the history and tells the query page
                        // to refresh, in addition to the popup's own broadcast sent below.
                        if (strBroadCast == "com.dradelio.nextbus.activity.PopupQueryActivity.broadcast") {
                            saveQueryToDb();
                            sendBroadCast("com.dradelio.nextbus.activity.QueryActivity.broadcast", OK_QUERY);//更新查询页面搜索记录
                        }
                    } else {
                        myreturn = NO_STATION;
                    }
                } else {
                    System.out.println("QueryLine NO_DATA--->查不到数据");
                    myreturn = NO_LINE;
                }
            } catch (WSError e) {
                myreturn = NO_CONNECT_SERVICE;
                Log.e("queryLine------>", "连接不到服务器");
                e.printStackTrace();
            } catch (JSONException e) {
                Log.e("queryLine------>", "非json 数据");
                myreturn = NO_JSON;

                e.printStackTrace();
            }
        } else {
            Log.e("queryLine --->NO_NETWORK", "没有网络");
            myreturn = NO_NETWORK;//无网络
        }

        // The all-lines screen gets the station list through EventBus under the tag
        // OK_GET_ONE_LINE and gets no status code. After a failure it receives either the previous
        // list or null.
        if (strBroadCast.equals("com.dradelio.nextbus.activity.AllLineActivity.broadcast")) {
            EventBus.getDefault().post(currentStationList, "OK_GET_ONE_LINE");
            Log.e(TAG, " 总线 以post--");
        } else {
            sendBroadCast(strBroadCast, myreturn);
        }
    }

    /**
     * Updates each collected line of the current city in place and stores the raw realBusStation
     * reply in its toStop field. An empty collection, or no connection, ends without a broadcast.
     * Otherwise ok is sent once after all lines, even when every request failed.
     */
    private void getCollectRealBus(String strBroadCast, int ok) {
        if (MyApp.currentCityCollectLines != null && MyApp.currentCityCollectLines.size() > 0) {
            if (NetworkStateManager.instance().isNetworkConnected() || NetworkStateManager.instance().isWifiConnected()) {
                for (int i = 0; i < MyApp.currentCityCollectLines.size(); i++) {
                    LineInfo line = MyApp.currentCityCollectLines.get(i);
                    try {
                        // One request per line, made one after another on this worker thread, so
                        // the run time grows with the number of collected lines.
                        String returnJson = mAllApiImpl.realBusStation(line.getGprsId(), line.getRecord(), line.getDirection(), MyApp.currentCityURL);
                        Log.e("刷新实时数据", returnJson);
                        // An empty reply, the text null or a WSError stores a fixed placeholder
                        // text, meaning no real-time service, instead of a reply.
                        if ("".equals(returnJson) || "null".equals(returnJson) || returnJson == null) {
                            try {
                                MyApp.currentCityCollectLines.get(i).setToStop("无实时服务");
                            } catch (Exception e) {
                                Log.e("MainServer", "642 line error");
                            }
                        } else {
                            try {
                                MyApp.currentCityCollectLines.get(i).setToStop(returnJson);
                            } catch (Exception e) {

                            }
                        }
                    } catch (WSError e) {
                        Log.e(TAG, "getCollectRealBus --->连接服务器失败");
                        MyApp.currentCityCollectLines.get(i).setToStop("无实时服务");
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e(TAG, "getCollectRealBus --->没有网络");
                return;
            }
            Log.e("发广播", "刷新");
            sendBroadCast(strBroadCast, ok);
        }
    }

    /**
     * Status-code variant. It writes the buses in sortBus order to myRealBusList and returns ok,
     * or NO_BUS for an empty array, NO_CONNECT_SERVICE or NO_JSON. Unlike the list-returning
     * overload, it requires stationNo through getInt and does not fill toNextStopTime.
     */
    private int getRealBus(LineInfo myQueryLine, int ok) {
        int myreturn = ok;
        ArrayList<RealBus> rList = new ArrayList<RealBus>();
        int gprsId = myQueryLine.getGprsId();
        int orderNo = myQueryLine.getRecord();
        int direction = myQueryLine.getDirection();
        try {
            String returnJsonRealBus = mAllApiImpl.realBus(gprsId, orderNo, direction, MyApp.currentCityURL);

            JSONArray jArray = new JSONArray(returnJsonRealBus);

            if (jArray.length() != 0) {

                for (int i = 0; i < jArray.length(); i++) {

                    JSONObject tmp = jArray.getJSONObject(i);
                    RealBus test = new RealBus();
                    test.OrderNo = tmp.getInt("stationNo");
                    test.licensePlate = tmp.optString("licensePlate");
                    test.toNextStop = tmp.optString("toNextStop");
                    test.inStation = tmp.optInt("inStation");
                    rList.add(test);
                }

                //接口传回的Stopno数据为2   实际为下一站 1
                for (int i = 0; i < rList.size(); i++) {
                    if (rList.get(i).getOrderNo() == 2) {
                        if (rList.get(i).getInStation() == 0) {
                            rList.get(i).setOrderNo(1);
                            rList.get(i).setInStation(1);
                        }
                    }
                }

                myRealBusList = sortBus(rList);//按站序降序

            } else {
                // Emptied on NO_BUS. After a WSError or JSONException the list instead keeps
                // whatever it held before.
                myRealBusList.clear();
                myreturn = NO_BUS;
                Log.e(TAG, "NO_BUS=========>NO_BUS");
            }
        } catch (WSError e) {
            e.printStackTrace();
            Log.e(TAG, "getRealBus 连接服务器出错");
            myreturn = NO_CONNECT_SERVICE;
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getRealBus 非json 数据");
            myreturn = NO_JSON;
        }
        return myreturn;
    }

    /**
     * Walks currentStationList once, which must be non-null, and both callers check that first.
     * flagId 1 marks the start station and 2 the end, and if several stations carry the same flag
     * the last one wins. For OK_CLICK_QUERY1 it maps name to record, or record to name when no
     * name is set. For OK_SWITCHOVER it maps only name to record.
     */
    private void replenishLine(int ok) {
        for (StationInfo s : currentStationList) {
            if (s.getFlagId() == 1) {
                currentLine.setStartStation("");
                currentLine.setStartStation(s.getStationName());//录入首站
                System.out.println("Start--------------" + s.getStationName());
            }
            if (s.getFlagId() == 2) {
                currentLine.setEndStation("");
                currentLine.setEndStation(s.getStationName());//录入尾站
                System.out.println("End--------------" + s.getStationName());
            }

            if (ok == OK_CLICK_QUERY1) {
                if (currentLine.getStation() != null) {
                    if (currentLine.getStation().equals(s.getStationName())) {
                        currentLine.setRecord(s.getOrderNo());
                        Log.e("Name=", " " + currentLine.getRecord());
                    }
                } else {
                    // For example, getLineAndBus's default record of 1 picks the station with
                    // orderNo 1 as the current station name.
                    if (currentLine.getRecord() == s.getOrderNo()) {
                        currentLine.setStation(s.getStationName());
                        Log.e("OrderNo=", " " + currentLine.getStation());
                    }
                }

            } else if (ok == OK_SWITCHOVER) {
                if (currentLine.getStation() != null) {
                    if (currentLine.getStation().equals(s.getStationName())) {
                        currentLine.setRecord(s.getOrderNo());
                        Log.e("OK_SWITCHOVER :OrderNo=", " " + currentLine.getRecord() + " " + currentLine.getStation());
                    }
                }
            }
        }
    }

    /**
     * Parses the station array for currentStationList. An empty array, a reply that is not an
     * array, or any entry with a missing key yields null, which callers turn into NO_STATION.
     */
    private List<StationInfo> setStation(String busStationList) {

        List<StationInfo> stationList = new ArrayList<StationInfo>();
        try {
            JSONArray jArray = new JSONArray(busStationList);
            if (jArray.length() <= 0) {
                stationList = null;
                Log.e("------>", "busStationList.length " + busStationList.length());
            } else {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject tmp = jArray.getJSONObject(i);
                    StationInfo station = new StationInfo();
                    station.setStationId(tmp.getInt("id"));
                    station.setLineId(tmp.getInt("lineId"));
                    station.setStationName(tmp.getString("stationName"));
                    station.setOrderNo(tmp.getInt("orderNo"));
                    station.setArriveTime(tmp.getString("arriveTime"));
                    station.setDirection(tmp.getInt("direction"));
                    station.setFlagId(tmp.getInt("flagId"));

                    stationList.add(station);
                }
            }
        } catch (JSONException e) {
            Log.e("------>", "非 JSONArray 数据 ");
            e.printStackTrace();
            stationList = null;
        }
        return stationList;
    }

    /**
     * Empties MyApp.currentCityCollectLines, which must be non-null, and then the lines stored by
     * the DAO when it reports any.
     */
    private void clearLine() {
        MyApp.currentCityCollectLines.clear();
        if (mLineInfoDao.hasData()) {
            mLineInfoDao.clearLine();
        }
        Log.e("---------", "---------clearLine");
    }

    /**
     * Called for TASK_CLEAR_QUERY. It empties the in-memory history, which must be non-null, and
     * then the stored queries when the DAO reports any.
     */
    private void clearQuery() {
        MyApp.currentCityQueryInfos.clear();
        if (mQueryInfoDao.hasData()) {
            mQueryInfoDao.clearQuery();
        }
        Log.e("---------", "---------clearQuery");
    }

    /**
     * Saves the query last set on PopupQueryActivity.mQueryInfo. MyApp.isSaveQueryOk records
     * whether it was new (true) or already stored (false).
     */
    private void saveQueryToDb() {
        QueryInfo query = PopupQueryActivity.mQueryInfo;
        query.setCityId(MyApp.currentCityId);
        // This call overwrites the one above, so the stored city id is the one taken from
        // currentCityInfo.
        query.setCityId(MyApp.currentCityInfo.getId());
        if (query != null) {
            if (mQueryInfoDao.hasThisData(query)) {
                MyApp.isSaveQueryOk = false;
            } else {

                Log.e(TAG, "query=" + query);
                if (Utils.isNullOrEmpty(mQueryInfoDao)) {
                    Log.e(TAG, "mQueryInfoDao= null" + mQueryInfoDao);
                } else {
                    mQueryInfoDao.saveQueryInfo(query);
                    // The history list is created on demand, and the new query is appended in
                    // memory as well as in the DB, so no reload is needed.
                    if (Utils.isNullOrEmpty(MyApp.currentCityQueryInfos)) {
                        MyApp.currentCityQueryInfos = new ArrayList<QueryInfo>();
                        Log.e(TAG, "currentCityQueryInfos= null");
                    }
                    MyApp.currentCityQueryInfos.add(query);
                    MyApp.isSaveQueryOk = true;
                }
            }
        }
    }

    /**
     * Downloads the city's line list from queryRealLine into MyApp.allLines. Each LineInfo holds
     * one line and direction, labelled with its end station plus a fixed suffix.
     */
    private void getAllLine() {

        String returnS;
        try {
            if (NetworkStateManager.instance().isNetworkConnected() || NetworkStateManager.instance().isWifiConnected()) {
                returnS = mAllApiImpl.queryRealLine(MyApp.currentCityURL);
                JSONArray jArray;
                jArray = new JSONArray(returnS);
                List<LineInfo> mLines = new ArrayList<LineInfo>();
                // An empty array returns early and leaves MyApp.allLines as it was. The finally
                // block still sends the broadcast.
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        LineInfo lineInfo = new LineInfo();
                        JSONObject json = jArray.getJSONObject(i);
                        lineInfo.setLineId(json.getInt("lineId"));
                        lineInfo.setLineName(json.getString("lineName"));
                        lineInfo.setEndStation(json.getString("stationName") + "方向");
                        lineInfo.setDirection(json.getInt("direction"));
                        mLines.add(lineInfo);
                    }
                    MyApp.allLines = mLines;
                } else {
                    return;
                }
            } else {
                Log.e(TAG, "queryRealLine-->没有网络");
            }
        } catch (WSError e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including no network, errors and the early return, so
            // LineActivity always gets OK_GET_ALL_LINE whether or not the list changed.
            sendBroadCast("com.dradelio.nextbus.activity.LineActivity.broadcast", OK_GET_ALL_LINE);
        }

    }

    /**
     * 获取查询结果
     *
     * @param query
     * @param flag
     */
    private void getQuery(String query, int flag) {
        // flag is both the success status and the selector for where results go. Failures replace
        // the status: NO_NETWORK, NO_DATA for an empty array, and NO_CONNECT_SERVICE for a WSError
        // or a non-JSON reply. A flag matching none of the three branches drops the results and
        // sends nothing.
        int myreturn = flag;
        List<QueryInfo> queryList = new ArrayList<QueryInfo>();
        try {
            if (NetworkStateManager.instance().isNetworkConnected() || NetworkStateManager.instance().isWifiConnected()) {
                String returnJsonquery = mAllApiImpl.queryKeyword(query, MyApp.currentCityURL);
                JSONArray jArray = new JSONArray(returnJsonquery);
                if (jArray.length() == 0) {
                    myreturn = NO_DATA;
                } else {
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject tmp = jArray.getJSONObject(i);
                        QueryInfo mQuery = new QueryInfo();
                        mQuery.setAttribute(tmp.getInt("attribute"));
                        mQuery.setDirection(tmp.getInt("direction"));
                        mQuery.setLineId(tmp.getInt("lineId"));
                        mQuery.setLineName(tmp.getString("lineName"));
                        mQuery.setStationName(tmp.getString("stationName"));
                        queryList.add(mQuery);
                    }
                }
            } else {
                myreturn = NO_NETWORK;
            }
        } catch (WSError e) {
            myreturn = NO_CONNECT_SERVICE;
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
            myreturn = NO_CONNECT_SERVICE;
        } finally {
            // Results are delivered on every path. After a parse error partway through the array,
            // the list holds the entries parsed before the error.
            if (OK_COLLECT_QUERY == flag) {

                mCollectQueryList = queryList;
                sendBroadCast("com.dradelio.nextbus.activity.AddCollectActivity.broadcast", myreturn);

            } else if (OK_QUERY == flag) {
                mQueryList = queryList;
                sendBroadCast("com.dradelio.nextbus.activity.PopupQueryActivity.broadcast", myreturn);

            } else if (OK_NEARBY == flag) {
                // Each nearby result is expanded into a full LineInfo with one line request and
                // one real-time request, all before the query page is told.
                MyApp.nearbyLineList = getLine(queryList);
                sendBroadCast("com.dradelio.nextbus.activity.QueryActivity.broadcast", myreturn);
            }
        }
    }

    private void nearbyRefresh() {//附近线路刷新
        // MyApp.nearbyLineList must already be set by a nearby search. Each entry is rebuilt in
        // place, and an entry whose fetch fails keeps its old data or is only partly updated.
        for (int i = 0; i < MyApp.nearbyLineList.size(); i++) {
            MyApp.nearbyLineList.set(i, replenishLine(MyApp.nearbyLineList.get(i)));
        }
        sendBroadCast("com.dradelio.nextbus.activity.NearbyStationActivity.broadcast", OK_NEARBY_REFRESH);
    }

    /**
     * Turns search hits into lines carrying direction, id, name and the hit's station name.
     * replenishLine(LineInfo) then uses that name to set record to the matching station.
     */
    private List<LineInfo> getLine(List<QueryInfo> queryList) {

        List<LineInfo> lineList = new ArrayList<LineInfo>();
        for (QueryInfo q : queryList) {
            LineInfo line = new LineInfo();

            line.setDirection(q.getDirection());
            line.setLineId(q.getLineId());
            line.setLineName(q.getLineName());
            line.setStation(q.getStationName());

            line = replenishLine(line);
            lineList.add(line);
        }

        return lineList;
    }

    /**
     * Network refresh for one line: it loads the details and stations and sets the current station
     * from the line's name. It then asks realBusStation about that station and stores the raw
     * reply in toStop, or the placeholder text when the reply is empty or null. No connection, an
     * empty reply or a WSError leave the line unchanged or partly updated.
     */
    private LineInfo replenishLine(LineInfo line) {
        if (NetworkStateManager.instance().isNetworkConnected() || NetworkStateManager.instance().isWifiConnected()) {
            List<StationInfo> stationList;
            try {
                String returnInfo = mAllApiImpl.QueryLine(line.getLineId(), line.getDirection(), MyApp.currentCityURL);

                if (returnInfo.length() != 0 && !returnInfo.equals("null")) {

                    line = analysisLine(line, returnInfo);//获取线路info

                    stationList = analysisStation(line.getBusStationList());//获取站点信息

                    // This must run before realBusStation, which is keyed on the record set here.
                    line = replenishLine(line, stationList);//补充参数（录入当前站points）;


                    String realBus = mAllApiImpl.realBusStation(line.getGprsId(), line.getRecord(), line.getDirection(), MyApp.currentCityURL);
                    if ("".equals(realBus) || "null".equals(realBus) || realBus == null) {
                        line.setToStop("无实时服务");
                    } else {
                        line.setToStop(realBus);
                    }

                } else {
                    Log.e(TAG, "replenishLine-----查不到数据");
                }
            } catch (WSError e1) {
                e1.printStackTrace();
                Log.e(TAG, "replenishLine-----连接不到服务器");
            }

        } else {
            Log.e(TAG, "replenishLine-----没有网络");
        }

        return line;
    }

    /**
     * get 1 is the first-start path from TASK_GET_DATA, and get 2 the city-switch path from
     * selectCity. Both then clear the all-lines list and reload the current city's collected lines
     * and query history.
     */
    private void getData(int get) {

        if (get == 1) {
            String uuid = Utils.getMyUUID(getApplication());
            Log.e(TAG, "uuid=" + uuid);
            try {
                // A failed registration is only logged, so the city load still runs.
                mAllApiImpl.getEquipmentFlag(uuid, "1", MyApp.currentCityId + "");
            } catch (WSError e1) {
                e1.printStackTrace();
                Log.e(TAG, "getEquipmentFlag  or queryWeather Error");
            }
            // Cities load before collected lines because getCollectLine filters by
            // MyApp.currentCityId and getThisQuery by currentCityInfo, and getAllCity restores
            // both from the DB.
            getAllCity();
        }
        MyApp.allLines.clear();
        getCollectLine(get);
        getThisQuery();

    }

    /**
     * Looks for the sunny, cloud, rain, thunder and snow characters in that order and sends the
     * code of the first match, or 0 when none is present. The order decides mixed text: a thunder
     * shower contains both the thunder and the rain character and so gives OK_RAIN.
     */
    private void judgeWeather(String weather) {
        int OK = 0;
        if (weather.indexOf("晴") >= 0) {
            OK = OK_FINE;
        } else if (weather.indexOf("云") >= 0) {
            OK = OK_CLOUD;
        } else if (weather.indexOf("雨") >= 0) {
            OK = OK_RAIN;
        } else if (weather.indexOf("雷") >= 0) {
            OK = OK_THUNDER;
        } else if (weather.indexOf("雪") >= 0) {
            OK = OK_SNOW;
        }
        sendBroadCast("com.dradelio.nextbus.MainActivity.broadcast", OK);
    }

    /**
     * Restores the saved current city from the city table and notifies the three screens. It then
     * replaces MyApp.allCityInfos with the downloaded list, which is empty when offline or on
     * failure.
     */
    private void getAllCity() {

        if (mCityInfoDao.hasData()) {

            MyApp.currentCityInfo = mCityInfoDao.getCurrentCity();
            MyApp.currentCityURL = MyApp.currentCityInfo.getYlzd2();
            MyApp.currentCityId = MyApp.currentCityInfo.getId();
            sendBroadCast("com.dradelio.nextbus.activity.LineActivity.broadcast", GET_CITYINFO);//发送 首页
            sendBroadCast("com.dradelio.nextbus.activity.TransferActivity.broadcast", GET_CITYINFO);//发送 换乘页
            sendBroadCast("com.dradelio.nextbus.activity.QueryActivity.broadcast", GET_CITYINFO);//发送 查询页

        }
        MyApp.allCityInfos = analysisCity();


    }

    /**
     * Builds the city list from queryCity. The JSON codeValue is stored as the city id and the
     * JSON id as its codeValue. ylzd2, which later becomes MyApp.currentCityURL, has
     * MyApp.surplusYlzd2 appended.
     */
    private List<CityInfo> analysisCity() {
        List<CityInfo> allCity = new ArrayList<CityInfo>();
        if (NetworkStateManager.instance().isNetworkConnected() || NetworkStateManager.instance().isWifiConnected()) {
            try {
                try {
                    String string;
                    string = mAllApiImpl.queryCity();
                    Log.e("city", string + "");
                    if (string != null && !"".equals(string) && !"null".equals(string)) {

                        JSONArray jArray = new JSONArray(string);
                        // An empty array is only logged, and the returned list stays empty.
                        if (jArray.length() <= 0) {
                            Log.e(TAG, "analysisCity----jArray.length()=" + jArray.length());

                        } else {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject tmp = jArray.getJSONObject(i);
                                CityInfo city = new CityInfo();
                                city.setId(tmp.getInt("codeValue"));
                                city.setParentId(tmp.getInt("parentId"));
                                city.setName(tmp.getString("name"));
                                city.setCodeValue(tmp.getString("id"));
                                city.setShowOrder(tmp.getInt("showOrder"));
                                city.setTableName(tmp.getString("tableName"));
                                city.setRemark(tmp.getString("remark"));
                                city.setSysPubCodeId(tmp.getInt("sysPubCodeId"));
                                city.setYlzd1(tmp.getString("ylzd1"));
                                city.setYlzd2(tmp.getString("ylzd2") + MyApp.surplusYlzd2);
                                allCity.add(city);
                            }
                        }
                    }
                } catch (WSError e) {
                    e.printStackTrace();
                    Log.e(TAG, "getAllCity-----连接不到服务器");
                } catch (JSONException e) {
                    Log.e(TAG, "JSONException");
                    e.printStackTrace();
                }
            } catch (Throwable e) {
                // 其他异常忽略，返回已解析的城市
            }

        } else {
            Log.e(TAG, "getAllCity-----没有网络");
        }
        return allCity;
    }

    /**
     * Takes the city list from the DB and makes the first city with record 1 current. It sets that
     * city's URL but not MyApp.currentCityId, then notifies LineActivity. Without such a city
     * nothing changes.
     */
    private void getCity() {
        if (mCityInfoDao.hasData()) {
            MyApp.allCityInfos = mCityInfoDao.getCityInfo();
            for (CityInfo city : MyApp.allCityInfos) {
                if (city.getRecord() == 1) {
                    MyApp.currentCityInfo = city;
                    MyApp.currentCityURL = MyApp.currentCityInfo.getYlzd2();
                    sendBroadCast("com.dradelio.nextbus.activity.LineActivity.broadcast", GET_CITYINFO);
                    TestConstants.debugOneCity(MyApp.currentCityInfo);
                    return;
                }
            }
        }
    }


    /**
     * Reloads every stored line and keeps those of MyApp.currentCityId in currentCityCollectLines,
     * which becomes null when nothing is stored. get only changes the log message, and
     * GET_COLLECTINFO is sent in both branches.
     */
    private void getCollectLine(int get) {
        if (mLineInfoDao.hasData()) {
            MyApp.allLineInfos = mLineInfoDao.getLineInfo();
            List<LineInfo> tempList = new ArrayList<LineInfo>();
            for (LineInfo line : MyApp.allLineInfos) {
                if (MyApp.currentCityId == line.getCityId()) {
                    tempList.add(line);
                }
            }
            MyApp.currentCityCollectLines = tempList;
            if (get == 1) {
                Log.i(TAG, "----------程序首次启动 取所有收藏线路info");
            } else if (get == 2) {
                Log.e(TAG, "----------收藏线路info变更");
            }
            sendBroadCast("com.dradelio.nextbus.activity.LineActivity.broadcast", GET_COLLECTINFO);
        } else {
            MyApp.currentCityCollectLines = null;
            sendBroadCast("com.dradelio.nextbus.activity.LineActivity.broadcast", GET_COLLECTINFO);
        }
    }

    /**
     * Filters the stored queries by the current city's id into currentCityQueryInfos and sends
     * GET_QUERYINFO. When the DAO reports no data, the in-memory lists keep their previous
     * contents and no broadcast is sent.
     */
    private void getThisQuery() {
        if (mQueryInfoDao.hasData()) {
            MyApp.allQueryInfos = mQueryInfoDao.getQueryInfo();
            List<QueryInfo> tempList = new ArrayList<QueryInfo>();
            for (QueryInfo query : MyApp.allQueryInfos) {
                if (MyApp.currentCityInfo.getId() == query.getCityId()) {
                    tempList.add(query);
                }
            }
            MyApp.currentCityQueryInfos = tempList;
            if (MyApp.currentCityQueryInfos != null) {
                sendBroadCast("com.dradelio.nextbus.activity.QueryActivity.broadcast", GET_QUERYINFO);//当城市切换时 更新部分UI数据
            }
        }
    }

    /**
     * 按站序降序排列公交车
     *
     * @param rList
     * @return
     */
    private List<RealBus> sortBus(List<RealBus> rList) {
        List<RealBus> aBus = rList;
        // Sorts rList in place and returns the same list. The comparator orders by orderNo
        // ascending and, at equal orderNo, puts an in-station bus after one that is not in the
        // station. The reverse then gives descending orderNo with in-station buses first. For
        // example, (3, out), (5, out), (3, in) sort to (3, out), (3, in), (5, out) and reverse to
        // (5, out), (3, in), (3, out).
        Collections.sort(aBus, new Comparator<RealBus>() {

            @Override
            public int compare(RealBus bus1, RealBus bus2) {
                int result = bus1.getOrderNo() - bus2.getOrderNo();
                if (result == 0) {
                    if (bus1.getInStation() == 1 && bus2.getInStation() == 0) {
                        result = bus1.getInStation();
                    } else if (bus1.getInStation() == 0 && bus2.getInStation() == 1) {
                        result = -bus2.getInStation();
                    } else {
                        result = 0;
                    }
                }
                return result;
            }
        });
        Collections.reverse(aBus);
        return aBus;
    }

    public void sendBroadCast(String strBroadCast, int ok) {
        // The action string names the receiving screen, and the NEWS_TYPE int extra carries the
        // status. The intent names no component, so it reaches only receivers registered for that
        // action.
        Intent intent = new Intent(strBroadCast);
        intent.putExtra("NEWS_TYPE", ok);
        sendBroadcast(intent);
        Log.i(TAG, strBroadCast + "------------------>" + ok);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is returned on each bind, but every binder calls into this one service
        // instance, so all clients share its static state and doTask's lock.
        return new MyBinder();
    }

    public class MyBinder extends Binder {
        /**
         * Returns at once. The task runs on a worker thread, and its result arrives later as a
         * broadcast or an EventBus post.
         */
        public void callMethod(Task task) {
            ThreadTask(task);
        }
    }
}
