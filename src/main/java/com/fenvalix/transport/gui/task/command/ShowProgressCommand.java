/*
 * Updates the activity's progress bar from a rate. Below 1 the bar stays visible and shows the
 * rate as a percentage. At 1 or more the bar is hidden and showAd is called.
 */
package com.fenvalix.transport.gui.task.command;

import android.view.View;
import android.widget.ProgressBar;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.Transport;
import com.fenvalix.transport.gui.task.IGuiCommand;

public class ShowProgressCommand implements IGuiCommand {

	private float rate;
	
	private Transport context;
	
	public ShowProgressCommand(Transport context, float rate) {
		this.context = context;
		this.rate = rate;
	}
	
	@Override
	public void run() {
		ProgressBar bar = this.context.getProgressBar();
		Logger.logDebug(" PROGRESS " + bar + " " + rate);
		if (rate < 1) {
			bar.setVisibility(View.VISIBLE);
			// Zero shows an indeterminate bar; other values below 1 show a percentage, e.g. 0.375
			// rounds to 38.
			if (rate == 0) {
				bar.setIndeterminate(true);
			} else {
				bar.setIndeterminate(false);
			}
			// Progress is on a 0 to 100 scale, and the maximum is set only when it differs.
			if (bar.getMax() != 100) {
				bar.setMax(100);
			}
			bar.setProgress(Math.round(rate*100));
		} else {
			// The final value is set before the bar is hidden.
			bar.setProgress(Math.round(rate*100));
            bar.setVisibility(View.GONE);
			context.showAd();			
		}
	}

}
