/*
 * Batches list redraws. update() only sets a flag, and a background GuiTimeoutUpdater posts
 * Updater every updateTimeout milliseconds to the constructing thread's Handler. Updater calls
 * notifyDataSetChanged when the flag is set or the forced-refresh counter passes its limit.
 */
package com.fenvalix.transport.gui.task;

import android.widget.BaseAdapter;

import com.fenvalix.transport.gui.list.IUpdateListAdapter;

public class GuiTimeoutListUpdater implements IUpdateListAdapter {
	
	private int updateTimeout = 5000;
	
	// period after which a refresh is forced
	private int forcedUpdateTimeout = 5 * 6 * 1000;
	
	private int forceRefreshCounter = 0;
		
	private boolean updateRequired = false;
	
	protected final BaseAdapter listAdapter;
	
	public GuiTimeoutListUpdater(int updateTimeout, int forcedUpdateTimeout, BaseAdapter listAdapter) {
		this.updateTimeout = updateTimeout;
		this.forcedUpdateTimeout = forcedUpdateTimeout;
		this.listAdapter = listAdapter;
		GuiTimeoutUpdater guiUpdater = new GuiTimeoutUpdater(new Updater(), updateTimeout);
		Thread t = new Thread(guiUpdater);
		t.start();
	}
	
	@Override
	public void update() {
		this.updateRequired = true;
	}

	/**
	 * Subclasses can return true to count quiet ticks toward a forced refresh; with false the
	 * counter is reset on each quiet tick.
	 */
	public boolean isForcedRefreshNeeded() {
		return false;
	}
	
	public boolean isUpdateRequired() {
		return updateRequired;
	}

	public void setUpdateRequired(boolean updateRequired) {
		this.updateRequired = updateRequired;
	}

	private class Updater implements Runnable {

		@Override
		public void run() {
			// With 5000 and 30000 the limit is 6, so a forced refresh fires on the seventh counted
			// tick.
			if (forceRefreshCounter > forcedUpdateTimeout / updateTimeout
					|| updateRequired) {
				forceRefreshCounter = 0;
				updateRequired = false;				
				listAdapter.notifyDataSetChanged();
			} else {
				if (isForcedRefreshNeeded()) {
					forceRefreshCounter++;
				} else {
					forceRefreshCounter = 0;
				}
			}
		}
	}
}
