/*
 * Declares one update method for list adapters to implement.
 */
package com.fenvalix.transport.gui.list;

public interface IUpdateListAdapter {

	void update();
	
}
