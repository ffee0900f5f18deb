// Stand-in for Baidu's search SDK route: its steps in order, its ends, total metres and seconds.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T> {

	protected String title;
	protected RouteNode starting;
	protected RouteNode terminal;
	protected int distance;
	protected int duration;
	private List<T> steps;

	protected RouteLine(List<T> steps) {
		this.steps = steps;
	}

	public List<T> getAllStep() {
		return steps;
	}

	public void setSteps(List<T> steps) {
		this.steps = steps;
	}

	public String getTitle() {
		return title;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	/** Metres. */
	public int getDistance() {
		return distance;
	}

	/** Seconds. */
	public int getDuration() {
		return duration;
	}
}
