/*
 * Application subclass that, at process start, initializes the map SDK, loads the saved refresh
 * interval and installs the crash handler, and holds static lists and current-city settings that
 * pages read and replace as shared state for the whole process.
 */
package com.dradelio.nextbus;

import android.app.Application;
import android.content.SharedPreferences;

import com.baidu.mapapi.SDKInitializer;
import com.dradelio.nextbus.db.CityInfo;
import com.dradelio.nextbus.db.LineInfo;
import com.dradelio.nextbus.db.QueryInfo;
import com.dradelio.nextbus.db.RealBus;
import com.dradelio.nextbus.db.SettingInfo;
import com.dradelio.nextbus.db.StationInfo;
import com.dradelio.nextbus.utils.CatchHandler;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application{
	/** The signature permission that the pages' receivers require of a broadcast's sender. */
	public static final String BROADCAST_PERMISSION = "com.dradelio.nextbus.permission.BROADCAST";
	public static SharedPreferences sp = null;
	/**
	 * Default interval, replaced in onCreate by the stored value when one exists.
	 */
	public static int refreshTime = 10;
	public static String surplusYlzd2 = "/realBus/CXFWebService/bus";
	public static boolean isSaveQueryOk = false;
	public static List<LineInfo> allLineInfos = new ArrayList<LineInfo>();
	
	public static List<QueryInfo> allQueryInfos = new ArrayList<QueryInfo>();
	
	public static List<LineInfo> currentCityCollectLines = new ArrayList<LineInfo>();
	public static List<LineInfo> allLines = new ArrayList<LineInfo>();
	
	public static List<QueryInfo> currentCityQueryInfos = new ArrayList<QueryInfo>();
	
	public static List<CityInfo> allCityInfos = null;
	public static CityInfo currentCityInfo = new CityInfo();
	/**
	 * Built once at class load from SettingInfo.server and the same service path as surplusYlzd2.
	 */
	public static String currentCityURL = "http://" + SettingInfo.server("203.0.113.11:8089") + "/realBus/CXFWebService/bus";
	public static int currentCityId = 101091101;
	
	public static LineInfo RealTimeLine = null;
	public static List<StationInfo>	RealTimeStationList = new ArrayList<StationInfo>();
	public static List<RealBus> RealTimeBusList = new ArrayList<RealBus>();
	
	//附近线路信息
	public static List<LineInfo> nearbyLineList = new ArrayList<LineInfo>();
	@Override
	public void onCreate() {
		// 使用地图sdk前需先初始化
		SDKInitializer.initialize(this);
		// Reads key "myTime" from the "refreshTime" preferences file, falling back to 10 when
		// nothing has been saved.
		sp = getSharedPreferences("refreshTime", MODE_PRIVATE);
		refreshTime = sp.getInt("myTime", 10);
		// 初始化崩溃管理类
		CatchHandler.getInstance().init(getApplicationContext());
	}
}
