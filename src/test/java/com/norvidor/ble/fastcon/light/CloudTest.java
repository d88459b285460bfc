/*
 * Exercises cloud sync and QR sharing against an HTTPS server that is started on loopback for each
 * test, with the app's stored region pointed at that server's port. Saving a gateway starts an
 * upload, and the results land in the server's privateData map, keyed first by did and then by
 * tag; the helpers read them back and base64-decode payloads where needed. Other tests check that
 * a family flagged with savePhoneB(true) does not upload, that a QR code carries a family into a
 * freshly switched database, and that a download reports a separate status for lapsed data, a
 * refused token, an unreachable server and unusable QR text.
 */
package com.norvidor.ble.fastcon.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import cloud.CloudStandIn;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.helper.CloudShareHelper;
import com.norvidor.ble.fastcon.light.helper.DataUploadHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomChange;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtilsV2;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Cloud sync and QR share, against the cloud stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * The gateway's family info is looked up under this did with twenty zeros put in front of it,
     * as longGateway shows.
     */
    private static final String GATEWAY_DID = "a1b2c3d4e5f6";
    private static CloudStandIn cloud;
    private String region;

    /**
     * Started inside the test, so that its TLS context comes from the host's provider.
     */
    @Before
    public void startCloud() throws Exception {
        cloud = CloudStandIn.start(System.getProperty("cloud.keystore"), "changeit");
        // The region is stored as host:port, so cloud addresses built as app-service-<region>
        // reach this server's port; the QR test asserts that same prefix.
        region = "cloud.test:" + cloud.port();
        // commit() writes synchronously, so the region is saved before any helper reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_setting", Context.MODE_PRIVATE)
                .edit().putString("region", region).commit();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * Saving a device that has a token starts the sync traced in the first test. Blanking that
     * token later leaves no gateway.
     */
    private static DeviceInfo saveGateway() {
        DeviceInfo gateway = new DeviceInfo("Hub", 0, 43500);
        gateway.did = GATEWAY_DID;
        gateway.token = "00112233445566778899aabbccddeeff";
        StorageHelper.devUpdate(gateway);
        return gateway;
    }

    /**
     * Returns null when nothing is stored for the did or the tag, and the deletion checks rely on
     * that.
     */
    private static String stored(String did, String mtag) {
        Map<String, String> data = cloud.privateData.get(did);
        return data == null ? null : data.get(mtag);
    }

    /**
     * Payloads are stored as base64 without line wraps. This assumes an entry exists, so call it
     * only once the upload has arrived.
     */
    private static String decoded(String did, String mtag) {
        return new String(Base64.decode(stored(did, mtag), Base64.NO_WRAP));
    }

    @Test
    public void changesAreUploadedAndDeletedWithTheLastGateway() {
        TestUtil.saveDev("l1", 1, "Lamp", 43049, 0);
        FixedGroupInfo group = new FixedGroupInfo();
        group.fixedId = 7;
        group.kind = 1;
        group.name = "Upstairs";
        StorageHelper.groupCreateOrUpdate(group);
        DeviceInfo gateway = saveGateway();
        // Waits until the gateway reads back with isChanged set before the server's data is read.
        TestUtil.waitFor(() -> StorageHelper.devQueryById(GATEWAY_DID).isChanged);

        // the returned did/token are saved, and the family info reached the gateway once
        String did = StorageHelper.readGatewayDidToken().did;
        assertTrue(decoded(did, "devlist").contains("\"devname\":\"Lamp\""));
        String longGateway = "00000000000000000000" + GATEWAY_DID;
        assertEquals(did, JSON.parseObject(stored(longGateway, "ble_family")).getString("familyId"));
        // The entry is removed so that the assertNull further down shows the family info is not
        // sent a second time.
        cloud.privateData.remove(longGateway);

        // with the did saved, groups go up too
        EventBus.getDefault().post(new EventRoomChange());
        TestUtil.waitFor(() -> decoded(did, "devlist").contains("Upstairs"));
        assertNull(stored(longGateway, "ble_family"));

        // no gateway left: the devices and scenes are deleted from the cloud
        gateway.token = "";
        StorageHelper.devUpdate(gateway);
        TestUtil.waitFor(() -> stored(did, "devlist") == null);
        assertNull(stored(did, "scenelist"));
    }

    @Test
    public void aSharedFamilyDoesNotUpload() {
        // With this flag set, uploadToCloud leaves the stored gateway did empty, as asserted
        // below.
        StorageHelper.savePhoneB(true);
        saveGateway();
        DataUploadHelper.getInstance().uploadToCloud();
        assertTrue(StorageHelper.readGatewayDidToken().did.isEmpty());
    }

    private static BaseResult download(String qr) throws InterruptedException {
        // Capacity one is enough for the callback's single answer, which is handed from the
        // delivering thread to the test thread.
        BlockingQueue<BaseResult> answers = new ArrayBlockingQueue<>(1);
        CloudShareHelper.downloadAsync(qr, answers::add);
        // poll returns null after ten seconds, and the next assertion turns that into a failure
        // instead of a hang.
        BaseResult answer = answers.poll(10, TimeUnit.SECONDS);
        assertTrue(answer != null);
        return answer;
    }

    @Test
    public void familyIsSharedByQrCode() throws Exception {
        TestUtil.saveDev("l1", 1, "Lamp", 43049, 0).key = "secret";
        CloudShareHelper.UploadResult upload = CloudShareHelper.upload(false);
        assertEquals(0, upload.status);
        String qr = CloudShareHelper.genQrString(upload.data.get(0));
        assertEquals("https://qr.example/share/code?cloud=app-service-" + region + "&did=" + upload.data.get(0).did
                + "&token=" + upload.data.get(0).token, qr);

        // Switching to another family's database leaves no lamp and clears the shared flag, so
        // only the download can bring the lamp back.
        EDBHelperManger.getInstance().switchDatabase(new FamilyBean("other"));
        assertFalse(StorageHelper.isPhoneB());
        assertEquals(0, download(qr).status);
        DeviceInfo lamp = StorageHelper.devQueryById("l1");
        assertEquals("Lamp", lamp.name);
        assertNull(lamp.key);
        // The download also marks the current family as shared, and the lamp's key does not come
        // across.
        assertTrue(StorageHelper.isPhoneB());
    }

    @Test
    public void downloadFailures() throws Exception {
        // lapsed data
        String tmpAdd = "https://app-service-" + region + "/appsync/group/opendevprivatedata/tmpprivatedata?action=add&dataver=v1";
        // A param built from "{}" carries one data entry. A validTime of 0 makes the stored share
        // lapse at once.
        CloudShareHelper.UploadParam param = new CloudShareHelper.UploadParam("{}");
        param.dataList.get(0).validTime = 0;
        // Posted straight to the add endpoint, so the zero validTime reaches the server as it is.
        String reply = EOkHttpUtilsV2.getInstance().postJson(tmpAdd, 5, null, JSON.toJSONString(new Object[]{param}));
        CloudShareHelper.DidTokenBean lapsed = JSON.parseObject(reply, CloudShareHelper.UploadResult.class).data.get(0);
        assertEquals(1, download(CloudShareHelper.genQrString(lapsed)).status);
        // the server refuses a wrong token
        lapsed.token = "0";
        assertEquals(-1, download(CloudShareHelper.genQrString(lapsed)).status);
        // a failing server, and a QR text that gives no usable address
        assertEquals(-1, download("https://qr.example/share/code?cloud=app-service-cloud.test:1&did=a&token=b").status);
        // A space in the cloud value cannot form a usable address, and download reports that as
        // -3.
        assertEquals(-3, download("https://qr.example/share/code?cloud=a b&did=a&token=b").status);
    }
}
