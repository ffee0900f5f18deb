// Stand-in for Baidu's search SDK vehicle of a transit step: the bus line ridden, the stops passed
// and the fare (one flat fare, so zone price and total price are the same).
package com.baidu.mapapi.search.core;

public class VehicleInfo {

	private final String uid;
	private final String title;
	private final int passStationNum;
	private final int price;

	public VehicleInfo(String uid, String title, int passStationNum, int price) {
		this.uid = uid;
		this.title = title;
		this.passStationNum = passStationNum;
		this.price = price;
	}

	public String getUid() {
		return uid;
	}

	public String getTitle() {
		return title;
	}

	public int getPassStationNum() {
		return passStationNum;
	}

	public int getTotalPrice() {
		return price;
	}

	public int getZonePrice() {
		return price;
	}
}
