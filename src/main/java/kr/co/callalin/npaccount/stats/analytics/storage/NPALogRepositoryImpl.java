package kr.co.callalin.npaccount.stats.analytics.storage;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.callalin.npaccount.stats.analytics.util.NPALogger;

/**
 * Log queue over NPADatabase. Lines are read oldest first and deleted once sent.
 */
public class NPALogRepositoryImpl {

    private static NPALogRepositoryImpl instance;

    private final NPADatabase database;

    private NPALogRepositoryImpl(NPADatabase database) {
        this.database = database;
    }

    public static synchronized void initialize(NPADatabase database) {
        if (instance == null) {
            instance = new NPALogRepositoryImpl(database);
        }
    }

    public static NPALogRepositoryImpl getInstance() {
        return instance;
    }

    /**
     * Starts a new session row; its id becomes the session key of the logs. -1 on failure.
     */
    public long createLogKey() {
        try {
            ContentValues values = new ContentValues();
            values.put("created", System.currentTimeMillis());
            return database.getWritableDatabase().insert(NPADatabase.TABLE_SESSION, null, values);
        } catch (Exception e) {
            NPALogger.e("createLogKey() Exception : " + e.getMessage());
            return -1;
        }
    }

    public boolean insertLog(String line) {
        try {
            ContentValues values = new ContentValues();
            values.put("line", line);
            return database.getWritableDatabase().insert(NPADatabase.TABLE_LOG, null, values) != -1;
        } catch (Exception e) {
            NPALogger.e("insertLog() Exception : " + e.getMessage());
            return false;
        }
    }

    /**
     * Up to limit queued lines by id, oldest first.
     */
    public Map<Long, String> loadLogs(int limit) {
        Map<Long, String> logs = new LinkedHashMap<>();
        try (Cursor cursor = database.getReadableDatabase().query(NPADatabase.TABLE_LOG,
                new String[]{"id", "line"}, null, null, null, null, "id", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                logs.put(cursor.getLong(0), cursor.getString(1));
            }
        } catch (Exception e) {
            NPALogger.e("loadLogs() Exception : " + e.getMessage());
        }
        return logs;
    }

    /**
     * Deletes every line up to and including lastId.
     */
    public void deleteLogs(long lastId) {
        try {
            database.getWritableDatabase().delete(NPADatabase.TABLE_LOG, "id <= ?", new String[]{String.valueOf(lastId)});
        } catch (Exception e) {
            NPALogger.e("deleteLogs() Exception : " + e.getMessage());
        }
    }
}
