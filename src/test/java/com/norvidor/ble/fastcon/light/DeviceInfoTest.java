/*
 * Checks DeviceInfo inside the running Application. It covers the feature flags and limits read
 * from the mask part of the version string, the byte payloads built for power, brightness and
 * colour, and icons chosen by type and sub-unit count. It also covers extend info defaults and
 * edits, Parcel round trips, and conversion to and from the SDK's BLEDeviceInfo. Each test builds
 * fresh objects with dev(), so no database is touched.
 */
package com.norvidor.ble.fastcon.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import cn.com.broadlink.blelight.bean.BLEDeviceInfo;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.bean.DevExtendInfoBean;
import com.norvidor.ble.fastcon.light.bean.VGroupBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.helper.DevConvertHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device model and the SDK conversion, in the running Application.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    /**
     * Name and address stay fixed and only type and version vary. A null version is allowed.
     */
    private static DeviceInfo dev(int type, String version) {
        DeviceInfo dev = new DeviceInfo("dev", 0, type);
        dev.version = version;
        return dev;
    }

    @Test
    public void featuresComeFromTheVersionString() {
        // 4 parts: the mask is the third part, 8257 = 0x2041
        DeviceInfo dev = dev(43049, "9.2.8257.60");
        // 0x2041 sets bits 0, 6 and 13. With that mask, controller, CW switch and fixed groups are
        // on and the timer is off.
        assertTrue(dev.supportController());
        assertFalse(dev.supportTimer());
        assertTrue(dev.supportCwSwitch());
        assertTrue(dev.supportFixedGroup());
        assertEquals(2, dev.getFactoryCode());
        // 5 parts: the mask is the fourth part
        dev.version = "9.2.1.8257.53";
        // The mask is the same as before, yet fixed groups now read false, so that flag depends on
        // more than the mask.
        assertTrue(dev.supportCwSwitch());
        assertTrue(dev.supportFloor());
        assertFalse(dev.supportFixedGroup());
        // 3 parts carry no feature bits; a bad string gives none and mask -1
        dev.version = "9.2.8257";
        assertFalse(dev.supportController());
        dev.version = "9.x.y.z";
        assertFalse(dev.supportController());
        assertEquals(-1, dev.getVersionMask());
        // bits 6/7 set the minimum brightness, bits 14/15 the scene limit
        dev.version = "9.2.49344.1"; // 0xc0c0
        // 0xc0c0 sets bits 6, 7, 14 and 15, giving minimum 20 and limit 64. Mask 0 falls back to 2
        // and 10.
        assertEquals(20, dev.minBrightness());
        assertEquals(64, dev.sceneCntLimit());
        dev.version = "9.2.0.1";
        assertEquals(2, dev.minBrightness());
        assertEquals(10, dev.sceneCntLimit());
    }

    @Test
    public void bleCommandBytes() {
        DeviceInfo dev = dev(43049, "9.2.64.60"); // bit 6: at least 5% = 7
        dev.pwr = 1;
        dev.lightness = 3;
        // With power on, lightness 3 is raised to the minimum 7 and 0x80 is added, giving 0x87.
        assertEquals("87", EConvertUtils.bytes2HexStr(dev.parsePwrOrLightness()));
        dev.lightness = 100;
        dev.w = 55;
        // The first byte is 0x80 | 100 = 0xe4. The last two are w, 55 = 0x37, and 255 - 55 = 200 =
        // 0xc8.
        assertEquals("e400000037c8", EConvertUtils.bytes2HexStr(dev.parseCW()));
        dev.r = 200;
        dev.g = 100;
        // The channels are scaled so that they sum to 255: r 200 and g 100 out of 300 become 170 =
        // 0xaa and 85 = 0x55.
        assertEquals("e400aa550000", EConvertUtils.bytes2HexStr(dev.parseRgb()));
        dev.r = dev.g = dev.b = 9;
        // When r, g and b are equal, the colour bytes are zero and the last two bytes are 0x7f
        // 0x7f instead.
        assertEquals("e40000007f7f", EConvertUtils.bytes2HexStr(dev.parseRgb()));
        dev.type = 43168;
        // For this type, equal channels stay as colour, each 255 / 3 = 85 = 0x55.
        assertEquals("e45555550000", EConvertUtils.bytes2HexStr(dev.parseRgb()));
        dev.pwr = 0;
        // With power off, parsePwrOnly gives a single zero byte.
        assertEquals("00", EConvertUtils.bytes2HexStr(dev.parsePwrOnly()));
    }

    @Test
    public void iconsPerType() {
        assertEquals(R.mipmap.icon_light, dev(43050, null).parseIcon());
        assertEquals(R.mipmap.icon_panel_3, dev(43463, null).parseIcon());
        assertEquals(R.mipmap.icon_gateway, dev(43500, null).parseIcon());
        // A type not matched by any rule gets the panel icon.
        assertEquals(R.mipmap.icon_panel, dev(1, null).parseIcon());
        DeviceInfo ac = dev(43756, null);
        assertEquals(R.mipmap.icon_ac_sub, ac.parseIcon());
        // The same type shows the sub-unit icon until cnt is set, here to 2.
        ac.cnt = 2;
        assertEquals(R.mipmap.icon_ac_gateway, ac.parseIcon());
    }

    @Test
    public void extendInfoDefaultsParseAndModify() {
        DeviceInfo panel = dev(43474, null);
        // A device with no extend info gets a default for its type, and that default is written
        // back into extendInfo, as the next checks show.
        DevExtendInfoBean extend = panel.parseExtendInfo();
        assertEquals(2, extend.vGroups.size());
        assertEquals("Key 2", extend.vGroups.get(1).name);
        assertNull(extend.curtainLimit);
        assertNotNull(panel.extendInfo);

        extend.vGroups.get(0).name = "Door";
        // modifyExtend stores the bean. A key name set to empty reads back as its default "Key n".
        panel.modifyExtend(extend);
        assertEquals("Door", panel.parseVGroup().get(0).name);
        extend.vGroups.get(0).name = "";
        panel.modifyExtend(extend);
        assertEquals("Key 1", panel.parseVGroup().get(0).name);

        // A curtain type gets no virtual groups but does get a curtain limit.
        DevExtendInfoBean curtain = dev(43499, null).parseExtendInfo();
        assertTrue(curtain.vGroups.isEmpty());
        assertNotNull(curtain.curtainLimit);
        // the scene channel count of a type 43518 pad comes from its mask: 0x03 = scene, 3
        assertEquals(3, dev(43518, "9.2.3.1").parseVGroup().size());
        // Type 43516 gets a default first group named "Someone".
        assertEquals("Someone", dev(43516, null).parseVGroup().get(0).name);
    }

    @Test
    public void parcelRoundTrip() {
        DeviceInfo dev = dev(43756, "9.2.1.5");
        dev.did = "a1b2";
        dev.addr = 12;
        dev.cnt = 3;
        dev.gatewayOnlineState = -3;
        dev.modifyExtend(new DevExtendInfoBean(java.util.Collections.singletonList(new VGroupBean("k"))));
        Parcel parcel = Parcel.obtain();
        dev.writeToParcel(parcel, 0);
        // The position goes back to 0 so that reading starts where writing began.
        parcel.setDataPosition(0);
        DeviceInfo back = DeviceInfo.CREATOR.createFromParcel(parcel);
        // Equal toString output covers the general fields, and cnt and gatewayOnlineState are also
        // checked on their own.
        assertEquals(dev.toString(), back.toString());
        assertEquals(3, back.cnt);
        assertEquals(-3, back.gatewayOnlineState);

        Parcel extendParcel = Parcel.obtain();
        // The extend bean parcels on its own as well and keeps its virtual group names.
        dev.parseExtendInfo().writeToParcel(extendParcel, 0);
        extendParcel.setDataPosition(0);
        assertEquals("k", DevExtendInfoBean.CREATOR.createFromParcel(extendParcel).vGroups.get(0).name);
    }

    @Test
    public void sdkAndAppDevicesConvert() {
        BLEDeviceInfo bleDev = new BLEDeviceInfo();
        bleDev.did = "00aa";
        bleDev.addr = 7;
        bleDev.groupId = 4;
        bleDev.type = 43756;
        bleDev.cnt = 5;
        DeviceInfo dev = DevConvertHelper.sdkDev2AppDev(bleDev);
        // The SDK's groupId becomes roomId, and cnt carries over in both directions.
        assertEquals(4, dev.roomId);
        assertEquals(5, dev.cnt);
        BLEDeviceInfo back = DevConvertHelper.appDev2SdkDev(dev);
        assertEquals("00aa", back.did);
        assertEquals(4, back.groupId);
        assertEquals(5, back.cnt);
        // A null SDK device converts to null.
        assertNull(DevConvertHelper.sdkDev2AppDev(null));
    }
}
