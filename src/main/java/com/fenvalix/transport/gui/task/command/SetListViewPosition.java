/*
 * Scrolls a ListView to a row fixed at construction, calling setSelection when the command runs on
 * the Handler thread.
 */
package com.fenvalix.transport.gui.task.command;

import android.widget.ListView;

import com.fenvalix.transport.gui.task.IGuiCommand;

public class SetListViewPosition implements IGuiCommand {

	private ListView listView;
	
	private int position = 0;

	public SetListViewPosition(ListView listView, int position) {
		this.listView = listView;
		this.position = position;
	}
	
	@Override
	public void run() {
		this.listView.setSelection(this.position);
	}

}
