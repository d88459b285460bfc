/*
 * Checks the per-family database: rows can be cleaned out and saved again, older schema versions
 * are upgraded, and families can be switched from the activity. reopenAt fakes an older install by
 * rewriting family "old"'s device table to an older column set and version, then switches away and
 * back so the table is opened again. Upgrading from version 5 keeps the rows and adds a default
 * room and scene. Upgrading from 7 keeps the rows with no default room, and below 5 the table
 * starts empty.
 */
package com.norvidor.ble.fastcon.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;

import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FamilySwitchHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The database (tables, clean, upgrade from older versions) and the family switch.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Device table columns at version 5. key and order are quoted because both are SQL keywords.
     */
    private static final String V5_COLUMNS = "did VARCHAR PRIMARY KEY, addr INTEGER, name VARCHAR, `key` VARCHAR, "
            + "type INTEGER, pwr INTEGER, lightness INTEGER, r INTEGER, g INTEGER, b INTEGER, `order` INTEGER, "
            + "orderInAll INTEGER, roomId INTEGER, createTime BIGINT, isChanged SMALLINT, version VARCHAR, "
            + "audioEditFlag INTEGER";
    /**
     * The version 7 table holds everything from version 5 plus mac, token, configState and
     * extendInfo, and has no cnt column.
     */
    private static final String V7_COLUMNS = V5_COLUMNS + ", mac VARCHAR, token VARCHAR, configState INTEGER, extendInfo VARCHAR";

    /**
     * Gives family "old" a device table of an older version holding one device, then opens it again.
     */
    private static void reopenAt(int version, String deviceColumns) {
        EDBHelperManger manger = EDBHelperManger.getInstance();
        manger.switchDatabase(new FamilyBean("old"));
        SQLiteDatabase db = manger.getHelper().getWritableDatabase();
        // Dropping and re-creating the table throws away the current schema, so the one row
        // inserted below is all an upgrade can keep.
        db.execSQL("DROP TABLE deviceInfoTable");
        db.execSQL("CREATE TABLE deviceInfoTable (" + deviceColumns + ")");
        db.execSQL("INSERT INTO deviceInfoTable (did, name, type) VALUES ('d1', 'lamp', 43049)");
        // setVersion writes SQLite's user_version. SQLiteOpenHelper compares it with its own
        // version on the next open to decide whether onUpgrade runs.
        db.setVersion(version);
        // Switching to another family and back makes family old's database open again, so the
        // version just written gets checked.
        manger.switchDatabase(new FamilyBean("other"));
        manger.switchDatabase(new FamilyBean("old"));
    }

    @Test
    public void tablesCreatedAndCleaned() {
        TestUtil.saveDev("d1", 1, "lamp", 43049, 0);
        assertEquals("lamp", StorageHelper.devQueryById("d1").name);
        // cleanDB removes the rows but leaves the tables usable, as the save after it shows.
        EDBHelperManger.getInstance().getHelper().cleanDB();
        assertNull(StorageHelper.devQueryById("d1"));
        TestUtil.saveDev("d2", 2, "new", 43049, 0);
        assertEquals("new", StorageHelper.devQueryById("d2").name);
    }

    @Test
    public void upgradeFrom5AddsColumnsKeepsRowsAndAddsDefaults() {
        reopenAt(5, V5_COLUMNS);
        assertEquals("lamp", StorageHelper.devQueryById("d1").name);
        // A room 0 named Home appears only after the upgrade from 5; the upgrade from 7 leaves
        // none.
        assertEquals("Home", BLEControlHelper.getInstance().getRoomById(0).getName());
        ArrayList<RoomSceneInfo> scenes = new ArrayList<>();
        StorageHelper.queryRoomSceneAll(scenes);
        assertEquals(1, scenes.size());
        assertEquals(0, scenes.get(0).type);
    }

    @Test
    public void upgradeFrom7AddsOnlyCnt() {
        reopenAt(7, V7_COLUMNS);
        assertEquals("lamp", StorageHelper.devQueryById("d1").name);
        assertNull(BLEControlHelper.getInstance().getRoomById(0));
    }

    @Test
    public void upgradeFromBelow5StartsEmpty() {
        reopenAt(4, V5_COLUMNS);
        assertNull(StorageHelper.devQueryById("d1"));
        TestUtil.saveDev("d2", 2, "new", 43049, 0);
        assertEquals("new", StorageHelper.devQueryById("d2").name);
    }

    @Test
    public void familySwitchKeepsEachFamilysData() {
        TestUtil.saveDev("a1", 1, "first", 43049, 0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FamilySwitchHelper.getInstance().switchFamily(activity, new FamilyBean("second"));
        // Switching from the activity shows a progress dialog, and it closes once the switch is
        // done.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TestUtil.waitFor(() -> !dialog.isShowing());

        assertEquals("second", StorageHelper.readCurrentFamilyGlobal().name);
        assertTrue(BLEControlHelper.getInstance().getDevList().isEmpty());
        TestUtil.saveDev("b1", 2, "other", 43049, 0);
        // With a null activity no new dialog opens, so the earlier one stays closed. The empty
        // name leads back to the first family, whose device list returns.
        FamilySwitchHelper.getInstance().switchFamily(null, new FamilyBean(""));
        TestUtil.waitFor(() -> "".equals(StorageHelper.readCurrentFamilyGlobal().name));
        assertEquals("first", BLEControlHelper.getInstance().getDevList().get(0).name);
        assertFalse(dialog.isShowing());
    }
}
