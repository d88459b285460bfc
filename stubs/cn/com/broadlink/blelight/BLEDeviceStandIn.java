// Stand-in for the BLE mesh devices, because no real devices or radio exist here: records every
// command sent and, for addressed commands, answers with a heartbeat unless the address is OFFLINE.
package cn.com.broadlink.blelight;

import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BLEDeviceStandIn {
    public static final List<String> SENT = new CopyOnWriteArrayList<>();
    public static final Set<Integer> OFFLINE = ConcurrentHashMap.newKeySet();

    static void receive(int addr, String command, byte[] payload) {
        SENT.add(command);
        OnDevHeartBeatCallback cb = BLSBleLight.heartBeatCallback;
        if (BLSBleLight.receiving && cb != null && !OFFLINE.contains(addr)) {
            cb.onCallback(addr, 0, EConvertUtils.bytes2HexStr(payload));
        }
    }
}
