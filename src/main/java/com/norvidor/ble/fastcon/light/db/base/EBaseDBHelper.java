/*
 * Bridges OrmLite's open helper to SQLCipher: the final platform callbacks wrap the Android
 * database in a net.sqlcipher SQLiteDatabase and forward it to overloads that subclasses override
 * for table creation and upgrades.
 */
package com.norvidor.ble.fastcon.light.db.base;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * OrmLite helper whose create and upgrade steps get the SQLCipher form of the database.
 */
public abstract class EBaseDBHelper extends OrmLiteSqliteOpenHelper {

    public EBaseDBHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * Final so that a subclass cannot bypass the wrapping; table creation belongs in the SQLCipher
     * overload instead.
     */
    @Override
    public final void onCreate(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource) {
        onCreate(new SQLiteDatabase(database), connectionSource);
    }

    @Override
    public final void onUpgrade(android.database.sqlite.SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        onUpgrade(new SQLiteDatabase(database), connectionSource, oldVersion, newVersion);
    }

    /**
     * Empty by default, so a subclass that does not override it creates nothing.
     */
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    }

    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
