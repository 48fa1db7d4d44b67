/*
 * Holds a station and a LineHolder captured at construction. When the command runs, it passes both
 * to the station adapter's addLineFromGui, like the other queued GUI commands.
 */
package com.fenvalix.transport.gui.task.command;

import com.fenvalix.transport.domain.LineHolder;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;

public class AddLineCommand extends AbstractGuiCommand {

	private Station station;
	
	private LineHolder lineHolder;
	
	private StationUptadeListAdapter stationList;
	
	public AddLineCommand(StationUptadeListAdapter stationList, Station station, LineHolder lineHolder) {
		super(stationList);
		this.stationList = stationList;
		this.station = station;
		this.lineHolder = lineHolder;		
	}
	
	@Override
	public void doRun() {
		stationList.addLineFromGui(station, lineHolder);
	}

}
