/*
 * Applies a location as the station adapter's selection for the given Mode, passing false as the
 * third setSelection argument. The location and mode are captured when the command is built, not
 * when it runs.
 */
package com.fenvalix.transport.gui.task.command;

import com.fenvalix.transport.domain.AbstractNamedLocation;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;

public class SetSelectionCommand extends AbstractGuiCommand {

	private AbstractNamedLocation selection;
	
	private StationUptadeListAdapter.Mode mode;
	
	private StationUptadeListAdapter listAdapter;	
	
	public SetSelectionCommand(StationUptadeListAdapter listAdapter, AbstractNamedLocation selection, StationUptadeListAdapter.Mode mode) {
		super(listAdapter);
		this.listAdapter = listAdapter;
		this.selection = selection;
		this.mode = mode;
	}
	
	@Override
	public void doRun() {
		this.listAdapter.setSelection(selection, mode, false);
	}


}
