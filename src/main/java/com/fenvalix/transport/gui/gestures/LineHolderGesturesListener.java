/*
 * Turns horizontal flings into moves on a LineHolder, then asks the list adapter to update so the
 * new position is shown.
 */
package com.fenvalix.transport.gui.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.fenvalix.transport.domain.LineHolder;
import com.fenvalix.transport.gui.list.IUpdateListAdapter;

public class LineHolderGesturesListener extends GestureDetector.SimpleOnGestureListener {

	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private LineHolder lineHolder;
	private IUpdateListAdapter updateListAdapter;

	public LineHolderGesturesListener(LineHolder lineHolder, IUpdateListAdapter updateListAdapter) {
		this.lineHolder = lineHolder;
		this.updateListAdapter = updateListAdapter;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// The thresholds are raw pixel values. A fling is rejected if it drifts more than 250
			// vertically, and a swipe needs more than 50 of horizontal travel and a horizontal
			// speed above 200. For example, going from x=300 to x=200 at velocityX=-900 counts as
			// right to left and calls moveLeft.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}
				// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				lineHolder.moveLeft();
				updateListAdapter.update();
			} 
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				lineHolder.moveRight();
				updateListAdapter.update();
			}
		} catch (Exception e) {
			// nothing
		}
		// Any exception from the move or the update is swallowed, and false is always returned, so
		// the fling is never reported as consumed.
		return false;
	}

}
