/*
 * Station identified by name, carrying a starred flag that callers can set or toggle, and an index
 * key derived from the first letters of its name.
 */
package com.fenvalix.transport.domain;

public class Station extends AbstractNamedLocation {

    private boolean starred = false;
	
	public Station() {
	}
	
	public Station(String name, boolean starred) {
		super();
		this.name = name;
		this.starred = starred;
	}
	
	public Station(String name) {
		super();
		this.name = name;
	}
	
	/**
	 * Returns "CH" for names starting with ch in any case, otherwise the uppercased first
	 * character with the listed accented capitals folded to plain letters, so "úsek" gives "U"; a
	 * null name gives an empty key.
	 */
	public String getKey() {
		String key = "";
		if (name == null) {
			key = "";
		} else if (name.length() > 1 && name.substring(0, 2).toUpperCase().equals("CH")) {
			key = "CH";
		} else {
			key = name.substring(0,1).toUpperCase();
			if (key.equals("Ď")) {
				key = "D";
			} else if (key.equals("Ň")) {
				key = "N";
			} else if (key.equals("Ť")) {
				key = "T";
			} else if (key.equals("Á")) {
				key = "A";
			} else if (key.equals("É")) {
				key = "E";
			} else if (key.equals("Í")) {
				key = "I";
			} else if (key.equals("Ó")) {
				key = "O";
			} else if (key.equals("Ú")) {
				key = "U";
			}
		}
		return key;
	}
	
	public String toString() {
		return name;
	}

	public boolean isStarred() {
		return starred;
	}

	public void invertStarred() {
		starred = !starred;
	}

	public void setStarred(boolean starred) {
		this.starred = starred;
	}
}
