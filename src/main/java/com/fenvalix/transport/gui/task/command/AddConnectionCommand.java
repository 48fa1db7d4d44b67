/*
 * Adds a connection to the connection adapter and re-sorts the list by arrival, counted from the
 * given moment. It then recalculates the item table and marks the adapter updated.
 */
package com.fenvalix.transport.gui.task.command;

import com.fenvalix.transport.domain.Connection;
import com.fenvalix.transport.gui.list.ConnectionUpdateListAdapter;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class AddConnectionCommand extends AbstractGuiCommand {

	private Connection connection;
	
	private int now;
	
	private ConnectionUpdateListAdapter listAdapter;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
	
	public AddConnectionCommand(ConnectionUpdateListAdapter listAdapter, Connection connection, Date now) {
		super(listAdapter);
		this.listAdapter = listAdapter;
		this.connection = connection;		
		// The current time as an HHmm integer, e.g. 14:05 becomes 1405.
		this.now = Integer.parseInt(dateFormat.format(now).replaceAll("\\:", ""));
	}
	
	@Override
	public void doRun() {
		listAdapter.addConnectionFromGui(connection);
		Collections.sort(listAdapter.getConnections(), new Comparator<Connection>() {
			public int compare(Connection left, Connection right) {
				int departureFirst = left.getArrival();
				// Arrivals earlier than now move to the next day: with now at 2300, 0015 becomes
				// 2415 and sorts after 2330.
				if (departureFirst < now) {
					departureFirst += 2400;
				}
				int departureSecond = right.getArrival();
				if (departureSecond < now) {
					departureSecond += 2400;
				}
				return departureFirst > departureSecond ? 1 : departureFirst < departureSecond ? -1 : 0;
			}});
		
		// Runs after the sort, so the table is built from the new order.
		this.listAdapter.calculateItemTable();
		this.listAdapter.setUpdated();
	}

}
