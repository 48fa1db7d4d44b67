/*
 * Base for station lists; subclasses decide how the protected list is returned.
 */
package com.fenvalix.transport.domain;

import java.util.List;

public abstract class AbstractStations {

    protected List<Station> list;

    abstract public List<Station> getStations();
}
