package com.fenvalix.transport.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.fenvalix.transport.domain.MarkedLocation;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.domain.TemporaryLocation;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HistoryRulesTest {

    private static Date at(String time) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
        return format.parse(time);
    }

    private static Station station(String name, double lat, double lon) {
        Station station = new Station(name);
        station.setLat(lat);
        station.setLon(lon);
        return station;
    }

    /** Keeps records in memory and notes which one the service reported as updated. */
    private static class Records implements ISearchHistoryRecordsProvider {
        final List<SearchHistoryRecord> all = new ArrayList<>();
        SearchHistoryRecord updated;

        public List<SearchHistoryRecord> getAllSearchHistoryRecords() {
            return all;
        }

        public void newRecordCreated(SearchHistoryRecord record) {
            all.add(record);
        }

        public void recordWasUpdated(SearchHistoryRecord record) {
            updated = record;
        }
    }

    @Test
    public void bestMatchingRecordOfTheSameDayKindIsUpdatedAfterADay() throws Exception {
        Station muzeum = station("Muzeum", 50.0790, 14.4306);
        Station florenc = station("Florenc", 50.0907, 14.4393);
        Station andel = station("Anděl", 50.0706, 14.4035);
        Records records = new Records();
        LocationSuggestionService service = new LocationSuggestionService(records);
        // Saturday 8:00: a weekend record; a workday search does not match it.
        service.addSearchHistoryRecord(null, at("2026-12-12 08:00"), at("2026-12-12 08:00"), muzeum, florenc);
        service.addSearchHistoryRecord(null, at("2026-12-14 08:00"), at("2026-12-14 08:00"), muzeum, florenc);
        service.addSearchHistoryRecord(null, at("2026-12-14 08:00"), at("2026-12-14 08:00"), muzeum, andel);
        assertEquals(3, records.all.size());

        // Within a day nothing changes; a week later the matching workday record is updated.
        service.addSearchHistoryRecord(null, at("2026-12-14 12:00"), at("2026-12-14 09:00"), muzeum, florenc);
        assertEquals(null, records.updated);
        service.addSearchHistoryRecord(null, at("2026-12-21 08:30"), at("2026-12-21 09:00"), muzeum, florenc);
        assertSame(records.all.get(1), records.updated);
        assertEquals(2, records.updated.getCountUsed());
        assertEquals(8 * 3600 + 1800, records.updated.getTimeOfDate());
        assertEquals(3, records.all.size());
    }

    @Test
    public void timeRulesWrapAroundMidnightAndOldUseWeighsLess() throws Exception {
        assertEquals(0, TimeUtil.calculateNewWeightedTime(23 * 3600, 1, 3600));
        assertEquals(23 * 3600 + 1800, TimeUtil.calculateNewWeightedTime(23 * 3600, 3, 3600));
        assertEquals(8 * 3600 + 900, TimeUtil.calculateNewWeightedTime(8 * 3600, 3, 9 * 3600));

        TimeComparator times = new TimeComparator();
        assertEquals(1800.0 / 5400, times.getTimeSimilarity(23 * 3600 + 1800, 1800, 5400), 1e-9);
        assertEquals(0.0, times.getTimeSimilarity(20 * 3600, 2 * 3600), 1e-9);

        Date now = at("2026-12-16 12:00");
        assertEquals(1.0, TimeUtil.getLastUpdatedEfficiencyFactor(now, at("2026-12-08 12:00")), 1e-9);
        assertEquals(1.0 / 3, TimeUtil.getLastUpdatedEfficiencyFactor(now, at("2026-12-06 12:00")), 1e-9);
    }

    @Test
    public void locationSimilarityDependsOnTheKindsCompared() {
        LocationComparator comparator = new LocationComparator();
        MarkedLocation home = new MarkedLocation("Home", 50.0790, 14.4306);
        TemporaryLocation near = new TemporaryLocation(50.0799, 14.4306);
        Station muzeum = station("Muzeum", 50.0790, 14.4306);
        assertEquals(1.0, comparator.getLocationSimilarity(home, new MarkedLocation("Home", 49, 16)), 1e-9);
        assertEquals(0.0, comparator.getLocationSimilarity(muzeum, home), 1e-9);
        assertEquals(0.0, comparator.getLocationSimilarity(home, near), 1e-9);
        assertEquals((250 - near.getDistance(home)) / 250, comparator.getLocationSimilarity(near, home), 1e-9);
        assertEquals(0.0, comparator.getLocationSimilarity(station("Anděl", 50.0706, 14.4035), muzeum), 1e-9);
    }
}
