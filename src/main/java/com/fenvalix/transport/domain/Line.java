package com.fenvalix.transport.domain;

import com.fenvalix.common.logging.Logger;

import java.util.Calendar;
import java.util.Date;

/**
 * Line with hhmm departure and arrival times as integers, -1 when a time is null.
 */
public class Line implements ILine {
	private int departure = -1;
	private int arrival = -1;

    private String from;
	private String to;

	private String departureTimeString;
	private String arrivalTimeString;
	
	private String line;
	
	private String znc;

	/**
	 * @param from
	 * @param to
	 * @param departure - format hh:mm
	 * @param arrival - format hh:mm
	 * @param line
	 */
	public Line(String from, String to, String departure, String arrival,
			String line) {
		this.from = from;
		this.to = to;
		
		this.departureTimeString = departure;
		this.arrivalTimeString = arrival;
		
		this.line = line;
		
		// Colons are stripped, so "07:45" becomes 745 and "23:50" becomes 2350.
		if (departure != null) {
			this.departure = Integer.parseInt(departure.replaceAll("\\:", ""));
		}
		if (arrival != null) {
			this.arrival = Integer.parseInt(arrival.replaceAll("\\:", ""));
		}
		// arrival after midnight
		if (this.arrival < this.departure) {
			// An arrival below departure counts as next day, e.g. departure 2350 and arrival 0015
			// give arrival 2415, so arrival is never below departure.
			this.arrival += 2400;
		}
	}
	
	/**
	 * @return the from
	 */
	public String getFrom() {
		return from;
	}

	/**
	 * @return the to
	 */
	public String getTo() {
		return to;
	}		
	
	public String getZnc() {
		return znc;
	}
	
	public void setZnc(String znc) {
		this.znc = znc;
	}

	/**
	 * @return the departure
	 */
	public int getDeparture() {
		return departure;
	}

	/**
	 * @return the arrival
	 */
	public int getArrival() {
		return arrival;
	}
	
	/**
	 * @return the departureTimeString
	 */
	public String getDepartureTimeString() {
		return departureTimeString;
	}

	/**
	 * @return the arrivalTimeString
	 */
	public String getArrivalTimeString() {
		return arrivalTimeString;
	}

	/**
	 * @return the line
	 */
	public String getLine() {
		return line;
	}	
	
	/**
	 * @return the type
	 */
	public Type getType() {
		// A, B and C map to U, an "Os " prefix to V, and a number below 100 (after dropping a
		// leading X) to T. Anything else stays B, including names that do not parse, which are
		// only logged.
		Type type = Type.B;
		String n = line;
		if ("A".equals(n) || "B".equals(n) || "C".equals(n)) {
			type = Type.U;
		} else {
			if (n.startsWith("X")) {
				n = n.substring(1);
			}
			if (line.startsWith("Os ")) {
				type = Type.V;
			} else {
			
				int lineNumber = 0;
				try {
					lineNumber = Integer.parseInt(n);
					if (lineNumber < 100) {
						type = Type.T;					
					}				
				} catch (Exception e) {
					Logger.logSevere(e);				
				}		
			}
			
		}		
		return type;
	}
	
	@Override
	public int getMinutesToDeparture() {
		
		// Compares hours and minutes of the current local day, e.g. departure 14:05 at 13:50 gives
		// 15; times already past give negatives. A difference of half a day or more crosses
		// midnight, so 00:05 at 23:55 gives 10 and 23:55 at 00:05 gives -10.
		Date dt = new Date();
		Calendar c = Calendar.getInstance(); 
		c.setTime(dt); 

		int currentHours = c.get(Calendar.HOUR_OF_DAY);
		int currentMinutes = c.get(Calendar.MINUTE);
		
		String[] ds = departureTimeString.split(":");
		
		int lineTimeHours = Integer.parseInt(ds[0]);
		int lineTimeMinutes = Integer.parseInt(ds[1]);
		
		int minutesToLine = (lineTimeHours - currentHours) * 60 + (lineTimeMinutes - currentMinutes);
		minutesToLine = (minutesToLine + 36 * 60) % (24 * 60) - 12 * 60;
				
		return minutesToLine;
	}

	@Override
	public int getMinutesToArrival() {
		Date dt = new Date();
		Calendar c = Calendar.getInstance(); 
		c.setTime(dt); 

		int currentHours = c.get(Calendar.HOUR_OF_DAY);
		int currentMinutes = c.get(Calendar.MINUTE);
		
		String[] ds = arrivalTimeString.split(":");
		
		int lineTimeHours = Integer.parseInt(ds[0]);
		int lineTimeMinutes = Integer.parseInt(ds[1]);
		
		int minutesToLine = (lineTimeHours - currentHours) * 60 + (lineTimeMinutes - currentMinutes);
		minutesToLine = (minutesToLine + 36 * 60) % (24 * 60) - 12 * 60;
				
		return minutesToLine;
	}	
	
	@Override
	public boolean isDue() {
		// Due once departure is more than two minutes past, i.e. at -3 minutes or less.
		return getMinutesToDeparture() < -2;
	}	
	
	/**
	 * @return String reprezentation
	 */
	public String toString() {
		return departureTimeString + " " + from + " " + line + " " + to;
	}
	
	@Override
	public int hashCode() {
		// Equality and hash both use toString, so arrival and znc take no part.
		return toString().hashCode();
	}
	@Override
	public boolean equals(Object obj) {
		if (obj.getClass() != Line.class) {
			return false;
		} else {
			return obj.toString().equals(toString());
		}
	}
}
