// Stand-in for Baidu's search SDK transit route: walking and bus steps; its distance and duration
// are the sums of its steps'.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.List;

public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {

	/**
	 * Distance and duration are summed here from the steps, whereas Baidu's SDK takes them from
	 * the server's answer.
	 */
	TransitRouteLine(String title, RouteNode starting, RouteNode terminal, List<TransitStep> steps) {
		super(steps);
		this.title = title;
		this.starting = starting;
		this.terminal = terminal;
		for (TransitStep step : steps) {
			distance += step.distance;
			duration += step.duration;
		}
	}

	public static class TransitStep {

		public enum TransitRouteStepType {
			BUSLINE, SUBWAY, WAKLING
		}

		String instructions;
		TransitRouteStepType type;
		VehicleInfo vehicle;
		RouteNode entrance;
		RouteNode exit;
		int distance;
		int duration;

		public TransitStep() {
		}

		TransitStep(TransitRouteStepType type, String instructions, RouteNode entrance, RouteNode exit,
				int distance, int duration, VehicleInfo vehicle) {
			this.type = type;
			this.instructions = instructions;
			this.entrance = entrance;
			this.exit = exit;
			this.distance = distance;
			this.duration = duration;
			this.vehicle = vehicle;
		}

		public String getInstructions() {
			return instructions;
		}

		public TransitRouteStepType getStepType() {
			return type;
		}

		public VehicleInfo getVehicleInfo() {
			return vehicle;
		}

		public RouteNode getEntrace() {
			return entrance;
		}

		public RouteNode getExit() {
			return exit;
		}
	}
}
