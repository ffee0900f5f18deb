package com.dradelio.nextbus.line;

/**
 * One row of the all-lines list: a line's name and where it goes.
 */
public class SortModel {

	/**
	 * Both fields stay null until their setters run; nothing here checks them.
	 */
	private String name;
	private String destination;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}
}
