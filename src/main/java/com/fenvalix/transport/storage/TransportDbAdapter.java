/*
 * Persists starred stations, marked locations and search history in a local SQLite database,
 * tagging every row with the scope that the Transport application reports at call time, so each
 * scope sees only its own data. open must run before any other call, since it builds the helper
 * that creates or migrates the schema. The write methods turn domain objects into ContentValues,
 * the list methods hand back raw cursors, and the FromCursor methods turn rows back into objects,
 * resolving stored names through the StationStore, which can block until that store has loaded.
 * Most errors are logged and swallowed.
 */
package com.fenvalix.transport.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.transport.Transport;
import com.fenvalix.transport.domain.AbstractLocation;
import com.fenvalix.transport.domain.AbstractNamedLocation;
import com.fenvalix.transport.domain.MarkedLocation;
import com.fenvalix.transport.domain.Station;
import com.fenvalix.transport.domain.StationPlaceholder;
import com.fenvalix.transport.domain.TemporaryLocation;
import com.fenvalix.transport.favorites.SearchHistoryRecord;
import com.fenvalix.transport.location.LocationInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Store information about app state in database.
 */
public class TransportDbAdapter {

    /**
     * These legacy tables are only dropped in onUpgrade; onCreate never creates them.
     */
    private static final String DATABASE_TABLE = "station";
    private static final String DATABASE_INDEX_TABLE = "stationIndex";
    private static final String DATABASE_LOCATION_TABLE = "stationLocation";

    private static final String TABLE_STARRED = "starred";
    private static final String TABLE_LOCATION = "location";
    private static final String TABLE_HISTORY = "history";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LON = "lon";
    public static final String SCOPE = "scope";
    /**
     * A database at version 18 is migrated in place by adding the scope column. Any other older
     * version is dropped and recreated at version 19.
     */
    private static final int DATABASE_VERSION_INITIAL = 18;
    private static final int DATABASE_VERSION = 19;

    /**
     * The name is unique per scope, so the same name can be starred in each city.
     */
    private static final String STARRED_CREATE =
        "create table " + TABLE_STARRED + " (" + KEY_ROWID + " integer primary key, " +
                KEY_NAME + " text not null, " +
                SCOPE + " text, " +
                "unique (" + KEY_NAME + ", " + SCOPE + ")" +
                ");";


    /**
     * Name and scope together are unique, so the same name can be marked once in each scope; lat
     * and lon are required.
     */
    private static final String LOCATION_CREATE =
            "create table " + TABLE_LOCATION + " (" + KEY_ROWID + " integer primary key, " +
                    SCOPE + " text, " +
                    KEY_NAME + " text not null, " +
                    KEY_LON + " real not null, " +
                    KEY_LAT + " real not null, " +
                    "unique (" + KEY_NAME + ", " + SCOPE + ")" +
                    ");";

    /**
     * Column order matters here. parseLocation reads the name, then lat, then lon at consecutive
     * positions, so each from and to group must stay adjacent and in this order.
     */
    private static final String HISTORY_CREATE =
            "create table " + TABLE_HISTORY + " ("+ KEY_ROWID + " integer primary key, " +
                    "search_at_lon real not null, " +
                    "search_at_lat real not null, " +
                    "time_of_day integer, " +
                    "is_workday integer, " +
                    "count integer, " +
                    "last_used integer, " +
                    "from_name text, " +
                    "from_lat real, " +
                    "from_lon real, " +
                    "to_name text, " +
                    "to_lat real, " +
                    "to_lon real, " +
                    SCOPE + " text" +
                    ");";

    private final Context context;
    private SQLiteDatabase db;
    private DatabaseHelper dbHelper;
    private final StationStore stationStore;

    /**
     * The constructor's context must be the Transport application object, or this cast throws.
     * Every scoped query, insert and delete filters on the value returned here.
     */
    private String getCurrentScope() {
        return ((Transport)context).getCurrentScope();
    }

    public TransportDbAdapter(Context ctx, StationStore stationStore) {
        this.context = ctx;
        this.stationStore = stationStore;
    }

    /**
     * A failure is only logged, and this still returns itself. db then stays null, so later calls
     * throw inside their own try blocks and only log.
     */
    public TransportDbAdapter open() throws SQLException {
        try {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getWritableDatabase();
            // Sets the Czech locale on the connection, which SQLite uses for locale-aware
            // collation.
            db.setLocale(new Locale("cs"));
        } catch (Exception e) {
            Logger.logSevere(e);
        }
        return this;
    }

    public void close() {
        // Requires open to have run first, because dbHelper is set only there.
        dbHelper.close();
    }

    public void insertStarred(Station station){
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_NAME, station.getName());
            initialValues.put(SCOPE, getCurrentScope());

            // Returns -1 rather than throwing on a constraint violation, e.g. a name already
            // starred in this scope. Nothing here checks it.
            db.insert(TABLE_STARRED, null, initialValues);
        } catch (Exception e) {
            Logger.logSevere(e);
        }
    }

    public void deleteStarred(Station station){
        try {
            // Deletes only the row starred under this name in the current scope, leaving the same
            // name in other scopes untouched.
            db.delete(TABLE_STARRED, KEY_NAME + "= ? AND " + SCOPE + " = ?", new String[]{station.getName(), getCurrentScope()});
        } catch (Exception e) {
            Logger.logSevere(e);
        }
    }

    /**
     * A TemporaryLocation is stored as coordinates and leaves its name column null, and
     * parseLocation treats that null name as the sign of a temporary location. Any other location
     * is stored as a one-letter type tag plus its name; for a station named X, from_name becomes
     * "SX". Such a location must be an AbstractNamedLocation, or the cast throws and the caller
     * logs it.
     */
    private void storeLocation(String prefix, AbstractLocation loc, ContentValues values) {
        if (loc instanceof TemporaryLocation) {
            values.put(prefix + "_lat", loc.getLat());
            values.put(prefix + "_lon", loc.getLon());
        } else {
            String nameLoc = (loc instanceof Station) ? "S" : "L";
            values.put(prefix + "_name", nameLoc + ((AbstractNamedLocation) loc).getName());
        }
    }

    /**
     * Returns the new row id as an int, or -1 if the insert fails or anything throws, for example
     * a null last-used date.
     */
    public int insertSearchHistoryRecord(SearchHistoryRecord historyRecord){
        try {
            ContentValues initialValues = new ContentValues();

            if (historyRecord.getSearchedAtLocation() != null) {
                initialValues.put("search_at_lon", historyRecord.getSearchedAtLocation().getLon());
                initialValues.put("search_at_lat", historyRecord.getSearchedAtLocation().getLat());
            } else {
                // Zero stands for "no location" because these columns are not null.
                // searchHistoryRecordFromCursor maps a latitude of 0 back to null.
                initialValues.put("search_at_lon", 0);
                initialValues.put("search_at_lat", 0);
            }
            initialValues.put("time_of_day", historyRecord.getTimeOfDate());
            initialValues.put("is_workday", historyRecord.isWorkday());
            initialValues.put("count", historyRecord.getCountUsed());
            initialValues.put("last_used", historyRecord.getLastUsed().getTime());
            initialValues.put(SCOPE, getCurrentScope());

            storeLocation("from", historyRecord.getFrom(), initialValues);
            storeLocation("to", historyRecord.getTo(), initialValues);

            return (int) db.insert(TABLE_HISTORY, null, initialValues);
        } catch (Exception e) {
            Logger.logSevere(e);
        }
        return -1;
    }

    public void updateSearchHistoryRecord(SearchHistoryRecord historyRecord){
        // Rejects the -1 id before touching the database.
        if (historyRecord.getId() == -1 ) {
            throw new IllegalArgumentException("Cannot store record with no is specified.");
        }
        try {
            ContentValues initialValues = new ContentValues();
            // With no searched-at location, these columns are left out, so the stored coordinates
            // keep their old values.
            if (historyRecord.getSearchedAtLocation() != null) {
                initialValues.put("search_at_lon", historyRecord.getSearchedAtLocation().getLon());
                initialValues.put("search_at_lat", historyRecord.getSearchedAtLocation().getLat());
            }
            initialValues.put("time_of_day", historyRecord.getTimeOfDate());
            initialValues.put("is_workday", historyRecord.isWorkday());
            initialValues.put("count", historyRecord.getCountUsed());
            initialValues.put("last_used", historyRecord.getLastUsed().getTime());

            storeLocation("from", historyRecord.getFrom(), initialValues);
            storeLocation("to", historyRecord.getTo(), initialValues);

            // Matches on both row id and current scope, so a record from another scope is not
            // changed even if the id matches.
            db.update(TABLE_HISTORY, initialValues, KEY_ROWID + " = " + historyRecord.getId() + " and " + SCOPE + " = '" + getCurrentScope() + "'", null);


        } catch (Exception e) {
            Logger.logSevere(e);
        }
    }

    /**
     * Returns null if the query fails. Otherwise the caller owns the cursor and must close it.
     */
    public Cursor listAllSearchHistoryRecords() {
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_HISTORY, null, SCOPE + " = '" + getCurrentScope() + "'", null, null, null, null);
        } catch (Exception e) {
            Logger.logSevere(e);
        }
        return cursor;
    }

    /**
     * pos is the name column, with lat and lon at pos+1 and pos+2. A named lookup blocks until the
     * StationStore has been told its stations or marked locations are loaded, and it returns null
     * if the name is not found or the wait is interrupted. Station names also pass through the
     * store's name translation.
     */
    private AbstractLocation parseLocation(Cursor cursor, int pos) {
        AbstractLocation loc;

        if (!cursor.isNull(pos)) {
            String name = cursor.getString(pos);
            System.out.println("Loaded name string: " + name);
            if (name.startsWith("S")) {
                loc = stationStore.getStationByNameWithWait(name.substring(1));
            } else {
                loc = stationStore.getMarkedLocationByNameWithWait(name.substring(1));
            }
        } else {
            System.out.println("Used temporary location");
            double lat = cursor.getDouble(pos+1);
            double lon = cursor.getDouble(pos+2);
            loc = new TemporaryLocation(lat, lon);
        }
        return loc;
    }

    public SearchHistoryRecord searchHistoryRecordFromCursor(Cursor c) {
        SearchHistoryRecord result = null;
        try {

            // Reads by fixed position. Scope is the last column, both in HISTORY_CREATE and where
            // ALTER TABLE places it after an upgrade from 18: search_at_lon 1, search_at_lat 2,
            // time_of_day 3, is_workday 4, count 5, last_used 6, the from group at 7 and the to
            // group at 10.
            int id = c.getInt(0);

            double searchLon = c.isNull(1) ? 0 : c.getDouble(1);
            double searchLat = c.isNull(2) ? 0 : c.getDouble(2);

            // Only the latitude is tested, so a stored pair of 0 and 0 becomes a null searched-at
            // location, while any nonzero latitude keeps the pair.
            LocationInfo searchedAtLocation = null;
            if (searchLat != 0) {
                searchedAtLocation = new LocationInfo(searchLat, searchLon);
            }

            int timeOfday = c.getInt(3);
            int isWorkday = c.getInt(4);
            int countUsed = c.getInt(5);
            Date lastUsed = new Date(c.getLong(6));

            AbstractLocation fromLoc = parseLocation(c, 7);
            AbstractLocation toLoc = parseLocation(c, 10);

            // A row whose from or to location can't be resolved yields null instead of a record,
            // so the caller has to skip nulls.
            if (fromLoc == null || toLoc == null) {
                Logger.logDebug("Ignoring invalid history record. It has some location null: From: " + fromLoc + " To: " + toLoc);
                result = null;
            } else {
                // Any nonzero is_workday value reads as true.
                result = SearchHistoryRecord.onHistoryRecordLoad(id, searchedAtLocation, lastUsed, countUsed, timeOfday, isWorkday != 0, fromLoc, toLoc);
                Logger.logDebug("DbAdapter history records from cursor " + result);
            }
        } catch (Exception e) {
            Logger.logSevere(e);
        }
        return result;
    }

    public void insertLocation(MarkedLocation location){

        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_NAME, location.getName());
            initialValues.put(KEY_LAT, location.getLat());
            initialValues.put(KEY_LON, location.getLon());
            initialValues.put(SCOPE, getCurrentScope());

            // A name already marked in this scope breaks the unique constraint. insert then
            // returns -1, which is ignored here.
            db.insert(TABLE_LOCATION, null, initialValues);
        } catch (Exception e) {
            Logger.logSevere(e);
        }
    }
    
    public void deleteLocation(MarkedLocation location){
        try {
            Logger.logDebug("DELETE LOCATION");
            int del = db.delete(TABLE_LOCATION, KEY_NAME + "= ? and " + SCOPE + " = ?", new String[] {location.getName(), getCurrentScope()});
            Logger.logDebug("DELETE LOCATION " + del);
        } catch (Exception e) {
            Logger.logSevere(e);
        }
    }

    /**
     * The columns come back as name, lat, lon, matching positions 0, 1 and 2 in
     * locationFromCursor. Returns null if the query fails.
     */
    public Cursor listLocations() {
        Cursor cursor = null;
        try {
            Logger.logDebug("DbAdapter List locations");
            cursor = db.query(TABLE_LOCATION, new String[] {KEY_NAME, KEY_LAT,
                    KEY_LON}, SCOPE + " = '" + getCurrentScope() + "'", null, null,
                    null, null);
        } catch (Exception e) {
            Logger.logSevere(e);
        }
        return cursor;
    }

    /**
     * The single name column is what stationFromCursor reads at position 0.
     */
    public Cursor listStationsStarred() {
        Cursor cursor = null;
        try {
            Logger.logDebug("DbAdapter List starred");
            cursor = db.query(TABLE_STARRED, new String[] {KEY_NAME}, SCOPE + " = '" + getCurrentScope() + "'", null, null,
                    null, null);
        } catch (Exception e) {
            Logger.logSevere(e);
        }
        return cursor;
    }

    /**
     * Counts rows with this name in the current scope. Returns false both when none exist and when
     * the query fails.
     */
    public boolean hasLocation(String name){
        boolean result = false;
        try {
            String qry = "SELECT COUNT(*) FROM " + TABLE_LOCATION + " WHERE " + KEY_NAME + " = ? and " + SCOPE + " = ?" ;
            Cursor cursor = db.rawQuery(qry, new String[]{name, getCurrentScope()});
            if(cursor.moveToFirst()) {
                result = cursor.getInt(0) != 0;
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logSevere(e);
        }
        return result;
    }

    /**
     * Takes ownership of the cursor and closes it. There is no try here, so a null cursor, which
     * the list methods return on failure, throws. The list may hold null entries where
     * stationFromCursor failed.
     */
    public List<Station> stationsFromCursor(Cursor c) {
        Logger.logDebug("DbAdapter stations form cusrsor");
        List<Station> stations = new ArrayList<Station>();
        if (c.moveToFirst()) {
            do {
                stations.add(stationFromCursor(c));

            } while (c.moveToNext());
        }
        c.close();
        return stations;
    }
    
    public Station stationFromCursor(Cursor c) {
        Station station = null;
        try {
            // Wraps the stored name in a StationPlaceholder bound to the store, and does not look
            // the station up here.
            station = new StationPlaceholder(stationStore, c.getString(0), true);
            Logger.logDebug("DbAdapter station from cursor " + station);
        } catch (Exception e) {
            Logger.logSevere(e);
        }
        return station; 
    }

    public List<MarkedLocation> locationsFromCursor(Cursor c) {
        Logger.logDebug("DbAdapter locations form cusrsor");
        List<MarkedLocation> locations = new ArrayList<MarkedLocation>();
        if (c.moveToFirst()) {
            do {
            	locations.add(locationFromCursor(c));
            
            } while (c.moveToNext());
        }
        c.close();
        return locations; 
    }
    
    public MarkedLocation locationFromCursor(Cursor c) {
    	MarkedLocation location = null;
        try {
        	// Lat and lon are read as strings and parsed. A parse failure is logged and yields a
        	// null entry in locationsFromCursor's list.
        	location = new MarkedLocation(c.getString(0), Double.parseDouble(c.getString(1)), Double.parseDouble(c.getString(2)));
            Logger.logDebug("DbAdapter location from cursor " + location);
        } catch (Exception e) {
            Logger.logSevere(e);
        }
        return location; 
    }

    /**
     * SQLiteOpenHelper calls onCreate when the database file does not exist yet, and onUpgrade
     * when its stored version is below DATABASE_VERSION.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {

            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.logDebug("CREATEING Database");
            // A failing statement stops the rest of the schema from being built, and the error is
            // only logged.
            try {
                db.execSQL(STARRED_CREATE);
                db.execSQL(LOCATION_CREATE);
                db.execSQL(HISTORY_CREATE);
                db.execSQL("CREATE INDEX name" + " on " + TABLE_STARRED + "(" + KEY_NAME + " asc)");
                db.execSQL("CREATE INDEX nameLoc" + " on " + TABLE_LOCATION + "(" + KEY_NAME + " asc)");
                db.execSQL("CREATE INDEX lat" + " on " + TABLE_LOCATION + "(" + KEY_LAT + " asc)");
                db.execSQL("CREATE INDEX lon" + " on " + TABLE_LOCATION + "(" + KEY_LON + " asc)");
            } catch (SQLException e) {
                Logger.logSevere(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            try {
                // Adds scope to all three tables and tags every existing row with 'praha'. ALTER
                // TABLE appends the column last, which the positional reads in
                // searchHistoryRecordFromCursor rely on.
                if (oldVersion == DATABASE_VERSION_INITIAL) {
                    Logger.logDebug("DB UPGRADE: Adding city column");
                    db.execSQL("ALTER TABLE " + TABLE_LOCATION + " ADD COLUMN " + SCOPE + " TEXT");
                    db.execSQL("ALTER TABLE " + TABLE_STARRED + " ADD COLUMN " + SCOPE + " TEXT");
                    db.execSQL("ALTER TABLE " + TABLE_HISTORY + " ADD COLUMN " + SCOPE + " TEXT");
                    db.execSQL("UPDATE " + TABLE_LOCATION + " set " + SCOPE + " = 'praha'");
                    db.execSQL("UPDATE " + TABLE_STARRED + " set " + SCOPE + " = 'praha'");
                    db.execSQL("UPDATE " + TABLE_HISTORY + " set " + SCOPE + " = 'praha'");
                } else {
                    Logger.logDebug("UPRGRADING Database");
                    Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
                    // Drops both the legacy and current tables, then rebuilds the current schema,
                    // so all stored starred, location and history rows are lost.
                    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
                    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_INDEX_TABLE);
                    db.execSQL("DROP TABLE IF EXISTS " + DATABASE_LOCATION_TABLE);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_STARRED);
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);

                    onCreate(db);
                }
            } catch (SQLException e) {
                Logger.logSevere(e);
            }
        }
    }

    private static final String TAG = "TransportDbAdapter";
    /**
     * The database file name passed to SQLiteOpenHelper.
     */
    private static final String DATABASE_NAME = "transport";


}
