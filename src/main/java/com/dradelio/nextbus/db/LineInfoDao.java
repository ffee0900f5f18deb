/*
 * Stores and reads bus line records in the SQLite table "lineInfo", mapping each LineInfo field to
 * a column of the same name on the way in and back again in parseCursor. Every method works
 * through the one SQLiteDatabase handle in db, which either constructor sets. Lines are read whole
 * or filtered by one column. A single line is matched by the four columns lineId, cityId, station
 * and direction, and hasThisData, updateLine and delectLineInfo all use that match. Inserts never
 * check for an existing row, so a caller that must avoid duplicates calls hasThisData before
 * saveOneLineInfo.
 */
package com.dradelio.nextbus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class LineInfoDao {
	/**
	 * Table name joined into every SQL string and passed to insert, update and delete, so renaming
	 * the table means changing only this value.
	 */
	private final String LINE_INFO = "lineInfo";
	private Context mContext;
	DataBase mReleaseDataBaseActivity;
	/**
	 * The handle every method uses; neither constructor closes it and no method here closes it
	 * either.
	 */
	SQLiteDatabase db;
	String TAG="LineInfoDao";
	/**
	 * Gets its handle from DataBase.OpenDataBase; the Context is kept only to build that DataBase.
	 */
	public LineInfoDao(Context context) {
		this.mContext = context;
		mReleaseDataBaseActivity = new DataBase(mContext);

		db = mReleaseDataBaseActivity.OpenDataBase();
	}

	/**
	 * Reuses a handle the caller already holds, leaving mContext and mReleaseDataBaseActivity
	 * null; nothing else in the class reads them.
	 */
	public  LineInfoDao(SQLiteDatabase mDb){
		db = mDb;
	}
	/**
	 * One insert per element with no transaction and no duplicate check; an empty list inserts
	 * nothing, and insert's return value, which is -1 on failure, is ignored.
	 */
	public void saveLineInfo(ArrayList<LineInfo> data) {
		for (int i = 0; i < data.size(); i++) {
			ContentValues cv = new ContentValues();
			cv.put("lineId", data.get(i).getLineId());
			cv.put("lineTypeId", data.get(i).getLineTypeId());

			cv.put("cityId", data.get(i).getCityId());
			cv.put("lineName", data.get(i).getLineName());
			// The column names "gprsID" and "TicketPrice" differ in case from the others and must
			// match parseCursor and the table exactly.
			cv.put("gprsID", data.get(i).getGprsId());
			cv.put("TicketPrice", data.get(i).getTicketPrice());
			cv.put("remark", data.get(i).getRemark());
			cv.put("opTime", data.get(i).getOpTime());

			cv.put("company", data.get(i).getCompany());
			cv.put("delState", data.get(i).getDelState());
			cv.put("record", data.get(i).getRecord());
			cv.put("direction", data.get(i).getDirection());

			cv.put("startStation", data.get(i).getStartStation());
			cv.put("endStation", data.get(i).getEndStation());
			cv.put("station", data.get(i).getStation());

			this.db.insert(LINE_INFO, null, cv);
			Log.e("insertLineInfo ---------------------->SQL:", data.get(i).getLineName());
		}
	}

	public ArrayList<LineInfo> getLineInfo() {
		// Sorting by _id descending returns the highest _id first, for example rows 3, 2, 1.
		String sql = "select * from " + LINE_INFO + " order by _id desc";
		Cursor cursor = db.rawQuery(sql, null);
		return parseCursor(cursor);
	}

	/**
	 * Steps from before the first row through every row, builds one LineInfo per row and closes
	 * the cursor, so callers must not reuse it; an empty result gives an empty list.
	 */
	private ArrayList<LineInfo> parseCursor(Cursor cursor) {
		ArrayList<LineInfo> LineInfoList = new ArrayList<LineInfo>();
		while (cursor.moveToNext()) {
			LineInfo LineInfo = new LineInfo();

			LineInfo.setLineId(cursor.getInt(cursor.getColumnIndex("lineId")));
			LineInfo.setLineTypeId(cursor.getInt(cursor.getColumnIndex("lineTypeId")));
			LineInfo.setCityId(cursor.getInt(cursor.getColumnIndex("cityId")));
			LineInfo.setLineName(cursor.getString(cursor.getColumnIndex("lineName")));
			LineInfo.setGprsId(cursor.getInt(cursor.getColumnIndex("gprsID")));
			LineInfo.setTicketPrice(cursor.getString(cursor.getColumnIndex("TicketPrice")));
			LineInfo.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
			LineInfo.setOpTime(cursor.getString(cursor.getColumnIndex("opTime")));

			LineInfo.setCompany(cursor.getString(cursor.getColumnIndex("company")));
			LineInfo.setDelState(cursor.getInt(cursor.getColumnIndex("delState")));
			LineInfo.setRecord(cursor.getInt(cursor.getColumnIndex("record")));
			LineInfo.setDirection(cursor.getInt(cursor.getColumnIndex("direction")));

			LineInfo.setStartStation(cursor.getString(cursor.getColumnIndex("startStation")));
			LineInfo.setEndStation(cursor.getString(cursor.getColumnIndex("endStation")));
			LineInfo.setStation(cursor.getString(cursor.getColumnIndex("station")));

			LineInfoList.add(LineInfo);
		}
		cursor.close();
		return LineInfoList;
	}

	/**
	 * 
	 * @param args 查询的条件
	 * @param queryType 查询的类型
	 *            {1:按线路名称查询 2：按城市查询 3：按 record 查询}
	 */
	public ArrayList<LineInfo> getLineInfoByType(String args, int queryType) {
		// queryType picks the filter column: 1 lineName, 2 cityId, 3 record; for example ("5", 2)
		// runs "where cityId = ?" with "5".
		String sql = "";
		if (queryType == 1) {
			sql = "select * from " + LINE_INFO + " where lineName = ?";
		} else if (queryType == 2) {
			sql = "select * from " + LINE_INFO + " where cityId = ?";
		} else if (queryType == 3) {
			sql = "select * from " + LINE_INFO + " where record = ?";
		}
		// args is bound as a parameter rather than joined into the SQL, so quotes in a line name
		// need no escaping.
		Cursor cursor = db.rawQuery(sql, new String[] { args });
		return parseCursor(cursor);
	}

	/**
	 * 判断有无数据
	 */
	public boolean hasData() {
		boolean hasData = false;
		// Counts rows rather than fetching them: a count of 0 gives false and a count of 3 gives
		// true.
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
		String sql = "select count(*) from " + LINE_INFO;
		Cursor cursor = db.rawQuery(sql, null);
		// count(*) yields one row, and the guard leaves count at 0 if it does not.
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * 判断有无此数据
	 * 
	 * @param lineInfo
	 */
	public boolean hasThisData(LineInfo lineInfo) {
		boolean hasData = false;
		Cursor cursor = null;
		// A null lineInfo leaves cursor null, so the method returns false without querying.
		if (lineInfo != null) {
			// Integer keys become strings through +"", for example lineId 12 becomes "12", to fill
			// the String[] of bind arguments.
			cursor = db.rawQuery("select * from " + LINE_INFO
					+ " where lineId=? and cityId=? and station=? and direction=?",
					new String[] { lineInfo.getLineId()+"" ,lineInfo.getCityId()+"",lineInfo.getStation(),lineInfo.getDirection()+""});
		}
		if (cursor == null) {
			return hasData;
		}
		// Every matching row is logged, comparing the stored and given values, and any one match
		// is enough to return true.
		while (cursor.moveToNext()) {
			Log.e("已存在line:", cursor.getInt(cursor.getColumnIndex("lineId"))+"  "+lineInfo.getLineId()+"\n"
								+	"lineName:"+cursor.getString(cursor.getColumnIndex("lineName"))+"  "+lineInfo.getLineName()+"\n"
								+	"direction:"+cursor.getInt(cursor.getColumnIndex("direction"))+"  "+lineInfo.getDirection()+"\n"
								+	"stationName:"+cursor.getString(cursor.getColumnIndex("station"))+"  "+lineInfo.getStation()+"\n"
								+	"cityId:"+cursor.getInt(cursor.getColumnIndex("cityId"))+"  "+lineInfo.getCityId()+"\n"
								);
			hasData = true;
		}
		cursor.close();
		return hasData;

	}

	/**
	 * 更新收藏的线路数据
	 * 
	 * @param lineInfo
	 */
	public void updateLine(LineInfo lineInfo) {
		// Writes every column, including the four match columns, which get the values they were
		// just matched on.
		ContentValues cv = new ContentValues();
		cv.put("lineId", lineInfo.getLineId());
		cv.put("lineTypeId", lineInfo.getLineTypeId());

		cv.put("cityId", lineInfo.getCityId());
		cv.put("lineName", lineInfo.getLineName());
		cv.put("gprsID", lineInfo.getGprsId());
		cv.put("TicketPrice", lineInfo.getTicketPrice());
		cv.put("remark", lineInfo.getRemark());
		cv.put("opTime", lineInfo.getOpTime());

		cv.put("company", lineInfo.getCompany());
		cv.put("delState", lineInfo.getDelState());
		cv.put("record", lineInfo.getRecord());
		cv.put("direction", lineInfo.getDirection());

		cv.put("startStation", lineInfo.getStartStation());
		cv.put("endStation", lineInfo.getEndStation());
		cv.put("station", lineInfo.getStation());

		// Matches the one favourite of this line, station and direction, as delete does.
		this.db.update(LINE_INFO, cv, "lineId=? and cityId=? and station=? and direction=?",
				new String[] { lineInfo.getLineId()+"",lineInfo.getCityId()+"",lineInfo.getStation(),lineInfo.getDirection()+""});
	}

	
	/**
	 * 入单条数据{收藏线路}
	 * @param lineInfo
	 */
	public void saveOneLineInfo(LineInfo lineInfo) {
		// Inserts a single favourite line without checking for an existing row, so calling it
		// twice stores two identical rows.
		ContentValues cv = new ContentValues();
		cv.put("lineId", lineInfo.getLineId());
		cv.put("lineTypeId", lineInfo.getLineTypeId());

		cv.put("cityId", lineInfo.getCityId());
		cv.put("lineName", lineInfo.getLineName());
		cv.put("gprsID", lineInfo.getGprsId());
		cv.put("TicketPrice", lineInfo.getTicketPrice());
		cv.put("remark", lineInfo.getRemark());
		cv.put("opTime", lineInfo.getOpTime());

		cv.put("company", lineInfo.getCompany());
		cv.put("delState", lineInfo.getDelState());
		cv.put("record", lineInfo.getRecord());
		cv.put("direction", lineInfo.getDirection());

		cv.put("startStation", lineInfo.getStartStation());
		cv.put("endStation", lineInfo.getEndStation());
		cv.put("station", lineInfo.getStation());

		this.db.insert(LINE_INFO, null, cv);
		Log.e(TAG, "insert 收藏Line:" + lineInfo.getLineName()+"cityId"+lineInfo.getCityId());
	}

	/**
	 * 删除收藏的线路数据
	 * 
	 * @param lineInfo
	 */
	public void delectLineInfo(LineInfo lineInfo) {
		Log.e("开始删除", "开始删除");
		// delete removes every row that matches the four columns, so duplicate favourites of one
		// line, station and direction go together.
		this.db.delete(LINE_INFO, " lineId=? and cityId=? and station =? and direction =?",
				new String[] {String.valueOf(lineInfo.getLineId()) , String.valueOf(lineInfo.getCityId()),lineInfo.getStation(), String.valueOf(lineInfo.getDirection())});//删除收藏的时候仅删除该条线路记录。
		Log.e(TAG, "delect 删除Line:" + lineInfo.getLineName());
	}

	public void clearLine() {
		// A null where clause deletes all rows of the table.
		db.delete(LINE_INFO, null, null);
		Log.e(TAG, " clearLine: LINE_INFO " );
	}

}
