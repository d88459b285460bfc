// Stand-in for the BLE SDK's heartbeat callback, because the vendor's SDK can't be fetched here.
package cn.com.broadlink.blelight.interfaces;

public interface OnDevHeartBeatCallback {
    void onCallback(int addr, int type, String data);
}
