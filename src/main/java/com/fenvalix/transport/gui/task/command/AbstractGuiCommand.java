/*
 * Base for adapter-bound GUI commands: run() simply calls doRun(), the hook in which each subclass
 * does its adapter work.
 */
package com.fenvalix.transport.gui.task.command;

import android.widget.BaseAdapter;

import com.fenvalix.transport.gui.task.IGuiCommand;

public abstract class AbstractGuiCommand implements IGuiCommand {

	private BaseAdapter adapter;
	
	public AbstractGuiCommand(BaseAdapter adapter) {
		this.adapter = adapter;
	}
	
	public void run() {
		doRun();
	}
	
	public abstract void doRun();

}
