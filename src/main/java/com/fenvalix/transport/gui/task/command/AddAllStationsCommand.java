package com.fenvalix.transport.gui.task.command;

import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;

import java.util.List;

public class AddAllStationsCommand extends AbstractGuiCommand {

	private List<Station> stations;
	
	private StationUptadeListAdapter stationList;
	
	public AddAllStationsCommand(StationUptadeListAdapter stationList, List<Station> stations) {
		super(stationList);
		this.stationList = stationList;
		this.stations = stations;
	}
	
	@Override
	public void doRun() {
		for (Station station : this.stations) {
			// Only the first occurrence of a key is indexed, so duplicates keep the earliest
			// position: the station's index in the all list, read before the increment below.
			if (stationList.getIndexKeys().get(station.getKey()) == null) {
				this.stationList.getIndexKeys().put(station.getKey(), this.stationList.getIndexPosition());
			}
			this.stationList.increaseIndexPosition();
			this.stationList.getStationsAll().add(station);	
		}
		// Listeners are notified once per batch, not per station.
		this.stationList.stationsUpdated();
	}

}
