// Stand-in for the BLE SDK's device bean, because the vendor's SDK can't be fetched here.
package cn.com.broadlink.blelight.bean;

public class BLEDeviceInfo {
    public int addr;
    public String did;
    public String name;
    public String key;
    public int type;
    public int groupId;
    public long createTime;
    public String mac;
    public String token;
    public String extendInfo;
    public int high;
    public int cnt;
}
