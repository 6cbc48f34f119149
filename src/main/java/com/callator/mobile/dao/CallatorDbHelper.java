package com.callator.mobile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database of ads, logs, deferred campaigns, number rules, ad groups and trigger
 * events. Each table keeps a record as JSON beside the columns that queries select on.
 */
class CallatorDbHelper extends SQLiteOpenHelper {

    private static final String NAME = "callator.db";
    /**
     * Tables are made only in onCreate and onUpgrade does nothing, so raising VERSION leaves
     * existing tables unchanged.
     */
    private static final int VERSION = 1;
    private static CallatorDbHelper instance;

    /**
     * Every table needs an id and a non-null json column, because BaseDao reads and writes records
     * through them.
     */
    static final String[] TABLES = {
            "CREATE TABLE ads (id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_id INTEGER, real_campaign_id INTEGER,"
                    + " ad_group_id TEXT, terminated INTEGER NOT NULL DEFAULT 0, json TEXT NOT NULL)",
            "CREATE TABLE adlogs (id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_id INTEGER, sent INTEGER NOT NULL DEFAULT 0,"
                    + " json TEXT NOT NULL)",
            "CREATE TABLE devicelogs (id INTEGER PRIMARY KEY AUTOINCREMENT, sent INTEGER NOT NULL DEFAULT 0, json TEXT NOT NULL)",
            "CREATE TABLE deferredcampaigns (id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_id INTEGER, json TEXT NOT NULL)",
            "CREATE TABLE numberadrules (id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, json TEXT NOT NULL)",
            "CREATE TABLE adgroups (id INTEGER PRIMARY KEY AUTOINCREMENT, group_id TEXT UNIQUE, json TEXT NOT NULL)",
            "CREATE TABLE adtriggerevents (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)",
    };

    private final Context context;

    private CallatorDbHelper(Context context) {
        super(context, NAME, null, VERSION);
        this.context = context;
    }

    static synchronized CallatorDbHelper get(Context context) {
        Context app = context.getApplicationContext();
        // The helper is rebuilt only for a different application context; otherwise every DAO
        // shares one helper.
        if (instance == null || instance.context != app) {
            instance = new CallatorDbHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : TABLES) {
            // No table refers to another, so the order of creation does not matter.
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
