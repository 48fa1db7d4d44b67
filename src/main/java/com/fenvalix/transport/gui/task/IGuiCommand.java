/*
 * Marker type for the Runnables that GuiCommandUpdater posts to its Handler thread.
 */
package com.fenvalix.transport.gui.task;

public interface IGuiCommand extends Runnable {
	
}
