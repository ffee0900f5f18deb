/*
 * Keeps the query history in the SQLite table "queryInfo", where each row records a line, station,
 * direction, attribute and city. Inserts take one record or a list, reads return newest first
 * either for all rows or for one city, and parseCursor turns the rows back into QueryInfo objects.
 * hasThisData matches a record on all six stored fields, so callers can test for it before calling
 * saveQueryInfo, which inserts without checking.
 */
package com.dradelio.nextbus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dradelio.nextbus.utils.Utils;

import java.util.ArrayList;

public class QueryInfoDao {
	/**
	 * Table name used in every statement of this class.
	 */
	private final String QUERY_INFO = "queryInfo";
	private Context mContext;
	DataBase mReleaseDataBaseActivity;
	SQLiteDatabase db;

	public QueryInfoDao(Context context) {
		this.mContext = context;
		mReleaseDataBaseActivity = new DataBase(mContext);

		db = mReleaseDataBaseActivity.OpenDataBase();

	}

	/**
	 * Uses a handle the caller already opened; mContext and mReleaseDataBaseActivity stay null.
	 */
	public  QueryInfoDao(SQLiteDatabase mDb){
		db = mDb;
	}
	
	/**
	 * One insert per element with no transaction and no duplicate check; an empty list inserts
	 * nothing.
	 */
	public void saveQueryInfo(ArrayList<QueryInfo> data) {
		for (int i = 0; i < data.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put("attribute", data.get(i).getAttribute());
			cv.put("lineName", data.get(i).getLineName());

			cv.put("stationName", data.get(i).getStationName());
			cv.put("direction", data.get(i).getDirection());
			cv.put("lineId", data.get(i).getLineId());

			cv.put("cityId", data.get(i).getCityId());

			this.db.insert(QUERY_INFO, null, cv);
			Log.e("insertQueryInfo ---------------------->SQL:", data.get(i).getLineName());
		}
	}

	/**
	 * 查询所有的历史纪录
	 */
	public ArrayList<QueryInfo> getQueryInfo() {
		// The highest _id comes first, so a history of rows 1, 2, 3 reads back as 3, 2, 1.
		String sql = "select * from " + QUERY_INFO + " order by _id desc";
		Cursor cursor = db.rawQuery(sql, null);
		return parseCursor(cursor);
	}

	/**
	 * 查询所有的所选城市的历史纪录
	 */
	public ArrayList<QueryInfo> getQueryInfo(String cityId) {
		// cityId is passed as a string bind argument, for example "21", and rows are ordered
		// highest _id first.
		String sql = "select * from " + QUERY_INFO + " where cityId = ? order by _id desc";
		Cursor cursor = db.rawQuery(sql, new String[] { cityId });
		return parseCursor(cursor);
	}
	/**
	 * Reads every row into a QueryInfo, closes the cursor and returns an empty list when no rows
	 * match.
	 */
	private ArrayList<QueryInfo> parseCursor(Cursor cursor) {
		ArrayList<QueryInfo> queryInfoList = new ArrayList<QueryInfo>();
		while (cursor.moveToNext()) {
			QueryInfo queryInfo = new QueryInfo();

			queryInfo.setCityId(cursor.getInt(cursor.getColumnIndex("cityId")));
			queryInfo.setLineId(cursor.getInt(cursor.getColumnIndex("lineId")));
			queryInfo.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));

			queryInfo.setStationName(cursor.getString(cursor.getColumnIndex("stationName")));
			queryInfo.setLineName(cursor.getString(cursor.getColumnIndex("lineName")));
			queryInfo.setAttribute(cursor.getInt(cursor.getColumnIndex("attribute")));

			queryInfoList.add(queryInfo);
		}
		cursor.close();
		return queryInfoList;
	}

	/**
	 * 
	 * @param args
	 *            查询的条件
	 * @param queryType
	 *            查询的类型 {1:按方向查询 2：按线路编号查询 3：按 attribute 查询}
	 */
	public ArrayList<QueryInfo> getQueryInfoByType(String args, int queryType) {
		// queryType picks the filter column: 1 direction, 2 lineId, 3 attribute; args is bound as
		// a string, for example ("1", 1).
		String sql = "";
		if (queryType == 1) {
			sql = "select * from " + QUERY_INFO + " where direction = ?";
		} else if (queryType == 2) {
			sql = "select * from " + QUERY_INFO + " where lineId = ?";
		} else if (queryType == 3) {
			sql = "select * from " + QUERY_INFO + " where attribute = ?";
		}
		Cursor cursor = db.rawQuery(sql, new String[] { args });
		return parseCursor(cursor);
	}

	/**
	 * 判断有无数据
	 */
	public boolean hasData() {
		boolean hasData = false;
		if(getDataCount() > 0){
			hasData = true;
		}
		return hasData;

	}

	/**
	 * 获取数据的条数
	 */
	public int getDataCount(){
		int count = 0;
		// count(*) returns one row holding the total, which the ordering does not change.
		String sql = "select count(*) from " + QUERY_INFO + " order by _id desc";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()){
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * 判断有无此数据
	 *
	 * @param queryInfo
	 */
	public boolean hasThisData(QueryInfo queryInfo) {
		boolean hasData = false;
		Cursor cursor = null;
		if (queryInfo != null) {
			// A match needs all six fields equal; the int fields are turned into strings, for
			// example attribute 2 becomes "2".
			cursor = db.rawQuery("select * from " + QUERY_INFO
							+ " where attribute=? and lineName=? and stationName=? and direction=? and lineId=? and cityId =?",
					new String[] { queryInfo.getAttribute()+"", queryInfo.getLineName(),queryInfo.getStationName(),
							queryInfo.getDirection()+"", queryInfo.getLineId()+"" ,queryInfo.getCityId()+""});
		}
		if (cursor == null) {
			return hasData;
		}
		// getCount logs how many rows matched before they are walked.
		Log.e("getCount---:", cursor.getCount() + "");
		while (cursor.moveToNext()) {
			Log.e("已存在query:",cursor.getInt(cursor.getColumnIndex("lineId"))+"  "+queryInfo.getLineId()+"\n"
								+  "lineName:"+cursor.getString(cursor.getColumnIndex("lineName"))+"  "+queryInfo.getLineName()+"\n"
								+  "direction:"+cursor.getInt(cursor.getColumnIndex("direction"))+"  "+queryInfo.getDirection()+"\n"
								+  "stationName:"+cursor.getString(cursor.getColumnIndex("stationName"))+"  "+queryInfo.getStationName()+"\n"
								+  "attribute:"+cursor.getInt(cursor.getColumnIndex("attribute"))+"  "+queryInfo.getAttribute()+"\n"
								+  "cityId:"+cursor.getInt(cursor.getColumnIndex("cityId"))+"  "+queryInfo.getCityId()+"\n"
							);
			hasData = true;
		}
		cursor.close();
		return hasData;
	}

	//单条纪录入库
	public void saveQueryInfo(QueryInfo data) {

		// Returns without inserting when Utils.isNullOrEmpty(data) is true.
		if(Utils.isNullOrEmpty(data)){
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("attribute", data.getAttribute());
		cv.put("lineName", data.getLineName());

		cv.put("stationName", data.getStationName());
		cv.put("direction", data.getDirection());
		cv.put("lineId", data.getLineId());

		cv.put("cityId", data.getCityId());

		this.db.insert(QUERY_INFO, null, cv);
		Log.e("insertQuery ---------------------->SQL:", data.getLineName());
	}

	public void clearQuery() {
		// With no where clause, every history row is removed.
		db.delete(QUERY_INFO, null, null);
		Log.e("deleteTables------------->", "QUERY_INFO ");
	}

}
