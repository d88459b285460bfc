/*
 * Drives the launcher's device list through MainActivity. setUp stores a floor, two rooms, devices
 * of several types and three groups, then starts the activity and takes its RecyclerView. Rows are
 * read from the adapter's items and laid out on demand so a view holder exists for the position
 * asked for. The tests check section order and labels, gateway state changes and list rebuilds
 * driven by EventBus, the commands sent by the quick-control buttons as recorded in the SENT list,
 * the page and extras each tap opens, and renaming by long press with its empty and duplicate
 * checks.
 */
package com.norvidor.ble.fastcon.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLEDeviceStandIn;

import com.norvidor.ble.fastcon.light.bean.NameValueBean;
import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.MainActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevBatchCtrlSelectActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevCtrlActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGatewayOnlineStateChange;
import com.norvidor.ble.fastcon.light.ui.fragment.DevRoomFragment;
import com.norvidor.ble.fastcon.light.ui.group.GroupDetailActivity;
import com.norvidor.ble.fastcon.light.ui.me.MeVoiceServiceActivity;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;

import io.flutter.embedding.android.FlutterActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The room device list on the launcher screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DevRoomFragmentTest {
    private MainActivity activity;
    /**
     * The launcher's device RecyclerView. row() measures and lays it out again before each lookup.
     */
    private RecyclerView list;

    /**
     * Saves a group in room 11 (Kitchen, on floor F1) holding the given dids. As the expected
     * names show, kind 1 lists the group under Lights and kind 2 under Curtains.
     */
    private static FixedGroupInfo group(int fixedId, int kind, String name, String... dids) {
        FixedGroupInfo group = new FixedGroupInfo();
        group.fixedId = fixedId;
        group.kind = kind;
        group.name = name;
        group.roomId = 11;
        group.containDidList = new ArrayList<>(Arrays.asList(dids));
        StorageHelper.groupCreateOrUpdate(group);
        return group;
    }

    @Before
    public void setUp() throws Exception {
        // the home shows floor 10; room 11 is on it, room 12 on no floor
        RuntimeEnvironment.getApplication().getSharedPreferences("app_setting", Context.MODE_PRIVATE)
                .edit().putInt("current_floor_room_id_", 10).commit();
        // isFloor makes this room a floor, and other rooms point to it through floorId. Labels
        // render that as "F1 | Kitchen".
        RoomInfo floor = new RoomInfo(10, "F1");
        floor.isFloor = true;
        RoomInfo onFloor = new RoomInfo(11, "Kitchen");
        onFloor.floorId = 10;
        for (RoomInfo room : Arrays.asList(floor, onFloor, new RoomInfo(12, "Hall"))) {
            // Rooms are created directly through the DAO of the current family's helper.
            EDBHelperManger.getInstance().getHelper().getDao(RoomInfo.class).create(room);
        }
        DeviceInfo lamp = TestUtil.saveDev("l1", 1, "Lamp", 43049, 11);
        // orderInAll 2 places Lamp after Spot within Lights, as the expected order shows.
        lamp.orderInAll = 2;
        StorageHelper.devUpdate(lamp);
        TestUtil.saveDev("l2", 2, "Spot", 43050, 12);
        DeviceInfo aircon = TestUtil.saveDev("ac", 3, "Aircon", 43756, 0);
        // cnt 2 makes the row show "2 sub-units" in place of a room and hide its light controls.
        aircon.cnt = 2;
        StorageHelper.devUpdate(aircon);
        TestUtil.saveDev("c1", 4, "Blind", 43499, 0);
        TestUtil.saveDev("g1", 5, "Hub", 43500, 0);
        TestUtil.saveDev("s1", 6, "Motion", 43516, 0);
        TestUtil.saveDev("d1", 7, "Door", 43505, 0);
        TestUtil.saveDev("w1", 8, "Water", 43791, 0);
        TestUtil.saveDev("p1", 9, "Panel", 43525, 0);
        group(1, 1, "Lights all", "l1");
        group(2, 2, "Blinds", "c1");
        group(3, 1, "Empty");
        // Cleared so that quickControlReachesTheDevices sees only the commands its own clicks
        // produce.
        BLEDeviceStandIn.SENT.clear();
        // The activity is built after every save, so its first list already holds all the rows.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_content);
    }

    private View row(int position) {
        // A tall, exact size lets the RecyclerView lay out all of these few rows at once, so a
        // holder exists for any position asked for.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /**
     * Read from the adapter rather than from the views, so rows that are not laid out are counted
     * too.
     */
    private List<Object> items() {
        EBaseRecyclerAdapter<?> adapter = (EBaseRecyclerAdapter<?>) list.getAdapter();
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /**
     * Section headers are NameValueBean, devices are DeviceInfo, and anything else is cast to
     * FixedGroupInfo. Every name is followed by a comma, so the result ends with one.
     */
    private String names() {
        StringBuilder sb = new StringBuilder();
        for (Object item : items()) {
            sb.append(item instanceof NameValueBean ? ((NameValueBean) item).name
                    : item instanceof DeviceInfo ? ((DeviceInfo) item).name : ((FixedGroupInfo) item).name).append(',');
        }
        return sb.toString();
    }

    private int indexOf(String name) {
        // Gives -1 for an unknown name, and row() then fails on that position.
        return Arrays.asList(names().split(",")).indexOf(name);
    }

    @Test
    public void sectionsCountsAndLabels() {
        // Groups lead their section, and each header shows its name with a count.
        assertEquals("Lights 2,Lights all,Empty,Spot,Lamp,Air conditioners 1,Aircon,Scene panels 1,Panel,"
                + "Gateways 1,Hub,Curtains 1,Blinds,Blind,Sensors 2,Door,Motion,Water,", names());
        // A device label joins its section, its room's floor and its room. Spot's room has no
        // floor, so only "Hall" follows the section, and a group's label has no section at all.
        assertEquals("Lights | F1 | Kitchen", text(indexOf("Lamp"), R.id.tv_room));
        assertEquals("Lights | Hall", text(indexOf("Spot"), R.id.tv_room));
        assertEquals("F1 | Kitchen", text(indexOf("Lights all"), R.id.tv_room));
        // A device with sub-units shows their count where the room would be and has no light
        // control row.
        assertEquals("2 sub-units", text(indexOf("Aircon"), R.id.tv_room));
        assertEquals(View.GONE, row(indexOf("Aircon")).findViewById(R.id.rl_light).getVisibility());
        // The section-wide control shows on the Lights header but not on the Sensors header.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.tv_all_ctrl).getVisibility());
        assertEquals(View.GONE, row(indexOf("Sensors 2")).findViewById(R.id.tv_all_ctrl).getVisibility());

        // gateway state: unknown hides the label, then one row is updated
        int hub = indexOf("Hub");
        assertEquals(View.GONE, row(hub).findViewById(R.id.tv_room).getVisibility());
        // State 0 reads as Online and -3 as Offline. Idling the main looper lets the posted update
        // reach the row before it is read.
        EventBus.getDefault().post(new EventGatewayOnlineStateChange(StorageHelper.devQueryById("g1"), 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Online", text(hub, R.id.tv_room));
        EventBus.getDefault().post(new EventGatewayOnlineStateChange(StorageHelper.devQueryById("g1"), -3));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Offline", text(hub, R.id.tv_room));

        // rebuilt on a saved change
        TestUtil.saveDev("l3", 10, "Strip", 43051, 12);
        // The save alone, with no explicit refresh, rebuilds the list once the looper runs, and
        // the Lights count rises to 3.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(names().startsWith("Lights 3,"));

        // a room's list stops hearing events once destroyed
        DevRoomFragment room = DevRoomFragment.newInstance(11);
        // commitNow adds and then removes the fragment synchronously, so the check sees it after
        // its destroy callbacks have run.
        activity.getSupportFragmentManager().beginTransaction().add(room, null).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(room).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(room));
    }

    @Test
    public void quickControlReachesTheDevices() {
        // Each click adds one entry to SENT, in click order. A device entry reads dev:<addr>:<hex
        // payload>, and a group entry reads group:<fixedId>:<type>:<hex payload>.
        row(indexOf("Lamp")).findViewById(R.id.tv_on).performClick();
        row(indexOf("Lamp")).findViewById(R.id.tv_off).performClick();
        row(indexOf("Aircon")).findViewById(R.id.tv_on).performClick();
        row(indexOf("Blind")).findViewById(R.id.tv_open).performClick();
        row(indexOf("Blind")).findViewById(R.id.tv_close).performClick();
        row(indexOf("Blind")).findViewById(R.id.tv_pause).performClick();
        row(indexOf("Blinds")).findViewById(R.id.tv_open).performClick();
        row(indexOf("Lights all")).findViewById(R.id.tv_on).performClick();
        row(indexOf("Lights all")).findViewById(R.id.tv_off).performClick();
        assertEquals(Arrays.asList("dev:1:80", "dev:1:00", "dev:3:0001", "dev:4:01", "dev:4:02", "dev:4:03",
                "group:2:43499:01", "group:1:43050:80", "group:1:43050:00"), BLEDeviceStandIn.SENT);
    }

    private Intent open(View view) {
        view.performClick();
        // Robolectric records started activities instead of launching them. getNextStartedActivity
        // takes the oldest intent not yet read, so each call returns the intent of its own tap.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tapsOpenTheirPages() {
        Intent intent = open(row(indexOf("Lamp")));
        assertEquals(DevCtrlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("l1", ((DeviceInfo) intent.getParcelableExtra("FLAG_DEVICE")).did);
        // A device opened from the all-rooms list passes room id 0.
        assertEquals(0, intent.getIntExtra("FLAG_ROOM_ID", -1));

        intent = open(row(indexOf("Hub")));
        assertEquals(MeVoiceServiceActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("TAG_IS_GATEWAY", false));

        intent = open(row(indexOf("Blind")));
        // A curtain row opens Flutter with a JSON route that carries the device's did; the curtain
        // group's route carries the type instead.
        assertEquals(FlutterActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra(FlutterActivity.EXTRA_ROUTE).contains("\"did\":\"c1\""));

        intent = open(row(indexOf("Empty")));
        assertEquals(GroupDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The empty group opens its detail page rather than control, tagged as coming from
        // MainActivity.
        assertEquals(3, ((FixedGroupInfo) intent.getParcelableExtra("FLAG_DATA")).fixedId);
        assertEquals("MainActivity", intent.getStringExtra("FLAG_FROM"));

        intent = open(row(indexOf("Lights all")));
        assertEquals(DevCtrlActivity.class.getName(), intent.getComponent().getClassName());
        // For a group, FLAG_ROOM_ID holds the group's fixedId, which is 1 here.
        assertEquals(1, intent.getIntExtra("FLAG_ROOM_ID", -1));
        assertTrue(intent.getBooleanExtra("FLAG_IS_GROUP_CONTROL", false));

        intent = open(row(indexOf("Blinds")));
        assertTrue(intent.getStringExtra(FlutterActivity.EXTRA_ROUTE).contains("\"type\":43499"));

        intent = open(row(0).findViewById(R.id.tv_all_ctrl));
        assertEquals(DevCtrlActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("FLAG_IS_GROUP_CONTROL", false));

        intent = open(row(indexOf("Curtains 1")).findViewById(R.id.tv_all_ctrl));
        // The Curtains section control goes to Flutter with a route named "Room control".
        assertTrue(intent.getStringExtra(FlutterActivity.EXTRA_ROUTE).contains("\"name\":\"Room control\""));

        intent = open(row(0).findViewById(R.id.tv_batch_ctrl));
        assertEquals(DevBatchCtrlSelectActivity.class.getName(), intent.getComponent().getClassName());
        // Batch control from the Lights header passes 43050 as FLAG_DATA.
        assertEquals(43050, intent.getIntExtra("FLAG_DATA", 0));
    }

    private void rename(String from, String to) {
        // A long press opens an edit dialog. The first EditText in its window gets the new name,
        // and the positive button submits it.
        row(indexOf(from)).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TestUtil.find(dialog.getWindow().getDecorView(), EditText.class).setText(to);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the submit posted, such as a toast, an error dialog or a list
        // rebuild, before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void renameByLongPress() {
        rename("Lamp", "");
        assertEquals("The name is empty", ShadowToast.getTextOfLatestToast());
        // The duplicate check ignores case: SPOT collides with Spot.
        rename("Lamp", "SPOT");
        assertEquals("A device with this name already exists",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        rename("Lamp", "Desk");
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("Desk", StorageHelper.devQueryById("l1").name);
        assertTrue(indexOf("Desk") > 0);

        // A group name is checked against the other groups, also ignoring case ("blinds" against
        // "Blinds"), and the message speaks of a room.
        rename("Lights all", "blinds");
        assertEquals("A room with this name already exists",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        rename("Lights all", "Downstairs");
        assertEquals("Downstairs", StorageHelper.groupQueryAll().get(0).name);
        // The new name is saved and the list is rebuilt with it.
        assertTrue(indexOf("Downstairs") > 0);
        assertFalse(names().contains("Lights all"));
    }
}
