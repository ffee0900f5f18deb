/*
 * Serializable holder for one transfer search: origin and destination names plus their latitude
 * and longitude, all kept as strings. TransferInfoDao copies these six fields to and from
 * same-named columns of the transferInfo table.
 */
package com.dradelio.nextbus.db;

import java.io.Serializable;

public class TransferInfo implements Serializable{

	private String origin;
	private String destination;
	/**
	 * Coordinates are stored as text, so any number parsing is left to whoever reads them.
	 */
	private String origin_lat;
	private String origin_lon;
	private String destination_lat;
	private String destination_lon;
	
	public String getOrigin() {
		return origin;
	}
	public void setOrigin(String origin) {
		this.origin = origin;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public String getOrigin_lat() {
		return origin_lat;
	}
	public void setOrigin_lat(String origin_lat) {
		this.origin_lat = origin_lat;
	}
	public String getOrigin_lon() {
		return origin_lon;
	}
	public void setOrigin_lon(String origin_lon) {
		this.origin_lon = origin_lon;
	}
	public String getDestination_lat() {
		return destination_lat;
	}
	public void setDestination_lat(String destination_lat) {
		this.destination_lat = destination_lat;
	}
	public String getDestination_lon() {
		return destination_lon;
	}
	public void setDestination_lon(String destination_lon) {
		this.destination_lon = destination_lon;
	}

}
