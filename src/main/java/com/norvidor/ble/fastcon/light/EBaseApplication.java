/*
 * Starts the app: onCreate prepares the utilities, reopens the database of the family saved in
 * settings and starts the data upload. createDefaultRoomScene gives a room its default scene
 * through StorageHelper and posts an event when asked.
 */
package com.norvidor.ble.fastcon.light;

import android.app.Application;

import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.DataUploadHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomSceneChange;
import com.norvidor.ble.fastcon.light.util.EAppUtils;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class EBaseApplication extends Application {

    /**
     * Cached pool shared across the app; it starts threads as tasks arrive and reuses idle ones,
     * so it has no fixed size.
     */
    public static final Executor FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first because the next steps read settings and resources through EAppUtils.
        EAppUtils.init(this);
        // 打开当前家庭的数据库
        EDBHelperManger.getInstance().switchDatabase(StorageHelper.readCurrentFamilyGlobal());
        DataUploadHelper.getInstance().init();
    }

    /**
     * Gives the room its default scene (type 0) when it has none yet.
     */
    public static void createDefaultRoomScene(int roomId, boolean notify) {
        // Scans every scene of the family, so the database must already be open through
        // switchDatabase.
        ArrayList<RoomSceneInfo> scenes = new ArrayList<>();
        StorageHelper.queryRoomSceneAll(scenes);
        for (RoomSceneInfo scene : scenes) {
            if (scene.roomId == roomId && scene.type == 0) {
                return;
            }
        }
        RoomSceneInfo scene = new RoomSceneInfo();
        scene.roomId = roomId;
        scene.name = EAppUtils.getString(R.string.scene_default_name);
        // sceneId and type stay 0, so the row is inserted with a generated id; the event is posted
        // only when the save succeeded and notify is set.
        if (StorageHelper.updateRoomScene(scene) && notify) {
            EventBus.getDefault().post(new EventRoomSceneChange(scene));
        }
    }
}
