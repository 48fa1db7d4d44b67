/*
 * Posts its Runnable to the constructing thread's Handler every interval milliseconds, calling
 * ThreadService.suspendIfRequired before each sleep.
 */
package com.fenvalix.transport.gui.task;

import android.os.Handler;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.service.thread.ThreadService;

public class GuiTimeoutUpdater implements Runnable {

	private Handler handler = new Handler();
	
	private Runnable runnable;
	
	private long interval;
	
	public GuiTimeoutUpdater(Runnable runnable, long interval) {
		this.runnable = runnable;
		this.interval = interval;
	}
	
	public void run() {
		while(true) {
			try {
				ThreadService.getInstance().suspendIfRequired();
				Thread.sleep(interval);
				handler.post(runnable);
			} catch (Exception e) {
				Logger.logSevere(e);
			}
		}
	}
	
}
