package com.dradelio.nextbus.db;

public class SettingInfo {
	/**
	 * Preference file name and keys. SHARED_SERVERIP and SHARED_SERVERPORT hold literal default
	 * values, not key names.
	 */
	public static String SETTING_PREF = "Bus_SETTING";

	public static String SHARED_SERVERIP = "203.0.113.17"; 
	public static String SHARED_SERVERPORT = "911"; 
	public static String SHARED_FULLADDRESS = "fulladdress";
	public static String SHARED_Versions = "Versions";
}
