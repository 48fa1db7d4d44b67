/*
 * Wraps a Runnable so that running it from any thread posts the work to the Handler of the thread
 * that built the wrapper.
 */
package com.fenvalix.transport.gui.task;

import android.os.Handler;

public class GuiTask implements Runnable {

	private Handler handler = new Handler();
	
	private Runnable runnable;
	
	public GuiTask(Runnable runnable) {
		this.runnable = runnable;
	}
	
	public void run() {
		handler.post(runnable);
	}	
}
