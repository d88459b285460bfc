/*
 * Carries one RoomSceneInfo in a public field set by the constructor.
 */
package com.norvidor.ble.fastcon.light.ui.eventbus;

import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;

public class EventRoomSceneChange {
    public RoomSceneInfo mSceneInfo;

    public EventRoomSceneChange(RoomSceneInfo sceneInfo) {
        this.mSceneInfo = sceneInfo;
    }
}
