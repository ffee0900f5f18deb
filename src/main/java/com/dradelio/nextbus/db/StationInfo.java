/*
 * Holds one station along a line in one direction, with its place in order, an end flag and two
 * per-user markers. With only primitive and String fields, a whole list of stations can be copied
 * or stored through Java serialization.
 */
package com.dradelio.nextbus.db;

import java.io.Serializable;

/**
 * A station of a line in one direction; isClick marks the waiting station, isCollect a saved one.
 */
public class StationInfo implements Serializable {

	private int stationId;
	private int lineId;
	private int cityId;
	private String stationName;
	private int orderNo;// 站序，从 1 开始
	/**
	 * Kept as text exactly as set; no time parsing is done here.
	 */
	private String arriveTime;
	private int direction;
	private String remark;
	private int flagId;// 1 首站，2 末站
	private int delState;
	/**
	 * Stored as an int, not a boolean, so any value is accepted.
	 */
	private int isClick;
	private int isCollect;

	public int getStationId() {
		return stationId;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	public int getLineId() {
		return lineId;
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getFlagId() {
		return flagId;
	}

	public void setFlagId(int flagId) {
		this.flagId = flagId;
	}

	public int getDelState() {
		return delState;
	}

	public void setDelState(int delState) {
		this.delState = delState;
	}

	public int getIsClick() {
		return isClick;
	}

	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

}
