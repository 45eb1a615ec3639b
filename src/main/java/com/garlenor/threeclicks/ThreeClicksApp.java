/*
 * Application entry point. It starts crash reporting, then opens the "threeclicks-db" SQLite
 * database and keeps a single DAO session and the package name in static fields. Callers reach
 * these through the static getters. Both getters return `null` until `onCreate` has run.
 */
package com.garlenor.threeclicks;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.garlenor.threeclicks.daogenerator.model.DaoMaster;
import com.garlenor.threeclicks.daogenerator.model.DaoSession;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class ThreeClicksApp extends Application {

    private static DaoSession DAO_SESSION;
    private static String PACKAGE_NAME;

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is started before `init`, so it is already running while the database is
        // opened.
        Fabric.with(this, new Crashlytics());

        init();
    }

    private void init() {
        final Context context = getApplicationContext();
        // On a schema upgrade, the parent helper's upgrade runs first. Then "is_synced" is set to
        // false in the "prefs" store, using `commit`, which writes synchronously.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "threeclicks-db", null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                super.onUpgrade(db, oldVersion, newVersion);
                final SharedPreferences sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("is_synced", false).commit();
            }
        };
        // Opening the writable database is what creates it or triggers `onUpgrade` when the schema
        // version has changed.
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DAO_SESSION = daoMaster.newSession();
        PACKAGE_NAME = getPackageName();
    }

    public static DaoSession getDaoSession() {
        return DAO_SESSION;
    }

    public static String getThreeClicksPackageName() {
        return PACKAGE_NAME;
    }
}
