/*
 * Lists at most a given number of lines, sorted by minutes to departure. Its static renderView
 * fills one line row and is also used by ConnectionUpdateListAdapter for its line rows. renderView
 * skips any sub-view the given layout does not contain.
 */
package com.fenvalix.transport.gui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvalix.transport.R;
import com.fenvalix.transport.Transport;
import com.fenvalix.transport.domain.ILine;
import com.fenvalix.transport.domain.Line;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LineListAdapter extends ArrayAdapter<Line> {

	private List<Line> lines;
	private int limit;
	private Transport context;

	/**
	 * The caller's list is sorted in place, ascending by minutes to departure, and then kept as
	 * the data, so the caller sees the new order.
	 */
	public LineListAdapter(Context context, int listItemId, final List<Line> lines, int limit) {
		super(context, listItemId);

		this.lines = lines;

        Collections.sort(lines, new Comparator<Line>() {

            @Override
            public int compare(Line section, Line section1) {

                return section.getMinutesToDeparture() < section1.getMinutesToDeparture() ? -1 : (section.getMinutesToDeparture() > section1.getMinutesToDeparture() ? 1 : 0);

            }
        });

		this.limit = limit;
		this.context = (Transport)context;
	}

	@Override
	public int getCount() {
		// Shows min(limit, size) rows, for example 5 of 10 lines with a limit of 5, and 0 rows for
		// an empty list.
		return lines.size() > 0 ? Math.min(limit, lines.size()) : lines.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// A convertView is reused without checking its layout, since this adapter inflates only
		// line_row.
		if (v == null) {
	        v = View.inflate(getContext(), R.layout.line_row, null);
		}
		final Line line = lines.get(position);
		renderView(v, line, context);
		return v;
	}
	
	public static void renderView(View v, ILine line, Transport context) {
		
		if (line != null) {
						
	        ImageView imageView = (ImageView) v.findViewById(R.id.icon);
	        
            if (imageView != null) {

	        	imageView.setClickable(false);

				// Type-specific icons are used only when the current city id equals "praha", and
				// other cities always get R.drawable.b. If the type matches none of the four, a
				// recycled view keeps its previous icon.
				if (context.getCurrentCity().getId().equals("praha")) {
					if(line.getType() == ILine.Type.U) {
						imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.u));
					}
					
					if(line.getType() == ILine.Type.T) {
						imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.t));
					}
					
					if(line.getType() == ILine.Type.B) {
						imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.b));
					}
	
					if(line.getType() == ILine.Type.V) {
						imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.v));
					}
				}
				else {
					imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.b));
				}
				
				
			}
	
			TextView lineView = (TextView)v.findViewById(R.id.line);
			if (lineView != null) {

				String lineString = line.getLine();

				// Names longer than 8 characters are cut to 8 followed by "..", for example
				// "123456789" becomes "12345678..".
				if (lineString.length() > 8) {
					lineString = lineString.substring(0,8)+"..";
				}

				lineView.setText(lineString);
				lineView.setClickable(false);
			}
	
			TextView directionView = (TextView)v.findViewById(R.id.direction);
			if (directionView != null) {

				// When the from name is empty, only the arrow and destination are shown.
				if (!line.getFrom().equals("")) {

	                directionView.setText(line.getFrom()+" \u2192 "+line.getTo());

                } else {
				
					directionView.setText("\u2192 "+line.getTo());
				}
				directionView.setClickable(false);
			}

			TextView minutesView = (TextView)v.findViewById(R.id.minutes);
			if (minutesView != null) {
				
				String minutesDeparture = line.getDepartureTimeString();
				String minutesArrival = line.getArrivalTimeString();
				
				// With no arrival time, the arrival part is left blank and a countdown suffix is
				// added when the minutes are above -3 and below 100. A line with an arrival time
				// gets no suffix.
				if (minutesArrival == null) {
				
					minutesArrival = "";

					if (line.getMinutesToDeparture() > -3 && line.getMinutesToDeparture() < 100) {
						minutesDeparture += "("+line.getMinutesToDeparture()+"m)";
					}
				}

				minutesView.setText(minutesDeparture+"\u2192"+minutesArrival);
				minutesView.setClickable(false);
			}
		}
	}
}
