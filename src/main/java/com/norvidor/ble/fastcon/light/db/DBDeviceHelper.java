/*
 * Creates and migrates the app's device database through ORMLite on SQLCipher. It defines five
 * tables: device info, rooms, room scenes, device scenes and fixed groups. onCreate builds any
 * missing tables, cleanDB drops and rebuilds all of them, and onUpgrade either wipes old schemas
 * or adds columns to the device table step by step. onUpgrade then calls onCreate, so every path
 * ends with all five tables present.
 */
package com.norvidor.ble.fastcon.light.db;

import android.content.Context;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.db.base.EBaseDBHelper;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DBDeviceHelper extends EBaseDBHelper {

    /**
     * Static and not final: each use of the uri constructor overwrites it for every reader of this
     * field.
     */
    public static String                  DATABASE_NAME    = "fastConBle.db";
    private static final int              DATABASE_VERSION = 8;

    public DBDeviceHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    public DBDeviceHelper(Context context, String uri) {
        super(context, uri, DATABASE_VERSION);
        DATABASE_NAME = uri;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        super.onCreate(database, connectionSource);
        // createTableIfNotExists lets this run again from onUpgrade without failing on tables that
        // already exist.
        createTable(connectionSource);
    }

    //添加表
    private void createTable(ConnectionSource connectionSource) {
        ELogUtils.w("jyq_db", "createTable -> " + DATABASE_VERSION);
        try {
            TableUtils.createTableIfNotExists(connectionSource, DeviceInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, RoomInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, RoomSceneInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, DeviceSceneInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, FixedGroupInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void cleanDB() {
        try {
            // The true flag ignores drop errors, such as a table that does not exist.
            TableUtils.dropTable(connectionSource, DeviceInfo.class, true);
            TableUtils.dropTable(connectionSource, RoomInfo.class, true);
            TableUtils.dropTable(connectionSource, RoomSceneInfo.class, true);
            TableUtils.dropTable(connectionSource, DeviceSceneInfo.class, true);
            TableUtils.dropTable(connectionSource, FixedGroupInfo.class, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the drops succeeded, recreating every missing table empty.
        createTable(connectionSource);
    }

    //递增升级表
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        ELogUtils.w("jyq_db", String.format("onUpgrade %d -> %d", oldVersion, newVersion));
        // Example: version 3 wipes everything; version 5 runs both column steps; versions 6 and 7
        // run only upgrade7to8.
        if (oldVersion < 5) {//清除所有数据重新创建表
            cleanDB();
        } else {
            if (oldVersion < 6) {
                //版本5-6 升级
                upgrade5to6(database);
            }
            if (oldVersion < 8) {
                upgrade7to8(database);
            }
        }
        // Recreates any table an upgrade step dropped, such as the device table after a failed
        // ALTER.
        onCreate(database, connectionSource);
    }

    //判断字段是否存在
    private boolean checkColumnExist(SQLiteDatabase db, String table, String column) {
        boolean result = false;
        Cursor cursor = null;
        try {
            //查询一行
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?", new String[] { table, "%" + column + "%" });
            result = null != cursor && cursor.moveToFirst();
        } catch (Exception e) {
            // On a query error the result stays false, so the caller attempts to add the column.
            e.getStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    //版本5-6 升级
    private void upgrade5to6(SQLiteDatabase database) {
        ELogUtils.w("jyq_db", "upgrade5to6");
        // Each ALTER is guarded by an existence check, so repeating the step does not fail on a
        // duplicate column.
        database.beginTransaction();
        try {
            if (!checkColumnExist(database, "deviceInfoTable", "mac")) {
                database.execSQL("ALTER TABLE deviceInfoTable ADD COLUMN mac CHAR(20)");
            }
            if (!checkColumnExist(database, "deviceInfoTable", "token")) {
                database.execSQL("ALTER TABLE deviceInfoTable ADD COLUMN token CHAR(40)");
            }
            if (!checkColumnExist(database, "deviceInfoTable", "configState")) {
                database.execSQL("ALTER TABLE deviceInfoTable ADD COLUMN configState INT");
            }
            if (!checkColumnExist(database, "deviceInfoTable", "extendInfo")) {
                database.execSQL("ALTER TABLE deviceInfoTable ADD COLUMN extendInfo CHAR(256)");
            }
            database.setTransactionSuccessful();
        } catch (android.database.SQLException e) {
            //升级失败，删除设备表
            try {
                TableUtils.dropTable(connectionSource, DeviceInfo.class, true);
                // Marking the transaction successful makes endTransaction commit the table drop
                // instead of rolling it back.
                database.setTransactionSuccessful();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            database.endTransaction();
        }
        //添加默认房间和场景
        EBaseApplication.createDefaultRoomScene(0, false);
        StorageHelper.roomCreateDefault();
    }

    //版本7-8 升级
    private void upgrade7to8(SQLiteDatabase database) {
        ELogUtils.w("jyq_db", "upgrade7to8");
        database.beginTransaction();
        try {
            // The check makes this a no-op when the column already exists.
            if (!checkColumnExist(database, "deviceInfoTable", "cnt")) {
                database.execSQL("ALTER TABLE deviceInfoTable ADD COLUMN cnt INT");
            }
            database.setTransactionSuccessful();
        } catch (android.database.SQLException e) {
            //升级失败，删除设备表
            try {
                TableUtils.dropTable(connectionSource, DeviceInfo.class, true);
                // The drop is committed so onUpgrade's later onCreate recreates an empty device
                // table.
                database.setTransactionSuccessful();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            database.endTransaction();
        }
    }

}
