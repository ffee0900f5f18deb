/*
 * Holds one row of a search list, tagged by attribute. A line row carries name, direction and id;
 * a station row carries a name; cityId ties the row to a city. There are only getters and setters,
 * and nothing checks that the fields fit the attribute.
 */
package com.dradelio.nextbus.db;

import java.io.Serializable;

/**
 * A search result or saved search: attribute 0 a line, 1 a station, 2 the row that clears the history.
 */
public class QueryInfo implements Serializable {

	/**
	 * Kept as a plain int, so any value is accepted.
	 */
	private int attribute;
	private String lineName;
	private String stationName;
	private int direction;
	private int lineId;
	private int cityId;

	public int getAttribute() {
		return attribute;
	}

	public void setAttribute(int attribute) {
		this.attribute = attribute;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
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

}
