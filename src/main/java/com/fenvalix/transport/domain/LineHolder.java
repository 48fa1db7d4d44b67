/*
 * Pages through a caller's list of departures with a cursor, removing due entries from that same
 * list as they are reached.
 */
package com.fenvalix.transport.domain;

import java.util.List;

public class LineHolder {
	
	private List<Line> lines;
	private int pointer = -1;

	public LineHolder(List<Line> lines) {
		this.lines = lines;
		if (lines.size() > 0) {
			pointer = 0;
		}
	}
	
	public boolean hasLine() {
		return pointer > -1;
	}
	
	public int size() {
		return lines.size();
	}
	
	/**
	 * Stops at the first entry instead of wrapping, while moveRight wraps from the last entry back
	 * to 0.
	 */
	public void moveLeft() {
		pointer--;
		putPointerInRange();
	}

	public void moveRight() {
		pointer++;
		putPointerInRange();
	}
	
	private void putPointerInRange() {
		if (pointer >= lines.size()) {
			if (lines.size() > 0) {
				pointer = 0;
			} else {
				pointer = -1;
			}
		} 
		if (lines.size() > 0 && pointer < 0) {
			pointer = 0;
		}		
	}
	
	/**
	 * With pointer 0 on [a, b] and a due, a is removed, the recursive call resets pointer -1 to 0
	 * and returns b; an emptied list gives null.
	 */
	public Line getCurrentLine() {
		putPointerInRange();
		
		Line line = null;
		if (pointer == -1) {
			line = null;
		} else {
			line = lines.get(pointer);
			if (line.isDue()) {
				lines.remove(pointer);
				pointer--;
				line = getCurrentLine();
			}
		}
		return line;
	}	
	
	public String getPage() {
		return (pointer + 1) + "/" + lines.size() ;
	}
}
