/*
 * Passes a list of starred locations, fixed at construction, to the station adapter's
 * setStationStarredFromGui when run.
 */
package com.fenvalix.transport.gui.task.command;

import com.fenvalix.transport.domain.AbstractNamedLocation;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;

import java.util.List;

public class AddStarredStationsCommand extends AbstractGuiCommand {

	private List<AbstractNamedLocation> stations;
	
	private StationUptadeListAdapter stationList;
	
	public AddStarredStationsCommand(StationUptadeListAdapter stationList, List<AbstractNamedLocation> stations) {
		super(stationList);
		this.stationList = stationList;
		this.stations = stations;
	}
	
	@Override
	public void doRun() {
		stationList.setStationStarredFromGui(stations);
	}

	/**
	 * Logging text naming the first location, or NULL when the list is empty.
	 */
	public String toString() {
		return "ADD STARRED COMMAND " + (stations.size() > 0 ? stations.get(0) : "NULL");
	}

}
