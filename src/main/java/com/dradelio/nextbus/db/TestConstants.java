/*
 * Static helpers that dump the fields of query, line, real-time bus and city records to the log or
 * to standard output, one multi-line entry per record. None of them returns a value or changes its
 * input. Each one reads getters or public fields and joins them into a single string per record.
 */
package com.dradelio.nextbus.db;

import android.util.Log;

import java.util.List;

public class TestConstants {

	/**
	 * Writes at error level under the tag query-->, calling get once for every field. The list
	 * must not be null because it is not checked.
	 */
	public static void debug_display_query_info(List<QueryInfo> all_query_info) {
		for (int i = 0; i < all_query_info.size(); i++) {
			Log.e("query-->", "Attribute:" + all_query_info.get(i).getAttribute()
				+ "\nStationName:" + all_query_info.get(i).getStationName()
				+ "\nLineId:" + all_query_info.get(i).getLineId()
				+ "\nLineName:" + all_query_info.get(i).getLineName()
				+ "\nDirection:" + all_query_info.get(i).getDirection()
				+ "\nCityId: " + all_query_info.get(i).getCityId()
				+ "\n---------------------------------------------");
		}
	}
	
	/**
	 * A null list is skipped silently, unlike the query and city dumpers, which expect a non-null
	 * list.
	 */
	public static void debug_display_Line_info(List<LineInfo> all_line_info){
		if(all_line_info!=null){
			for(int i=0;i<all_line_info.size();i++){
				Log.e("All_Line_info====>", "tLineId:" + all_line_info.get(i).getLineId()
				+ "\nLineName:" + all_line_info.get(i).getLineName()
				+ "\nDirection:" + all_line_info.get(i).getDirection()
				+ "\nCity:" + all_line_info.get(i).getCityId()
				+ "\nRecord:" + all_line_info.get(i).getRecord()
				+ "\nToStop:" + all_line_info.get(i).getToStop()
				+ "\nStation:" + all_line_info.get(i).getStation()
				+ "\n----------------------:");
			}
		}
	}
	
	public static void display_one_line(LineInfo line){
		if (line != null){
			Log.e("line---->", "tLineId:" + line.getLineId()
					+ "\nLineName:" + line.getLineName()
					+ "\nDirection:" + line.getDirection()
					+ "\nCity:" + line.getCityId()
					+ "\nRecord:" + line.getRecord()
					+ "\nStartStation:" + line.getStartStation()
					+ "\nEndStation:" + line.getEndStation()
					+ "\nStation:" + line.getStation()
					+ "\nDirection:" + line.getDirection()
					+ "\n");
		}
	}
	
	/**
	 * Reads the bus's fields directly rather than through getters and logs at info level. A null
	 * bus logs nothing.
	 */
	public static void debugRealBusOne(RealBus aBus) {
		if (aBus != null) {
			Log.i("debugRealBus---->",  " inStation: "+aBus.inStation
										+"\n licensePlate: "+aBus.licensePlate
										+"\n OrderNo: "+aBus.OrderNo
										+"\n toNextStop: "+aBus.toNextStop
										+"\n ------ One Bus ---------- ");
			
		}
	}
	
	public static void debugCity(List<CityInfo> cityList) {
		for (CityInfo city : cityList) {
			Log.i("debugCity---->",  
					  " Id: "+city.getId()
					 +"\n ParentId: "+city.getParentId()
					 +"\n name: "+city.getName()
					 +"\n CodeValue: "+city.getCodeValue()
					 +"\n Ylzd2: "+city.getYlzd2()
					 +"\n ShowOrder: "+city.getShowOrder()
					);
		}
	}

	/**
	 * Prints to System.out instead of the Android log, so the output goes to standard output
	 * rather than under a log tag.
	 */
	public static void debugQuery(List<QueryInfo> queryList) {
		for (QueryInfo query: queryList) {
			System.out.println(  
			 "debugQuety------------->"
		     +"\n Attribute: "+ query.getAttribute() 
			 +"\n LineId: "+ query.getLineId() 
			 +"\n LineName: "+ query.getLineName() 
			 +"\n StationName: "+ query.getStationName() 
		     +"\n CityId: "+ query.getCityId()
		     +"\n ---------------- ");
		}
	}

	/**
	 * Expects a non-null city, since its getters are called without a check.
	 */
	public static void debugOneCity(CityInfo city) {
		System.out.println("当前 ticy------------->"
						+"\n Id: "+ city.getId()
					    +"\n name: "+ city.getName()
					    +"\n Ylzd2: "+ city.getYlzd2()
					    +"\n Record: "+ city.getRecord()
					    +"\n");
	}
}
