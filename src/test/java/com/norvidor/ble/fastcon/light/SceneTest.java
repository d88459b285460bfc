/*
 * Robolectric tests that start the scene device picker and the air-conditioner scene editor from
 * intents, then check what the screens render, send and store. setUp seeds one room and eleven
 * devices whose types, versions and rooms decide which rows the picker lists, and it fills every
 * scene slot of one light. The shared scene (id 5) and the AC device (address 4) go into both
 * screens, so they reappear in expected command strings such as "scene:4:5:...".
 * BLEDeviceStandIn's static SENT and OFFLINE collections record and steer every send, and they are
 * reset before each test.
 */
package com.norvidor.ble.fastcon.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.BLEDeviceStandIn;

import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentAcActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneContentLightActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneSelectDevActivity;
import com.norvidor.ble.fastcon.light.ui.scene.SceneTogglePanelActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Scene device selection and the AC scene editor, each launched by an intent.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    /**
     * The AC device saved in setUp at address 4; the editor gets it as FLAG_DATA, and its address
     * is the 4 in the sent command strings and in the OFFLINE entry of the failure test.
     */
    private DeviceInfo ac;
    /**
     * One scene object handed to both screens through their intents; setUp gives it id 5 and type
     * 1 before each test, and the panel test switches it to type 0 before launching.
     */
    private final RoomSceneInfo scene = new RoomSceneInfo();

    /**
     * Saves a device through StorageHelper and returns it; the display name is the did in upper
     * case, so "lt" shows as "LT" in the rows the assertions compare.
     */
    private static DeviceInfo dev(String did, int addr, int type, String version, int roomId) {
        DeviceInfo dev = new DeviceInfo(did.toUpperCase(), roomId, type);
        dev.did = did;
        dev.addr = addr;
        dev.version = version;
        StorageHelper.devUpdate(dev);
        return dev;
    }

    @Before
    public void setUp() throws Exception {
        // The only room besides the default 0, so it is the single entry at position 0 of the room
        // picker used at the end of selectDevicesForAScene.
        EDBHelperManger.getInstance().getHelper().getDao(RoomInfo.class).create(new RoomInfo(12, "Hall"));
        dev("lt", 1, 43049, "9.2.8.1", 0);
        dev("fl", 2, 43049, "9.2.8.1", 0);
        // Stores scene ids 1 to 10 for "fl" (i + 1 for i from 0 to 9); with these ten stored, the
        // picker labels FL "Scenes full" and refuses it.
        for (int i = 0; i < 10; i++) {
            StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo(i + 1, "fl", "80", -1));
        }
        // NS has the same type as LT and FL but a lower version, and the expected light rows leave
        // it out.
        dev("ns", 3, 43049, "9.2.0.1", 0);
        ac = dev("ac", 4, 43756, "9.2.8.1", 0);
        dev("rp", 5, 43463, "9.2.8.1", 0);
        dev("cu", 6, 43499, "9.2.8.1", 0);
        dev("pn", 7, 43525, "9.2.8.1", 0);
        dev("mp", 8, 43518, "9.2.3.1", 0);
        dev("m0", 9, 43518, "9.2.16.1", 0);
        // HL and SN sit in room 12 (Hall); HL appears in the default list as well as after Hall is
        // picked.
        dev("hl", 10, 43049, "9.2.8.1", 12);
        dev("sn", 11, 43516, "9.2.8.1", 12);
        scene.sceneId = 5;
        scene.type = 1;
        // Both collections are static, so without clearing, commands or offline addresses left by
        // an earlier test in the same JVM could satisfy or break this test's contains checks.
        BLEDeviceStandIn.SENT.clear();
        BLEDeviceStandIn.OFFLINE.clear();
    }

    /**
     * Forces a measure and layout pass large enough (480 by 10000 px) for every adapter position
     * to get an attached view holder, since findViewHolderForAdapterPosition only returns holders
     * of laid-out children. Each row adds its text and a comma: a header without tv_name adds its
     * tv_hint, and an item adds its name plus the state in brackets when the state is not empty,
     * e.g. "Lights," then "FL(Scenes full),".
     */
    private static String rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView name = row.findViewById(R.id.tv_name);
            TextView state = row.findViewById(R.id.tv_state);
            sb.append(name == null ? ((TextView) row.findViewById(R.id.tv_hint)).getText()
                    : name.getText() + (state.getText().length() > 0 ? "(" + state.getText() + ")" : "")).append(',');
        }
        return sb.toString();
    }

    /**
     * Launches the picker as a caller would: the flag picks panel mode, the shared scene goes in
     * as FLAG_DATA and the given dids as the already selected list; setup() drives it through
     * create, start and resume so its views are ready.
     */
    private SceneSelectDevActivity select(boolean panel, String... selected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneSelectDevActivity.class)
                .putExtra(SceneSelectDevActivity.FLAG_IS_PANEL, panel)
                .putExtra(SceneSelectDevActivity.FLAG_DATA, scene)
                .putStringArrayListExtra(SceneSelectDevActivity.FLAG_SELECTED_DID_LIST, new ArrayList<>(Arrays.asList(selected)));
        return Robolectric.buildActivity(SceneSelectDevActivity.class, intent).setup().get();
    }

    @Test
    public void selectDevicesForAScene() {
        // With "rp" passed as already selected, the list holds positions 0 Lights, 1 LT, 2 FL, 3
        // HL, 4 Air conditioners, 5 AC, 6 Curtains, 7 CU; the clicks below use these indexes.
        SceneSelectDevActivity activity = select(false, "rp");
        RecyclerView list = activity.findViewById(R.id.rv_scene_fixed);
        assertEquals("Lights,LT,FL(Scenes full),HL,Air conditioners,AC,Curtains,CU,", rows(list));
        // Outside panel mode the next button stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_next).getVisibility());

        // a full device is refused
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // A refused device shows its state text as a toast and starts no editor.
        assertEquals("Scenes full", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the right editor opens, and its OK result is passed on
        rows(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent light = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SceneContentLightActivity.class.getName(), light.getComponent().getClassName());
        // The editor receives the device and the scene under the keys "FLAG_DATA" and
        // "FLAG_SCENE", checked here by string rather than by constant.
        assertEquals("lt", ((DeviceInfo) light.getParcelableExtra("FLAG_DATA")).did);
        assertEquals(5, ((RoomSceneInfo) light.getParcelableExtra("FLAG_SCENE")).sceneId);
        rows(list);
        // Position 5 is AC, which opens the AC editor for a result with request code 112.
        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SceneContentAcActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(112, started.requestCode);
        // Returning RESULT_OK makes the picker finish and pass the editor's result intent on as
        // its own, shown by the extra k=1 arriving unchanged.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("k", 1));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("k", 0));

        // a row that showed the full device, reused for one that is not, loses the full label
        rows(list);
        // Rebinding the holder that showed FL (position 2) with LT's data (position 1) checks that
        // binding clears tv_state instead of keeping the earlier "Scenes full". The raw Adapter
        // cast is needed because bindViewHolder cannot take a holder through the wildcard adapter
        // type.
        RecyclerView.ViewHolder fullRow = list.findViewHolderForAdapterPosition(2);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(fullRow, 1);
        assertEquals("", ((TextView) fullRow.itemView.findViewById(R.id.tv_state)).getText().toString());

        // the room picker refills the list
        activity = select(false);
        list = activity.findViewById(R.id.rv_scene_fixed);
        // Clicking the room label opens a popup, taken below as the application's latest popup
        // window; its content view is the ListView of rooms.
        activity.findViewById(R.id.tv_room).performClick();
        ListView rooms = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        rooms.performItemClick(null, 0, 0);
        assertEquals("Hall", ((TextView) activity.findViewById(R.id.tv_room)).getText().toString());
        // After the pick, only Hall's light HL remains under its header.
        assertEquals("Lights,HL,", rows(list));
    }

    @Test
    public void selectPanelsAndSaveTheRoomScene() {
        scene.type = 0;
        SceneSelectDevActivity activity = select(true);
        RecyclerView list = activity.findViewById(R.id.rv_scene_fixed);
        // toggle types of this room only; a pad without scene channels is left out
        assertEquals("PN,MP,", rows(list));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(SceneTogglePanelActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // In panel mode tv_next saves the room scene directly: a "Success" toast, the picker
        // finishes, and scene id 5 is read back from storage; get(0) relies on this being the
        // first stored room scene.
        activity.findViewById(R.id.tv_next).performClick();
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        ArrayList<RoomSceneInfo> scenes = new ArrayList<>();
        StorageHelper.queryRoomSceneAll(scenes);
        assertEquals(5, scenes.get(0).sceneId);
    }

    /**
     * Launches the AC editor for the ac device and the shared scene; a null panelBtn means a new
     * scene with default values and no delete button, while a stored DeviceSceneInfo makes the
     * editor load its saved command.
     */
    private SceneContentAcActivity editor(DeviceSceneInfo panelBtn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneContentAcActivity.class)
                .putExtra(SceneContentAcActivity.FLAG_DATA, ac)
                .putExtra(SceneContentAcActivity.FLAG_SCENE, scene)
                .putExtra(SceneContentAcActivity.FLAG_PANEL_BTN, panelBtn);
        return Robolectric.buildActivity(SceneContentAcActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void acSceneIsEditedAndSavedOnHeartbeat() {
        SceneContentAcActivity activity = editor(null);
        assertEquals("26℃", text(activity, R.id.tv_temp));
        assertEquals("Auto", text(activity, R.id.tv_mode));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_delete).getVisibility());

        activity.findViewById(R.id.iv_pwr).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_param).getVisibility());
        // Lets one second of main-looper time pass, so tasks posted with a delay of up to a second
        // run before the second power click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.iv_pwr).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_param).getVisibility());
        activity.findViewById(R.id.ll_mode).performClick();
        // Dialog items are picked by index: item 2 of the mode list gives Cool, item 3 of the
        // speed list gives High, and progress 4 on the bar reads 20℃.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("Cool", text(activity, R.id.tv_mode));
        activity.findViewById(R.id.ll_speed).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("High", text(activity, R.id.tv_speed));
        ((SeekBar) activity.findViewById(R.id.sk_temp)).setProgress(4);
        assertEquals("20℃", text(activity, R.id.tv_temp));

        // The save completes only once the device answers with a heartbeat, which arrives off the
        // main thread, so the test polls with waitFor until the editor finishes.
        activity.findViewById(R.id.tv_next).performClick();
        TestUtil.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The string is built by sendSceneSave as scene:<addr>:<sceneId>:<payload hex>, so 4 is
        // the AC's address, 5 the scene id and 01021403 the payload the editor built; the same hex
        // is stored as the scene's command.
        assertTrue(BLEDeviceStandIn.SENT.contains("scene:4:5:01021403"));
        ArrayList<DeviceSceneInfo> stored = new ArrayList<>();
        StorageHelper.queryDevScene("ac", stored);
        assertEquals("01021403", stored.get(0).command);
    }

    @Test
    public void storedAcSceneIsShownAndDeleted() {
        // Stored first so the editor opens on an existing scene with the shared scene's id 5, and
        // the delete path has a row to remove.
        DeviceSceneInfo btn = new DeviceSceneInfo(5, "ac", "00081e02", -1);
        StorageHelper.createOrUpdateDevScene(btn);
        SceneContentAcActivity activity = editor(btn);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_param).getVisibility());
        assertEquals("30℃", text(activity, R.id.tv_temp));
        assertEquals("Dry", text(activity, R.id.tv_mode));
        assertEquals("Medium", text(activity, R.id.tv_speed));

        activity.findViewById(R.id.tv_delete).performClick();
        // Delete asks for confirmation first; the positive button sends sceneDel:4:5 and removes
        // the stored row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestUtil.waitFor(activity::isFinishing);
        assertTrue(BLEDeviceStandIn.SENT.contains("sceneDel:4:5"));
        ArrayList<DeviceSceneInfo> stored = new ArrayList<>();
        StorageHelper.queryDevScene("ac", stored);
        assertTrue(stored.isEmpty());
    }

    @Test
    public void noHeartbeatGivesTheFailureAlert() {
        // Address 4 is marked offline, so the save is still recorded in SENT but the heartbeat
        // callback is never called for the AC.
        BLEDeviceStandIn.OFFLINE.add(4);
        SceneContentAcActivity activity = editor(null);
        activity.findViewById(R.id.tv_next).performClick();
        // The progress dialog is captured right after the click, while it is still the latest
        // dialog, because the failure alert takes over as latest once it shows.
        Dialog progress = ShadowAlertDialog.getLatestDialog();
        TestUtil.waitFor(() -> !progress.isShowing());
        assertEquals("Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
        ArrayList<DeviceSceneInfo> stored = new ArrayList<>();
        StorageHelper.queryDevScene("ac", stored);
        assertTrue(stored.isEmpty());
    }
}
