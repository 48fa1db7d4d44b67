/*
 * Named location whose name and coordinates are held by the superclass, plus three text keys fixed
 * at construction: an id that CityProvider indexes by, an alias and sh.
 */
package com.fenvalix.transport.domain;

public class City extends AbstractNamedLocation {

    private String id;
    private String alias;
    private String sh;

    public City(String name, String id, String alias, String sh, double lat, double lon) {
        super(name, lat, lon);
        this.id = id;
        this.alias = alias;
        this.sh = sh;
    }

    public String getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public String getSh() {
        return sh;
    }
}
