/*
 * Carries a list of nearby stations, captured at construction, and hands it to the station
 * adapter's setStationAroundFromGui when run.
 */
package com.fenvalix.transport.gui.task.command;

import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;

import java.util.List;

public class AddAroundStationsCommand extends AbstractGuiCommand {

	private List<Station> stations;
	
	private StationUptadeListAdapter stationList;
	
	public AddAroundStationsCommand(StationUptadeListAdapter stationList, List<Station> stations) {
		super(stationList);
		this.stationList = stationList;
		this.stations = stations;
	}
	
	@Override
	public void doRun() {
		stationList.setStationAroundFromGui(stations);
	}
	
	
	/**
	 * Logging text with the first station, or NULL when the list is empty.
	 */
	public String toString() {
		return "ADD AROUND COMMAND " + (stations.size() > 0 ? stations.get(0) : "NULL");
	}


}
