/*
 * Calls notifyDataSetChanged on its adapter; GuiCommandUpdater posts one after each batch of
 * commands or each empty wait.
 */
package com.fenvalix.transport.gui.task.command;

import android.widget.BaseAdapter;

public class RefreshCommand extends AbstractGuiCommand {

	private BaseAdapter adapter;
	
	public RefreshCommand(BaseAdapter adapter) {
		super(adapter);
		this.adapter = adapter;
	}
	
	@Override
	public void doRun() {
		adapter.notifyDataSetChanged();
	}

}
