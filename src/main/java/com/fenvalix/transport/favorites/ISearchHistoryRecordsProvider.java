/*
 * Supplies all search history records and receives notice of each created or updated record.
 */
package com.fenvalix.transport.favorites;

import java.util.List;

public interface ISearchHistoryRecordsProvider {
    List<SearchHistoryRecord> getAllSearchHistoryRecords();

    void newRecordCreated(SearchHistoryRecord record);

    void recordWasUpdated(SearchHistoryRecord record);
}
