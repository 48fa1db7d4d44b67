/*
 * Moves queued GUI commands onto the thread that owns its Handler and follows each batch with an
 * adapter refresh. Callers on any thread add commands to an unbounded queue. The run loop drains
 * the queue, posting each command, or waits up to 20 seconds for one when it was empty. It then
 * posts a RefreshCommand and sleeps 2 seconds. The Handler binds to the Looper of the constructing
 * thread, so this object should be built on the UI thread.
 */
package com.fenvalix.transport.gui.task;

import android.os.Handler;
import android.widget.BaseAdapter;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.gui.task.command.RefreshCommand;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class GuiCommandUpdater implements Runnable {

	private Handler handler = new Handler();
	
	private BaseAdapter listAdapter;
	
	private int minRefreshDelay = 2000;
	
	private long lastRefresh = 0;
	
	private BlockingQueue<IGuiCommand> commands = new LinkedBlockingQueue<IGuiCommand>();
	
	private RefreshCommand refreshCommand;
	
	public GuiCommandUpdater(BaseAdapter listAdapter) {
		this.listAdapter = listAdapter;
		this.refreshCommand = new RefreshCommand(listAdapter);
	}
		
	public void addCommand(IGuiCommand command) { 
		try {
			Logger.logDebug("!!!! Put Command");
			this.commands.put(command);
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the command is not queued.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		while (true) {
			try {
				IGuiCommand command = commands.poll();
				int count = 0;
				while (command != null) {
					handler.post(command);
					command = commands.poll();
					count++;
				}
				if (count == 0) {
					command = commands.poll(20000, TimeUnit.MILLISECONDS);
					
					while (command != null) {
						handler.post(command);
						command = commands.poll();
					}
				}
				// now we refresh
				Logger.logDebug("!!!! Sending refresh ");
				handler.post(refreshCommand);
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				// An interrupt during the wait or the sleep ends the loop.
				break;
			}
		}	
	}	

}
