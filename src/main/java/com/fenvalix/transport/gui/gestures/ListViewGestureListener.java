/*
 * Records the direction of the last horizontal fling together with a timestamp, for a caller to
 * poll later through consumeGesture instead of acting on the fling directly. It uses the same
 * pixel thresholds as the line-holder listener to decide what counts as a swipe.
 */
package com.fenvalix.transport.gui.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ListViewGestureListener extends GestureDetector.SimpleOnGestureListener {

	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	private Gesture lastGesture = Gesture.NONE;
	/**
	 * lastMillis starts at 0, so before any fling the elapsed time is large and consumeGesture
	 * returns NONE.
	 */
	private long lastMillis;
	
	/**
	 * The field is public and non-final, so callers can change how long a recorded swipe stays
	 * available.
	 */
	public long FORGET_TIMEOUT = 1000;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}
				// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				lastGesture = Gesture.SWIPE_LEFT;
				lastMillis = System.currentTimeMillis();
			} 
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				lastGesture = Gesture.SWIPE_RIGHT;
				lastMillis = System.currentTimeMillis();
			}
		} catch (Exception e) {
			// nothing
		}
		// Flings are only recorded, never reported as consumed, and exceptions are ignored.
		return false;
	}
	
	/**
	 * Returns last Gesture or None if forget timeout occurred. The returned field will be set to
	 * {@link Gesture}.NONE which will be returned by next invocation of consumeGesture() until
	 * the listener catches next Gesture.
	 * 
	 * @return Returns last gesture which has been consumed or None
	 */
	public Gesture consumeGesture() {
		Gesture result;
		// Example: a swipe at t=5000 polled at t=5600 is returned once and then cleared. Polled at
		// t=6200 it has expired, NONE is returned, and lastGesture is left set, but it stays
		// expired until the next fling refreshes lastMillis.
		if (System.currentTimeMillis() - lastMillis < FORGET_TIMEOUT) {
			result = lastGesture;
			lastGesture = Gesture.NONE;
		}
		else result = Gesture.NONE;
		return result;
	}
	
	public enum Gesture {
		NONE, SWIPE_RIGHT, SWIPE_LEFT 
	}

}
