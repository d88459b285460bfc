/*
 * Pairs a DeviceInfo with an int state, both public and set by the constructor.
 */
package com.norvidor.ble.fastcon.light.ui.eventbus;

import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;

public class EventGatewayOnlineStateChange {
    public DeviceInfo mDevInfo;
    public int state;

    public EventGatewayOnlineStateChange(DeviceInfo devInfo, int state) {
        this.mDevInfo = devInfo;
        this.state = state;
    }
}
