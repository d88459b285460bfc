/*
 * Holds one mesh light-control device as an ORMLite row that can also travel between Android
 * components as a Parcelable. The dotted version string drives every capability query: its last
 * segment is a version number, its second segment a factory code, and a bitmask segment supplies
 * feature bits and, for one type, per-category channel counts. extendInfo holds the virtual groups
 * and curtain limit as JSON. It is rebuilt from the type code by createDefaultExtend whenever
 * parseExtendInfo finds nothing usable. The parse* methods turn the live state fields into command
 * bytes through BLSBleLight and EConvertUtils, and parseIcon maps the type code to a drawable.
 */
package com.norvidor.ble.fastcon.light.db.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.VCurtainBean;
import com.norvidor.ble.fastcon.light.bean.VGroupBean;
import com.norvidor.ble.fastcon.light.db.dao.BLEDeviceInfoDao;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are keyed by did and read and written through BLEDeviceInfoDao. Only fields marked
 * DatabaseField are stored.
 */
@DatabaseTable(tableName = "deviceInfoTable", daoClass = BLEDeviceInfoDao.class)
public class DeviceInfo implements Cloneable, Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor, so a parcel written by writeToParcel is
     * read back field by field in the same order.
     */
    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
    /**
     * Category codes compared against the high nibble of each mask byte in getMetaPadSupportCnt.
     */
    private static final int META_PAD_SCENE = 0;
    private static final int META_PAD_LIGHT = 1;
    private static final int META_PAD_CURTAIN = 2;
    private static final int META_PAD_SWITCH = 3;
    private static final int META_PAD_AC = 4;

    /**
     * Primary key of the table, so saving a second object with the same did targets the same row.
     */
    @DatabaseField(id = true)
    public String did;
    @DatabaseField
    public int addr;
    @DatabaseField
    public String name;
    @DatabaseField
    public String key;
    @DatabaseField
    public int type;
    /**
     * Only the value 1 counts as on; every command builder tests pwr == 1, so any other value is
     * sent as off.
     */
    @DatabaseField
    public int pwr = 0;
    /**
     * Raised to minBrightness() before it is sent, and parseRgb keeps only its low 7 bits, so the
     * values that matter lie in 0..127.
     */
    @DatabaseField
    public int lightness = 100;//Brightness
    @DatabaseField
    public int r = 0;
    @DatabaseField
    public int g = 0;
    @DatabaseField
    public int b = 0;
    @DatabaseField
    public int order;
    @DatabaseField
    public int orderInAll;
    @DatabaseField
    public int roomId;
    @DatabaseField
    public long createTime;
    @DatabaseField
    public boolean isChanged;
    @DatabaseField
    public String version;
    @DatabaseField
    public int audioEditFlag = 0;

    @DatabaseField
    public String mac;

    @DatabaseField
    public String token;

    @DatabaseField
    public int configState;

    /**
     * Read back through parseExtendInfo and written by modifyExtend or createDefaultExtend.
     */
    @DatabaseField
    public String extendInfo;//Device extension information (virtual groups, curtain limits) as JSON
    /**
     * These five fields have no DatabaseField, so they are lost when the row is reloaded from the
     * database, though they survive parcelling.
     */
    public int w = 0;
    public int rgbPwr = 0;
    public int rgbLightness = 100;
    public int gatewayOnlineState = 9999;//9999: default, unknown
    /**
     * Only the value 3 is tested here, by is4096.
     */
    public int high;

    /**
     * Persisted; parseIcon picks a different icon for type 43756 when it is above zero.
     */
    @DatabaseField
    public int cnt;

    public DeviceInfo() {
    }


    public DeviceInfo(String name) {
        this.name = name;
    }

    public DeviceInfo(String name, int roomId, int type) {
        this.name = name;
        this.roomId = roomId;
        this.type = type;
    }


    /**
     * Must read in exactly the order writeToParcel writes, because Parcel values carry no names. A
     * field added to one method must be added to the other at the same position.
     */
    protected DeviceInfo(Parcel in) {
        did = in.readString();
        addr = in.readInt();
        name = in.readString();
        key = in.readString();
        type = in.readInt();
        pwr = in.readInt();
        lightness = in.readInt();
        r = in.readInt();
        g = in.readInt();
        b = in.readInt();
        order = in.readInt();
        orderInAll = in.readInt();
        roomId = in.readInt();
        createTime = in.readLong();
        isChanged = in.readByte() != 0;
        version = in.readString();
        audioEditFlag = in.readInt();
        mac = in.readString();
        token = in.readString();
        configState = in.readInt();
        extendInfo = in.readString();
        w = in.readInt();
        rgbPwr = in.readInt();
        rgbLightness = in.readInt();
        gatewayOnlineState = in.readInt();
        high = in.readInt();
        cnt = in.readInt();
    }

    public boolean is4096() {
        return high == 3;
    }

    /**
     * Always goes through parseExtendInfo, so calling it can rewrite extendInfo with defaults as a
     * side effect.
     */
    public List<VGroupBean> parseVGroup() {
        DevExtendInfoBean extendInfoBean = parseExtendInfo();
        return extendInfoBean.vGroups;
    }

    /**
     * Falls back to the type defaults when the string is empty, parses to null, has no groups, or
     * its first group has an empty name. The fallback also overwrites extendInfo.
     */
    public DevExtendInfoBean parseExtendInfo() {
        if (TextUtils.isEmpty(this.extendInfo)) {
            return createDefaultExtend();
        }
        // A malformed string is not caught here, so any exception from the parser reaches the
        // caller.
        DevExtendInfoBean extendInfoBean = JSON.parseObject(this.extendInfo, DevExtendInfoBean.class);
        if (extendInfoBean == null || extendInfoBean.vGroups == null || extendInfoBean.vGroups.isEmpty() || TextUtils.isEmpty(extendInfoBean.vGroups.get(0).name)) {
            return createDefaultExtend();
        } else {
            return extendInfoBean;
        }
    }

    /**
     * Replaces the whole stored JSON, so pass a bean that still carries every group and the
     * curtain limit to keep.
     */
    public void modifyExtend(DevExtendInfoBean extendInfoBean) {
        this.extendInfo = JSON.toJSONString(extendInfoBean);
    }

    /**
     * Builds the default virtual groups for the device type and stores them in extendInfo
     */
    public DevExtendInfoBean createDefaultExtend() {
        DevExtendInfoBean res = new DevExtendInfoBean();
        List<VGroupBean> vGroupBeans = new ArrayList<>();
        // The number of default groups follows the type code: one to six numbered keys for panel
        // types, or two state names for the sensor types. Types not listed get no groups.
        switch (this.type) {
            case 43525:
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 1)));
                break;
            case 43474:
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 1)));
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 2)));
                break;
            case 43462:
            case 43463:
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 1)));
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 2)));
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 3)));
                break;
            case 43472:
            case 43473:
            case 43680:
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 1)));
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 2)));
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 3)));
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 4)));
                break;
            case 43459:
            case 43461:
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 1)));
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 2)));
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 3)));
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 4)));
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 5)));
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.pannel_key_name, 6)));
                break;
            case 43516:
            case 43808:
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.sensor_state_someone)));
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_ir_no_one)));
                break;
            case 43505:
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_door_open)));
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_door_close)));
                break;
            case 43791:
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_water_alarm)));
                vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.common_water_normal)));
                break;
            // The group count comes from the scene nibble of the version mask, so a mask that
            // reports no scene channel yields no groups for this type.
            case 43518:
                int supportCnt = metaPadSupportSceneCnt();
                for (int i = 0; i < supportCnt; i++) {
                    vGroupBeans.add(new VGroupBean(EAppUtils.getString(R.string.metapad_bind_channel, i + 1)));
                }
                break;
            default:
                break;
        }

        // Only replaces the bean's groups when this type has defaults, leaving the bean's own
        // initial groups otherwise.
        if (!vGroupBeans.isEmpty()) {
            res.vGroups.clear();
            res.vGroups.addAll(vGroupBeans);
        }
        // A curtain limit is attached only for curtain types, so other types serialize without
        // one.
        if (BLEControlHelper.isCurtain(type)) {
            res.curtainLimit = new VCurtainBean();
        }
        // Persisting the defaults here means a later parseExtendInfo finds them, as long as the
        // first group has a name.
        this.extendInfo = JSON.toJSONString(res);
        return res;
    }

    /**
     * Compares the last version segment. For example, a version ending in ".48" passes and one
     * ending in ".47" does not. An unparseable version gives -1 and fails every such check.
     */
    public boolean supportDefaultScene() {
        return getVersionMask() >= 48;
    }

    public boolean supportFloor() {
        return getVersionMask() >= 53;
    }

    /**
     * The light check runs first, so a type that both helpers accept needs version 54. Types that
     * are neither never support fixed groups.
     */
    public boolean supportFixedGroup() {
        if (BLEControlHelper.isLight(type)) {
            return getVersionMask() >= 54;
        } else if (BLEControlHelper.isCurtain(type)) {
            return getVersionMask() >= 21;
        }
        return false;
    }

    /**
     * bit0
     */
    public boolean supportController() {
        return isSupportFun(0, 0);
    }

    /**
     * bit1
     */
    public boolean supportTimer() {
        return isSupportFun(0, 1);
    }

    /**
     * bit5
     */
    public boolean supportSceneControl() {
        return isSupportFun(0, 5);
    }

    /**
     * bit3
     */
    public boolean supportRoomSceneMode() {
        return isSupportFun(0, 3);
    }

    /**
     * bit4
     */
    public boolean supportColorSwitch() {
        return isSupportFun(0, 4);
    }

    /**
     * bit8
     */
    public boolean supportColorJump() {
        return isSupportFun(1, 0);
    }

    /**
     * bit9
     */
    public boolean supportRoomSceneExcept() {
        return isSupportFun(1, 1);
    }

    /**
     * bit10
     */
    public boolean supportTempGroup() {
        return isSupportFun(1, 2);
    }

    /**
     * bit11
     */
    public boolean supportStatusUpload() {
        return isSupportFun(1, 3);
    }

    /**
     * bit12
     */
    public boolean supportGateway() {
        return isSupportFun(1, 4);
    }

    /**
     * bit13
     */
    public boolean supportCwSwitch() {
        return isSupportFun(1, 5);
    }

    /**
     * bit24 -- Alexa Enable
     */
    public boolean supportAlexaEnable() {
        return isSupportFun(3, 0);
    }

    /**
     * bit25 -- wb mode
     */
    public boolean supportWhiteMode() {
        return isSupportFun(3, 1);
    }


    /**
     * Each returns the low-nibble count of the first mask byte whose high nibble equals the
     * category, or 0 when none matches or the version cannot be parsed.
     */
    public int metaPadSupportSceneCnt() {
        return getMetaPadSupportCnt(META_PAD_SCENE);
    }

    public int metaPadSupportLightCnt() {
        return getMetaPadSupportCnt(META_PAD_LIGHT);
    }

    public int metaPadSupportCurtainCnt() {
        return getMetaPadSupportCnt(META_PAD_CURTAIN);
    }

    public int metaPadSupportAcCnt() {
        return getMetaPadSupportCnt(META_PAD_AC);
    }

    /**
     * Support backlight configuration
     */
    public boolean supportBackLight() {
        return isSupportFun(2, 0);
    }

    //===============================Parsing data functions================================
    public int getVersionMask() {
        try {
            String[] splits = version.split("\\.");
            return Integer.parseInt(splits[splits.length - 1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * bit6bit7 of the feature mask
     * neither: 1%; bit6 only: 5%; bit7 only: 10%; both: 15%
     *
     * @return Minimum brightness on the 0..127 scale
     */
    public int minBrightness() {
        // Both bits come from byte 0 of the feature mask, so the result depends on the version
        // string format checked in isSupportFun.
        boolean bit6 = isSupportFun(0, 6);
        boolean bit7 = isSupportFun(0, 7);
        float rate;
        if (!bit6 && !bit7) {//1%
            rate = 0.01f;
        } else if (bit6 && !bit7) {//5%
            rate = 0.05f;
        } else if (!bit6 && bit7) {//10%
            rate = 0.1f;
        } else {// 15%
            rate = 0.15f;
        }
        // Rounds up on the 0..127 scale: 1% gives ceil(1.27) = 2, 5% gives 7, 10% gives 13 and 15%
        // gives 20.
        return (int) Math.ceil(127 * rate);
    }

    /**
     * bit14bit15 of the feature mask
     * <p>
     * 0x00 = 10
     * 0x01 = 16
     * 0x10 = 32
     * 0x11 = 64
     */
    public int sceneCntLimit() {
        int limit;
        boolean scene8 = isSupportFun(1, 6);
        boolean scene9 = isSupportFun(1, 7);
        // Bit 15 carries weight 2 and bit 14 weight 1. For example, only bit 14 set gives res 1
        // and a limit of 16.
        int res = (scene9 ? 2 : 0) + (scene8 ? 1 : 0);
        switch (res) {
            case 0://00=10
                limit = 10;
                break;
            case 1://01=16
                limit = 16;
                break;
            case 2://10=32
                limit = 32;
                break;
            case 3://11=64
                limit = 64;
                break;
            default:
                limit = 0;
                break;
        }
        Log.i("jyq_limit", "sceneCntLimit: " + limit);
        return limit;
    }

    /**
     * Obtain factory parameters
     */
    public int getFactoryCode() {
        // Reads the second segment, so for "9.2.1.5783" the result is 2. A version with one
        // segment or a non-number there returns -1.
        try {
            String[] splits = version.split("\\.");
            return Integer.parseInt(splits[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The specified type of device does not support modifying the mesh address
     */
    public boolean supportChangeAddr() {
        // Every other type, including 0, is allowed to change its mesh address.
        return type != 43049 && type != 43051;
    }

    /**
     * Feature bit n is byte n / 8, bit n % 8 of the mask. For example, bit 13 is byteIndex 1 and
     * bitIndex 5.
     */
    private boolean isSupportFun(int byteIndex, int bitIndex) {
        //This device type reports no feature bits
        if (type == 43518) {
            return false;
        }
        try {
            String[] splits = version.split("\\.");
            // Versions with fewer than four segments report no features at all. split drops
            // trailing empty strings, so a trailing dot adds no segment.
            if (splits.length < 4) {
                return false;
            }
            int mask = 0;
            if (splits.length == 5) {//Version with factory parameters: 9.2.1.5783
                mask = Integer.parseInt(splits[3]);
            } else {// regular version  9.2.5783.
                mask = Integer.parseInt(splits[2]);
            }
            // For example, a mask of 4660 (0x1234) with byteIndex 1 gives byte 0x12. With bitIndex
            // 1 the test is 0x12 & 0x02 = 2, which is true.
            int offset = byteIndex * 8;//Convert byte index to offset bit, so that it can be directly used in bit operations
            int getMask = mask >> offset & 0x000000ff;//Take out the required bytes
            int bit = 1 << bitIndex;//Construct the target bit mask
            int targetBit = getMask & bit;//Take out the status of the target bit
            return targetBit != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the same mask segment as isSupportFun but does not apply that method's type exclusion.
     */
    private int getMetaPadSupportCnt(int index) {
        try {
            String[] splits = version.split("\\.");
            if (splits.length < 4) {
                return 0;
            }
            int mask = 0;
            if (splits.length == 5) {//Version with factory parameters: 9.2.1.5783
                mask = Integer.parseInt(splits[3]);
            } else {// regular version  9.2.5783.
                mask = Integer.parseInt(splits[2]);
            }
            // Scans bytes from lowest to highest and stops at the first category match. For
            // example, a mask of 0x0312 has byte 0 = 0x12 (category 1, count 2) and byte 1 = 0x03
            // (category 0, count 3). A scene lookup therefore returns 3 and a light lookup returns
            // 2.
            for (int i = 0; i < 4; i++) {
                int offset = i * 8;//Convert byte index to offset bit, so that it can be directly used in bit operations
                int getMask = mask >> offset & 0x000000ff;//Take out the required bytes
                // A zero byte reads as category 0 with count 0, so for a scene lookup it ends the
                // scan with 0 if it comes before the real scene byte.
                int cnt = getMask & 0x0f;
                int t = (getMask & 0xf0) >> 4;
                if (t == index) {
                    return cnt;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Minimum brightness supported by the device
     */
    private int getBleLightnessMin() {
        return minBrightness();
    }

    //Brightness + switch
    public byte[] parsePwrOrLightness() {
        // Raises low values to the device minimum. For example, lightness 0 with neither
        // brightness bit set is sent as 2.
        int lightnessTruth = Math.max(getBleLightnessMin(), lightness);
        String orders = BLSBleLight.generateLightCommandWithState(pwr == 1, lightnessTruth);
        return EConvertUtils.hexStr2Bytes(orders);
    }

    public byte[] parsePwrOnly() {
        String orders = BLSBleLight.generateLightCommandWithState(pwr == 1);
        return EConvertUtils.hexStr2Bytes(orders);
    }

    //cold and warm WB
    public byte[] parseCW() {
        int lightnessTruth = Math.max(getBleLightnessMin(), lightness);
        // The two white channels always sum to 255. For example, w = 200 sends 200 and 55.
        String orders = BLSBleLight.generateLightCommandWithState(pwr == 1, lightnessTruth, w, 255 - w);
        return EConvertUtils.hexStr2Bytes(orders);
    }

    //RGB
    public byte[] parseRgb() {
        // Layout: byte 0 holds power and brightness, bytes 1 to 3 hold blue, red and green in that
        // order, and bytes 4 and 5 are extra channels used only for white.
        byte[] rgbBytes = new byte[6];
        int usingLightness = Math.max(getBleLightnessMin(), lightness);
        // For example, power on with lightness 100 gives 0x80 + 100 = 228. A lightness above 127
        // loses its high bits to the mask.
        int bright = (pwr == 1 ? 0x80 : 0) + (usingLightness & 0x7f);//High bit: power, low 7 bits: brightness
        rgbBytes[0] = (byte) bright;
        // Any grey, including black, counts as white here. Type 43168 sends full colour channels,
        // while other types send the two extra channels at 127 with the colour channels zeroed.
        if ((b == r && r == g)) {//Equal channels: white
            if (type == 43168) {
                rgbBytes[1] = (byte) 255;
                rgbBytes[2] = (byte) 255;
                rgbBytes[3] = (byte) 255;
                rgbBytes[4] = 0;
                rgbBytes[5] = 0;
            } else {
                rgbBytes[1] = 0;
                rgbBytes[2] = 0;
                rgbBytes[3] = 0;
                rgbBytes[4] = 127;
                rgbBytes[5] = 127;
            }
        } else {
            rgbBytes[1] = (byte) b;
            rgbBytes[2] = (byte) r;
            rgbBytes[3] = (byte) g;
            rgbBytes[4] = 0;
            rgbBytes[5] = 0;
        }

        int bIntData = rgbBytes[1] & 0xff;
        int rIntData = rgbBytes[2] & 0xff;
        int gIntData = rgbBytes[3] & 0xff;
        // Scales the colour channels so their sum is about 255. For example, b=0, r=100, g=50
        // gives rate 1.7, so r becomes 170 and g becomes 85. When all three are zero, the float
        // division gives infinity and 0 times infinity casts back to 0, so the bytes stay 0
        // without an exception.
        float rate = 255f / (bIntData + rIntData + gIntData);
        bIntData = (int) (bIntData * rate);
        rIntData = (int) (rIntData * rate);
        gIntData = (int) (gIntData * rate);
        rgbBytes[1] = (byte) bIntData;
        rgbBytes[2] = (byte) rIntData;
        rgbBytes[3] = (byte) gIntData;
        ELogUtils.d("jyq_device", String.format("rate: %.2f, parseRgb:%s", rate, EConvertUtils.bytes2HexStr(rgbBytes)));
        return rgbBytes;
    }

    //RGB switch and brightness
    public byte[] parseRgbPwrOrLightness() {
        // Uses rgbLightness as stored, without the minimum-brightness clamp that the white-light
        // commands apply.
        String orders = BLSBleLight.generateComposeCommandWithState(rgbPwr == 1, rgbLightness);
        return EConvertUtils.hexStr2Bytes(orders);
    }

    public byte[] parseRgbPwrOnly() {
        String orders = BLSBleLight.generateComposeCommandWithState(rgbPwr == 1);
        return EConvertUtils.hexStr2Bytes(orders);
    }

    public byte[] parseBothPwrOnly() {
        String orders = BLSBleLight.generateLightAllCommandWithState(pwr == 1);
        return EConvertUtils.hexStr2Bytes(orders);
    }

    /**
     * Passes red, green and blue in that order, unlike the blue-red-green byte order that parseRgb
     * builds itself.
     */
    public byte[] parseComposeRgb() {
        String orders = BLSBleLight.generateComposeCommandWithState(r, g, b);
        return EConvertUtils.hexStr2Bytes(orders);
    }

    public int parseIcon() {
        // Types not listed keep this generic panel icon.
        int icon = R.mipmap.icon_panel;
        switch (type) {
            case 43049:
            case 43050:
            case 43051:
            case 43168:
            case 43169:
            case 43709:
            case 43745:
            case 43754:
            case 43759:
                icon = R.mipmap.icon_light;
                break;
            case 43525:
                icon = R.mipmap.icon_panel_1;
                break;
            case 43474:
                icon = R.mipmap.icon_panel_2;
                break;
            case 43462:
            case 43463:
                icon = R.mipmap.icon_panel_3;
                break;
            case 43472:
            case 43473:
            case 43680:
                icon = R.mipmap.icon_panel_4;
                break;
            case 43459:
            case 43461:
            case 43518:
                icon = R.mipmap.icon_panel_6;
                break;
            case 43516:
                icon = R.mipmap.icon_ir;
                break;
            case 43808:
                icon = R.mipmap.icon_radar;
                break;
            case 43505:
                icon = R.mipmap.icon_door;
                break;
            case 43499:
                icon = R.mipmap.icon_curtain;
                break;
            case 43500:
                icon = R.mipmap.icon_gateway;
                break;
            case 43531:
                icon = R.mipmap.icon_fan;
                break;
            case 43791:
                icon = R.mipmap.icon_sensor_water;
                break;
            // The same type gets a different icon once cnt is positive.
            case 43756:
                icon = R.mipmap.icon_ac_sub;
                if (cnt > 0) {
                    icon = R.mipmap.icon_ac_gateway;
                }
                break;
        }
        return icon;
    }

    /**
     * A field-by-field copy. Every field is a primitive or an immutable String, so changing the
     * copy never changes the original.
     */
    @Override
    public DeviceInfo clone() throws CloneNotSupportedException {
        return (DeviceInfo) super.clone();
    }

    /**
     * Leaves out rgbPwr, rgbLightness, gatewayOnlineState, high and cnt, so logs do not show those
     * values.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "did='" + did + '\'' +
                ", addr=" + addr +
                ", name='" + name + '\'' +
                ", key='" + key + '\'' +
                ", type=" + type +
                ", pwr=" + pwr +
                ", lightness=" + lightness +
                ", r=" + r +
                ", g=" + g +
                ", b=" + b +
                ", order=" + order +
                ", orderInAll=" + orderInAll +
                ", roomId=" + roomId +
                ", createTime=" + createTime +
                ", isChanged=" + isChanged +
                ", version='" + version + '\'' +
                ", audioEditFlag=" + audioEditFlag +
                ", mac='" + mac + '\'' +
                ", token='" + token + '\'' +
                ", configState=" + configState +
                ", extendInfo='" + extendInfo + '\'' +
                ", w=" + w +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order defines the parcel layout that the Parcel constructor reads back. isChanged
     * is stored as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(did);
        dest.writeInt(addr);
        dest.writeString(name);
        dest.writeString(key);
        dest.writeInt(type);
        dest.writeInt(pwr);
        dest.writeInt(lightness);
        dest.writeInt(r);
        dest.writeInt(g);
        dest.writeInt(b);
        dest.writeInt(order);
        dest.writeInt(orderInAll);
        dest.writeInt(roomId);
        dest.writeLong(createTime);
        dest.writeByte((byte) (isChanged ? 1 : 0));
        dest.writeString(version);
        dest.writeInt(audioEditFlag);
        dest.writeString(mac);
        dest.writeString(token);
        dest.writeInt(configState);
        dest.writeString(extendInfo);
        dest.writeInt(w);
        dest.writeInt(rgbPwr);
        dest.writeInt(rgbLightness);
        dest.writeInt(gatewayOnlineState);
        dest.writeInt(high);
        dest.writeInt(cnt);
    }
}
