/*
 * Reads and writes the cityInfo table, mapping each row to a CityInfo through the seven columns
 * cityId, parentId, cityName, record, codeValue, ylzd2 and showOrder. The Context constructor
 * opens the database through DataBase.OpenDataBase, which first copies or upgrades the file; the
 * other constructor wraps a database that is already open. Each query either passes its cursor to
 * parseCursor or reads it directly, and closes the cursor before returning. updateRecord rewrites
 * the record column by city name, and clearAllData empties the table.
 */
package com.dradelio.nextbus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class CityInfoDao {
    
    /**
     * Set only by the Context constructor; the handle it opens is kept in db.
     */
    DataBase mReleaseDataBaseActivity;
    SQLiteDatabase db;
    private final String CITY_INFO = "cityInfo";
    private Context mContext;
    
    public CityInfoDao(Context context){
        mContext=context;
        mReleaseDataBaseActivity= new DataBase(mContext);
        db=mReleaseDataBaseActivity.OpenDataBase();
    }
    
    /**
     * Used where a caller already holds an open database and wants city rows read from or written
     * to it.
     */
    public CityInfoDao(SQLiteDatabase mDb){
        db=mDb;
    }
    
    /**
     * Inserts one row per element, in list order; an empty list inserts nothing, and each insert
     * is a separate statement with no enclosing transaction.
     */
    public void saveCityInfo(ArrayList<CityInfo> list) {
        for (CityInfo mcity : list) {
            saveoneCityInfo(mcity);
        }
    }

    public void saveoneCityInfo(CityInfo mcity) {
       
      ContentValues cv = new ContentValues();
      cv.put("cityId", mcity.getId());
      cv.put("parentId", mcity.getParentId());
      cv.put("cityName", mcity.getName());
      cv.put("record", mcity.getRecord());
      cv.put("codeValue", mcity.getCodeValue());
      cv.put("ylzd2", mcity.getYlzd2());
      cv.put("showOrder", mcity.getShowOrder());
      // The long returned by insert is not checked, so a row the database rejects is skipped
      // silently.
      db.insert(CITY_INFO, null, cv);
      Log.e("CityInfo ---------------------->SQL:", mcity.getName());

    }
    
    public ArrayList<CityInfo> getCityInfo() {

        String sql;
        sql = "select * from cityInfo";
        
        Cursor c = db.rawQuery(sql, null);
        return parseCursor(c);

    }

    /**
     * Column indexes are looked up by name for every row, and an empty cursor gives an empty list.
     * The cursor is closed here, so callers must not reuse it.
     */
    private ArrayList<CityInfo> parseCursor(Cursor c) {
        ArrayList<CityInfo> list = new ArrayList<CityInfo>();
        while (c.moveToNext()) {
            CityInfo mcity = new CityInfo();
            
            mcity.setId(c.getInt(c.getColumnIndex("cityId")));
            mcity.setParentId(c.getInt(c.getColumnIndex("parentId")));
            mcity.setName(c.getString(c.getColumnIndex("cityName")));
            mcity.setRecord(c.getInt(c.getColumnIndex("record")));
            mcity.setCodeValue(c.getString(c.getColumnIndex("codeValue")));
            mcity.setYlzd2(c.getString(c.getColumnIndex("ylzd2")));
            mcity.setShowOrder(c.getInt(c.getColumnIndex("showOrder")));
            
            list.add(mcity);
        }
        c.close();
        return list;
    
    }
    
    /**
     * type selects the column that args is matched against: 1 is cityName, 2 is cityId and 3 is
     * record. args is always bound as a string; for example, ("1", 3) runs the record query with ?
     * bound to "1".
     */
    public ArrayList<CityInfo> getCityInfoByType(String args, int type) {
        String sql = "";
        if (type ==  1)
            sql = "select * from cityInfo where cityName = ?";
        else if (type == 2)
            sql = "select * from cityInfo where cityId = ?";
        else if (type == 3)
            sql = "select * from cityInfo where record = ?";
        Cursor c = db.rawQuery(sql, new String[]{args});

        return parseCursor(c);

    }
    
    /**
     * 获取当前城市对象
     */
    public CityInfo getCurrentCity() {

        CityInfo mcity = null;
        String sql;
        sql = "select * from cityInfo";
        Cursor c = db.rawQuery(sql, null);
        
        // Reads only the first row the unfiltered select returns, with no filter on record; the
        // break stops after that row, and an empty table leaves mcity null.
        while (c.moveToFirst()) {
            mcity = new CityInfo();
            mcity.setId(c.getInt(c.getColumnIndex("cityId")));
            mcity.setParentId(c.getInt(c.getColumnIndex("parentId")));
            mcity.setName(c.getString(c.getColumnIndex("cityName")));
            mcity.setRecord(c.getInt(c.getColumnIndex("record")));
            mcity.setCodeValue(c.getString(c.getColumnIndex("codeValue")));
            mcity.setYlzd2(c.getString(c.getColumnIndex("ylzd2")));
            mcity.setShowOrder(c.getInt(c.getColumnIndex("showOrder")));
            break;
        }
        c.close();
        return mcity;
    
     }
    
    /**
     * 判断数据库是否有城市数据
     */
    public boolean hasData () {
        boolean hasData = false;
        // True exactly when the count is 1 or more.
        int count = getDataCount();
        if (count > 0)
            hasData = true;
        return hasData;
    }
    
    /**
     * 返回所有城市个数
     */
    public int getDataCount () {
        String sql = "select count(*) from cityInfo";
        Cursor c = db.rawQuery(sql, null);
        // count(*) always yields one row, so the 0 default remains only if moveToFirst fails.
        int i = 0;
        if (c.moveToFirst())
            i = c.getInt(0);
        c.close();
        return i;
    }
    
    /**
     * 更新城市，是否为当前城市，record为1
     */
    public void updateRecord(String name, int record) {
        ContentValues values = new ContentValues();
        values.put("record", record);
        // Every row whose cityName equals name is updated; a name that matches no row changes
        // nothing.
        db.update(CITY_INFO, values, "cityName=?", new String[] { name });
    }
    
    /**
     * 删除所有表数据
     */
    public void clearAllData(){
        
        // A null where clause deletes every row, but the table itself remains.
        db.delete(CITY_INFO, null, null);
        Log.e("deleteTables------------->","CITY_INFO ");
        
    }

}
