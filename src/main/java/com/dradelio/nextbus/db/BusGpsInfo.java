/*
 * Holds one bus position as latitude and longitude strings; BusMapActivity parses them with
 * Double.valueOf.
 */
package com.dradelio.nextbus.db;

/**
 * One bus position from realBusItude.
 */
public class BusGpsInfo {

	private String latitude;
	private String longitude;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

}
