/*
 * Stores and reads bus stop records in the SQLite table "stationInfo", one row per stop of a line,
 * with its order number, direction and arrival time. A list of StationInfo is inserted row by row.
 * Rows come back through parseCursor either all at once or filtered by stop name, line or
 * direction. hasData and getDataCount count rows without loading them.
 */
package com.dradelio.nextbus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class StationInfoDao {
	private final String STATION_INFO = "stationInfo";
	private Context mContext;
	DataBase mReleaseDataBaseActivity;
	SQLiteDatabase db;

	/**
	 * Opens its handle through DataBase.OpenDataBase; the Context is used only for that.
	 */
	public StationInfoDao(Context context) {
		this.mContext = context;
		mReleaseDataBaseActivity = new DataBase(mContext);

		db = mReleaseDataBaseActivity.OpenDataBase();

	}

	/**
	 * Takes an already opened handle; mContext and mReleaseDataBaseActivity stay null.
	 */
	public  StationInfoDao(SQLiteDatabase mDb){
		db = mDb;
	}
	
	/**
	 * One insert per stop with no transaction and no duplicate check, so saving the same list
	 * twice doubles the rows.
	 */
	public void saveStationInfo(ArrayList<StationInfo> data) {
		for (int i = 0; i < data.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put("stationId", data.get(i).getStationId());
			cv.put("lineId", data.get(i).getLineId());

			cv.put("cityId", data.get(i).getCityId());
			cv.put("stationName", data.get(i).getStationName());
			cv.put("orderNo", data.get(i).getOrderNo());
			cv.put("arriveTime", data.get(i).getArriveTime());

			cv.put("direction", data.get(i).getDirection());
			cv.put("remark", data.get(i).getRemark());
			cv.put("flagId", data.get(i).getFlagId());
			cv.put("delState", data.get(i).getDelState());

			this.db.insert(STATION_INFO, null, cv);
			Log.e("insertStationInfo ------->SQL:", data.get(i).getStationName());
		}
	}

	public ArrayList<StationInfo> getStationInfo() {
		// Without an order by clause, SQLite gives no guaranteed row order, orderNo included.
		String sql = "select * from " + STATION_INFO;
		Cursor cursor = db.rawQuery(sql, null);
		return parseCursor(cursor);
	}

	/**
	 * Builds one StationInfo per row, closes the cursor and returns an empty list for no rows.
	 */
	private ArrayList<StationInfo> parseCursor(Cursor cursor) {
		ArrayList<StationInfo> StationInfoList = new ArrayList<StationInfo>();
		while (cursor.moveToNext()) {
			StationInfo StationInfo = new StationInfo();

			StationInfo.setStationId(cursor.getInt(cursor.getColumnIndex("stationId")));
			StationInfo.setLineId(cursor.getInt(cursor.getColumnIndex("lineId")));
			StationInfo.setCityId(cursor.getInt(cursor.getColumnIndex("cityId")));

			StationInfo.setStationName(cursor.getString(cursor.getColumnIndex("stationName")));
			StationInfo.setOrderNo(cursor.getInt(cursor.getColumnIndex("orderNo")));
			StationInfo.setArriveTime(cursor.getString(cursor.getColumnIndex("arriveTime")));

			StationInfo.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));
			StationInfo.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
			StationInfo.setFlagId(cursor.getInt(cursor.getColumnIndex("flagId")));

			StationInfo.setDelState(cursor.getInt(cursor.getColumnIndex("delState")));

			StationInfoList.add(StationInfo);
		}
		cursor.close();
		return StationInfoList;
	}

	/**
	 * 
	 * @param args 查询的条件
	 * @param queryType 查询的类型
	 *            {1:按车站名称查询 2：按线路编号查询 3：按方向查询}
	 */
	public ArrayList<StationInfo> getStationInfoByType(String args, int queryType) {
		// Only queryType 1 to 3 produce a statement.
		String sql = "";
		if (queryType == 1) {
			sql = "select * from " + STATION_INFO + " where stationName = ?";
		} else if (queryType == 2) {
			sql = "select * from " + STATION_INFO + " where lineId = ?";
		} else if (queryType == 3) {
			sql = "select * from " + STATION_INFO + " where direction = ?";
		}
		// args is bound as a string, for example ("7", 2) selects the stops whose lineId is 7.
		Cursor cursor = db.rawQuery(sql, new String[] { args });
		return parseCursor(cursor);
	}

	/**
	 * 判断有无数据
	 */
	public boolean hasData() {
		boolean hasData = false;
		// A count of 0 gives false and any positive count gives true.
		if (getDataCount() > 0) {
			hasData = true;
		}
		return hasData;

	}

	/**
	 * 获取数据的条数
	 */
	public int getDataCount() {
		int count = 0;
		String sql = "select count(*) from " + STATION_INFO;
		Cursor cursor = db.rawQuery(sql, null);
		// count(*) gives one row; count stays 0 if moveToFirst fails.
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

}
