/*
 * Station list returned as stored, without the sorting that AlphaStations applies.
 */
package com.fenvalix.transport.domain;

import java.util.List;

public class FavouriteStations extends AbstractStations {


    @Override
    public List<Station> getStations() {
        return list;
    }
}
