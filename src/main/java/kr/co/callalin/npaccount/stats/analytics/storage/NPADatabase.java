package kr.co.callalin.npaccount.stats.analytics.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the queued log lines until they are sent, and one row per analytics session.
 */
public class NPADatabase extends SQLiteOpenHelper {

    static final String TABLE_SESSION = "npa_session";
    static final String TABLE_LOG = "npa_log";

    private static NPADatabase instance;

    private NPADatabase(Context context) {
        super(context, "npa_analytics.db", null, 1);
    }

    public static synchronized NPADatabase getInstance(Context context) {
        if (instance == null) {
            instance = new NPADatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_SESSION + " (id INTEGER PRIMARY KEY AUTOINCREMENT, created INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_LOG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, line TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
