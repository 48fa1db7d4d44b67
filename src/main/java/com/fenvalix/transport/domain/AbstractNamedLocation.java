/*
 * Adds a name to a location and bases equality and hashing on that name alone, ignoring
 * coordinates and subclass.
 */
package com.fenvalix.transport.domain;

/**
 * A location known by its name. Two named locations with the same name are equal, so a location
 * read back from the database, a placeholder and the stored station meet in maps and sets.
 */
public abstract class AbstractNamedLocation extends AbstractLocation {

	/**
	 * Part of equals and hashCode, so it must not change while the location sits in a hash-based
	 * map or set.
	 */
	protected String name;

	public AbstractNamedLocation() {
	}

	public AbstractNamedLocation(String name) {
		this.name = name;
	}

	public AbstractNamedLocation(String name, double lat, double lon) {
		this.name = name;
		setLat(lat);
		setLon(lon);
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof AbstractNamedLocation)) return false;
		String otherName = ((AbstractNamedLocation) obj).getName();
		// A null name equals only another null name, and hashCode returns 0 for it, which keeps
		// the two methods consistent.
		return name == null ? otherName == null : name.equals(otherName);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
