/*
 * Stores transfer searches in the transferInfo SQLite table and reads them back as TransferInfo
 * objects. Every method works on the one database handle set by a constructor, which is either
 * opened through DataBase or supplied by the caller. Writes map each of the six fields to a
 * same-named column. Reads go through parseCursor, which closes the cursor it consumes.
 */
package com.dradelio.nextbus.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dradelio.nextbus.utils.Utils;

import java.util.ArrayList;

public class TransferInfoDao {

	private final String TRANSFER_INFO = "transferInfo";
	
	DataBase mReleaseDataBaseActivity;

	private Context mContext;

	SQLiteDatabase db;

	public TransferInfoDao(Context context) {
		this.mContext = context;
		mReleaseDataBaseActivity = new DataBase(mContext);
		db = mReleaseDataBaseActivity.OpenDataBase();
	}

	/**
	 * Reuses a caller-owned database and leaves the DataBase helper and the context unset.
	 */
	public TransferInfoDao(SQLiteDatabase mDb) {
		this.db = mDb;
	}


	public void saveTransferInfo(ArrayList<TransferInfo> list) {
		for(TransferInfo item : list){
			ContentValues cv = new ContentValues();
			cv.put("origin", item.getOrigin());
			cv.put("destination", item.getDestination());
			cv.put("origin_lat", item.getOrigin_lat());
			cv.put("origin_lon", item.getOrigin_lon());
			cv.put("destination_lat", item.getDestination_lat());
			cv.put("destination_lon", item.getDestination_lon());
			// Each item is a separate insert with no surrounding transaction, so items inserted
			// before a failure stay in the table.
			db.insert(TRANSFER_INFO, null, cv);
		}
	}
	
	public ArrayList<TransferInfo> getTransferInfo(){
		
		// Sorting by _id descending returns the rows with the highest _id first.
		String sql = "select * from transferInfo order by _id desc";
		Cursor cursor = db.rawQuery(sql, null);
		return parseCursor(cursor);
	}
	
	private ArrayList<TransferInfo> parseCursor(Cursor cursor) {
		ArrayList<TransferInfo> list = new ArrayList<TransferInfo>();
		while(cursor.moveToNext()){
			TransferInfo item = new TransferInfo();
			item.setOrigin(cursor.getString(cursor.getColumnIndex("origin")));
			item.setDestination(cursor.getString(cursor.getColumnIndex("destination")));
			item.setOrigin_lat(cursor.getString(cursor.getColumnIndex("origin_lat")));
			item.setOrigin_lon(cursor.getString(cursor.getColumnIndex("origin_lon")));
			item.setDestination_lat(cursor.getString(cursor.getColumnIndex("destination_lat")));
			item.setDestination_lon(cursor.getString(cursor.getColumnIndex("destination_lon")));

			list.add(item);
		}
		cursor.close();
		return list;
	}
	/**
	 * Returns true when at least one row matches both origin and destination. A null argument
	 * gives false without running a query.
	 */
	public boolean hasThisData(TransferInfo data){
		Cursor cursor = null;
		boolean ret = false;
		if(data!=null){
			// Appending an empty string turns a null origin or destination into the text null, so
			// the row is matched against that text, not against SQL NULL.
			cursor = db.rawQuery("select * from transferInfo where origin=? and destination=? ", new String[]{data.getOrigin()+"",data.getDestination()+""});

		}
		if(cursor==null){
			return false;
		}
		Log.e("getCount---:", cursor.getCount()+"");
		while(cursor.moveToNext()){
			
			Log.e("已存在query:", "已存在");
			ret = true;
			
		}
		cursor.close();
		return ret;
	}
	public void saveTransferInfo(TransferInfo item) {
		// Returns without inserting when Utils.isNullOrEmpty reports the item.
		if(Utils.isNullOrEmpty(item)){
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("origin", item.getOrigin());
		cv.put("destination", item.getDestination());
		cv.put("origin_lat", item.getOrigin_lat());
		cv.put("origin_lon", item.getOrigin_lon());
		cv.put("destination_lat", item.getDestination_lat());
		cv.put("destination_lon", item.getDestination_lon());
		db.insert(TRANSFER_INFO, null, cv);
		Log.e("TransferInfo", "save TransferInfo success");
	}
	
	public void clearTransfer(){
			
			db.delete(TRANSFER_INFO, null, null);
		
	}
}
