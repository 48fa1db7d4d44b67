/*
 * Returns the station list sorted by name in Czech order.
 */
package com.fenvalix.transport.domain;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class AlphaStations extends AbstractStations {


    @Override
    public List<Station> getStations() {
        // Sorts the shared list in place on every call, so callers holding the list see the new
        // order; a new Czech-locale Collator is fetched for each comparison.
        Collections.sort(list, new Comparator<Station>() {
            public int compare(Station s1, Station s2) {
                Collator c = Collator.getInstance(new Locale("cs"));

                return c.compare(s1.getName(), s2.getName());
            }

        });
        return list;
    }
}
