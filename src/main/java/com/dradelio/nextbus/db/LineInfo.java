/*
 * Holds one bus line in one direction, together with the chosen waiting station, the raw station
 * JSON and the arrival text. Every field is a primitive or a String, so Java serialization
 * captures the whole object, and deepCopy relies on this to return an independent copy.
 */
package com.dradelio.nextbus.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A bus line in one direction, as the server sends it and as a favourite is stored in lineInfo.
 */
public class LineInfo implements Serializable {

	private int lineId;// 线路id
	private int lineTypeId;
	private int cityId;
	private String lineName;// 线路名
	private int gprsId;// 实时查询用的线路编号
	private String ticketPrice;// 票价
	private String remark;
	private String opTime;// 运营时间
	private String company;
	private int delState;
	private int record;// 候车站站序，从 1 开始
	private int direction;// 方向 0 或 1
	private String startStation;// 首站
	private String endStation;// 末站
	private String station;// 候车站
	/**
	 * Kept as the raw text received, not parsed in this class.
	 */
	private String busStationList;// 服务器返回的站点 JSON
	private String toStop;// 实时到站信息

	public int getLineId() {
		return lineId;
	}

	public void setLineId(int lineId) {
		this.lineId = lineId;
	}

	public int getLineTypeId() {
		return lineTypeId;
	}

	public void setLineTypeId(int lineTypeId) {
		this.lineTypeId = lineTypeId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public int getGprsId() {
		return gprsId;
	}

	public void setGprsId(int gprsId) {
		this.gprsId = gprsId;
	}

	public String getTicketPrice() {
		return ticketPrice;
	}

	public void setTicketPrice(String ticketPrice) {
		this.ticketPrice = ticketPrice;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOpTime() {
		return opTime;
	}

	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public int getDelState() {
		return delState;
	}

	public void setDelState(int delState) {
		this.delState = delState;
	}

	public int getRecord() {
		return record;
	}

	public void setRecord(int record) {
		this.record = record;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getStartStation() {
		return startStation;
	}

	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}

	public String getEndStation() {
		return endStation;
	}

	public void setEndStation(String endStation) {
		this.endStation = endStation;
	}

	public String getStation() {
		return station;
	}

	public void setStation(String station) {
		this.station = station;
	}

	public String getBusStationList() {
		return busStationList;
	}

	public void setBusStationList(String busStationList) {
		this.busStationList = busStationList;
	}

	public String getToStop() {
		return toStop;
	}

	public void setToStop(String toStop) {
		this.toStop = toStop;
	}

	/**
	 * A copy through serialization, so the copy shares no state with this line.
	 */
	public Object deepCopy() throws IOException, ClassNotFoundException {
		// Writes this line to an in-memory buffer and reads it back. Since every field is a
		// primitive or a String, the copy matches the original field for field.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(this);
		// Flushed before the bytes are taken, so nothing is left buffered inside the object
		// stream.
		oos.flush();
		// Reading needs the class to be on the classpath, which is why ClassNotFoundException is
		// declared even though the bytes came from this class.
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
		// The result is a LineInfo typed as Object, so callers must cast it.
		return ois.readObject();
	}
}
