/*
 * A LinearLayout that passes every touch event to a supplied GestureDetector as well as handling
 * it normally, so flings on the layout reach that detector's listener.
 */
package com.fenvalix.transport.gui.gestures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class GestureLinearLayout extends LinearLayout {

	private GestureDetector gestureDetector;

	public GestureLinearLayout(Context context, GestureDetector gestureDetector) {
		super(context);
		this.gestureDetector = gestureDetector;
	}

	public GestureLinearLayout(Context context, AttributeSet attrs, GestureDetector gestureDetector) {
		super(context, attrs);
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// The detector always sees the event first. The event counts as handled if either the
		// detector or the normal LinearLayout handling consumed it.
		boolean handled = gestureDetector.onTouchEvent(motionEvent);
		return super.onTouchEvent(motionEvent) || handled;
	}

}
