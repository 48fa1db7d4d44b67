/*
 * Hands sorted from and to starred-location lists, captured at construction, to the station
 * adapter's setSortedStationStarredFromGui when run.
 */
package com.fenvalix.transport.gui.task.command;

import com.fenvalix.transport.domain.AbstractNamedLocation;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;

import java.util.List;

public class SetSortedStarredStationsCommand extends AbstractGuiCommand {

	private List<AbstractNamedLocation> sortedToStarredStations;

	private List<AbstractNamedLocation> sortedFromStarredStations;
	
	private StationUptadeListAdapter stationList;
	
	/**
	 * The from-list comes first here, and doRun passes the lists to the adapter in the same from,
	 * to order.
	 */
	public SetSortedStarredStationsCommand(StationUptadeListAdapter stationList, List<AbstractNamedLocation> sortedFromStarredStations, List<AbstractNamedLocation> sortedToStarredStations) {
		super(stationList);
		this.stationList = stationList;
		this.sortedToStarredStations = sortedToStarredStations;
		this.sortedFromStarredStations = sortedFromStarredStations;
	}
	
	@Override
	public void doRun() {
		stationList.setSortedStationStarredFromGui(sortedFromStarredStations, sortedToStarredStations);
	}
	
	

}
