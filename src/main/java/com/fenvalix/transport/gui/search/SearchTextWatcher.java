/*
 * Drives incremental station search as the user types. Each text change asks the station adapter
 * for the position of a station matching the text, starting at the last match. It then scrolls the
 * from or to list to that row and selects it in the adapter. The previous text is kept so that
 * deleting characters restarts the search at position 0. The watcher registers itself with the
 * adapter, so a station update during an active search reruns the current text.
 */
package com.fenvalix.transport.gui.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.Transport;
import com.fenvalix.transport.gui.list.StationUptadeListAdapter;
import com.fenvalix.transport.gui.list.update.IStationsUpdateListener;

public class SearchTextWatcher implements TextWatcher, IStationsUpdateListener {

	private StationUptadeListAdapter stationListAdapter;

	private EditText input;

	/**
	 * Start index for the next adapter lookup, replaced by the match found; a negative result
	 * selects nothing.
	 */
	private int lastPosition = 0;

	private String lastInput = "";

	private String lastText = "";
	
	private Transport context;

	public SearchTextWatcher(Transport context, StationUptadeListAdapter stationListAdapter, EditText input) {
		this.stationListAdapter = stationListAdapter;
		this.input = input;
		this.context = context;
		stationListAdapter.registerStationUpdateListener(this);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		try {
			Logger.logDebug("SEARCH " + s + " LAST POS " + lastPosition);
		
			String text = input.getText().toString();
			if (lastText.length() > text.length()) {
				// text got shorter, search again from the start
				lastPosition = 0;
			}
			
			if (text == null || text.equals("")) {				
				return;
			}
			
			// text length of 1
			if (text.length() == 1) {
				// A lone character always searches from the start, even if the previous search had
				// moved further down.
				lastPosition = 0;
			}
													
			if (text == null || text.length() == 0) {				
				return;
			}						
			
			// Continues from the earlier match rather than index 0 unless one of the resets above
			// applied.
			lastPosition = stationListAdapter.getPositionByStationName(text,
					lastPosition);
			
			lastInput = text;
			
			if (lastPosition >= 0) {
				// The row is taken when the runnable is posted, so a later change cannot move it.
				// Adding getAroundStarredSize() turns the match into a list row.
				final int row = lastPosition + stationListAdapter.getAroundStarredSize();
				if (stationListAdapter.isModeFrom()) {
					Logger.logDebug("set selection FROM " + lastPosition + stationListAdapter.getAroundStarredSize());
					context.getFromList().post(new Runnable(){
						public void run() {
							context.getFromList().setSelection(row);
						}
					});
				} else {
					Logger.logDebug("set selection TO " + lastPosition + stationListAdapter.getAroundStarredSize());
					context.getToList().post(new Runnable(){
						public void run() {
							context.getToList().setSelection(row);
						}
					});
					
				}

				// The adapter gets the same offset row as the ListView.
				stationListAdapter.selectStationByPosition(row);
			} 
		} catch (Exception e) {
			Logger.logSevere(e);
		} finally {
			// Runs on early returns and exceptions too, so the next call compares against this
			// text.
			lastText = input.getText().toString();
		}
	}

	public void setLastPosition(int lastPosition) {
		this.lastPosition = lastPosition;
	}

	public void setLastInput(String lastInput) {
		this.lastInput = lastInput;
	}

	@Override
	public void stationsUpdated() {
		if (context.isSearchActive()) {
			// Reruns the search from index 0; -1 fills the start, before and count arguments,
			// which onTextChanged does not read.
			lastPosition = 0;
			onTextChanged(this.input.getText(), -1, -1, -1);
		}		
	}
	
	public void reset() {
		lastPosition = 0;
		this.input.setText("");
		this.input.requestFocus();
	}
}
