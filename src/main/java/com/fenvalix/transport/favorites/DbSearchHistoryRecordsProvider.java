/*
 * Keeps search history records in the database and in a memory list that a background task fills
 * once at construction. Until that load finishes, readers get a new empty list; afterwards they
 * get the loaded list itself, which newRecordCreated appends to, so callers see later additions
 * and do not hold a copy. LOAD_LOCK guards the list reference and the database writes.
 */
package com.fenvalix.transport.favorites;

import android.database.Cursor;

import com.fenvalix.transport.service.thread.ThreadService;
import com.fenvalix.transport.storage.TransportDbAdapter;

import java.util.LinkedList;
import java.util.List;

public class DbSearchHistoryRecordsProvider implements ISearchHistoryRecordsProvider {

    private final Object LOAD_LOCK = new Object();

    private List<SearchHistoryRecord> records = null;

    private final TransportDbAdapter transportDbAdapter;

    public DbSearchHistoryRecordsProvider(TransportDbAdapter transportDbAdapter) {
        this.transportDbAdapter = transportDbAdapter;
        loadDataInBackground();
    }

    private void loadDataInBackground() {
        ThreadService.getInstance().scheduleForExecution(new Runnable() {
            @Override
            public void run() {

                final List<SearchHistoryRecord> records = new LinkedList<SearchHistoryRecord>();

                final Cursor cursor = transportDbAdapter.listAllSearchHistoryRecords();
                try {
                    // Rows the adapter turns into null are skipped; the list is published only
                    // after every row is read, so readers never see it half filled, and the cursor
                    // is closed even if reading fails.
                    while (cursor.moveToNext()) {
                        final SearchHistoryRecord record = transportDbAdapter.searchHistoryRecordFromCursor(cursor);
                        if (record != null) {
                            records.add(record);
                        }
                    }
                    synchronized (LOAD_LOCK) {
                        DbSearchHistoryRecordsProvider.this.records = records;
                    }
                } finally {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public List<SearchHistoryRecord> getAllSearchHistoryRecords() {
        synchronized (LOAD_LOCK) {
            if (records == null) {
                return new LinkedList<SearchHistoryRecord>();
            }
            return records;
        }
    }

    @Override
    public void newRecordCreated(SearchHistoryRecord record) {
        synchronized (LOAD_LOCK) {
            int id = transportDbAdapter.insertSearchHistoryRecord(record);
            // The id returned by the insert is stored on the record before it joins the memory
            // list.
            record.setId(id);
            if (records != null) {
                records.add(record);
            }
        }
    }

    @Override
    public void recordWasUpdated(SearchHistoryRecord record) {
        synchronized (LOAD_LOCK) {
            transportDbAdapter.updateSearchHistoryRecord(record);
        }
    }
}
