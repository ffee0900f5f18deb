package com.dradelio.nextbus.db;

public class SettingInfo {
	/**
	 * Preference file name and keys. SHARED_SERVERIP and SHARED_SERVERPORT hold literal default
	 * values, not key names.
	 */
	public static String SETTING_PREF = "Bus_SETTING";

	public static String SHARED_SERVERIP = server("203.0.113.17:911").split(":")[0];
	public static String SHARED_SERVERPORT = server("203.0.113.17:911").split(":")[1];
	public static String SHARED_FULLADDRESS = "fulladdress";
	public static String SHARED_Versions = "Versions";

	/**
	 * The system property nextbus.server (host:port) points every server address the app names at
	 * another machine; unset, the given address stays.
	 */
	public static String server(String givenHostPort) {
		return System.getProperty("nextbus.server", givenHostPort);
	}
}
