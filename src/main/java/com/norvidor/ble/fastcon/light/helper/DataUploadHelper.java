/*
 * Rebuilds a snapshot of the local devices, fixed groups and scenes and posts it as JSON to a
 * region-specific cloud endpoint whenever one of six EventBus change events arrives. uploadToCloud
 * refills the shared list fields from StorageHelper, picks out gateways that have a token, wraps
 * each record in the nested private bean classes, base64-encodes each sub-list and posts the whole
 * body. On a success status it caches the returned did/token pair and calls
 * uploadFamilyInfoToGateway for each gateway not yet flagged; with no gateway it calls
 * deleteGatewayFromCloud instead. Bean constructors read roomList through queryRoomNameById, so
 * rooms must be loaded before any bean is built.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.provider.Settings;
import android.text.TextUtils;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.bean.BaseResult;
import com.norvidor.ble.fastcon.light.bean.VGroupBean;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGatewayDelete;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGroupChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomListChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomSceneChange;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EEncryptUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.okhttp.EOkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataUploadHelper {

    /**
     * volatile so the double-checked locking in getInstance cannot hand another thread a partly
     * constructed instance.
     */
    private volatile static DataUploadHelper instance;
    private static final String URL_DATA_UPLOAD  = "/appsync/group/opendevprivatedata/privatedata?action=add&dataver=v1";
    private static final String URL_GATEWAY_DELETE  = "/appsync/group/opendevprivatedata/privatedata?action=del&dataver=v1";
    /**
     * Working copies of storage data, filled again at each upload; roomList is also read by
     * queryRoomNameById while beans are built, and CopyOnWriteArrayList lets those reads iterate
     * while another upload refills the list.
     */
    private List<DeviceInfo> devList = new CopyOnWriteArrayList<>();
    private List<FixedGroupInfo> groupList = new CopyOnWriteArrayList<>();
    private List<RoomSceneInfo> roomSceneList = new CopyOnWriteArrayList<>();
    private List<RoomInfo> roomList = new CopyOnWriteArrayList<>();


    private DataUploadHelper() {
        // 注册
        EventBus.getDefault().register(this);
    }

    /**
     * The first call constructs the instance, and that is when it registers with EventBus; later
     * calls return the same object.
     */
    public static DataUploadHelper getInstance() {
        if (instance == null) {
            synchronized (DataUploadHelper.class) {
                if (instance == null) {
                    instance = new DataUploadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Has no body: calling getInstance().init() only makes sure the singleton, and so its EventBus
     * subscription, exists.
     */
    public void init() {

    }

    /**
     * Each of the six handlers ignores the event's contents and runs a full upload; BACKGROUND
     * delivery keeps the blocking HTTP call off the main thread when the event is posted from it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventRoomSceneChange event) {
        uploadToCloud();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventRoomListChange event) {
        uploadToCloud();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventRoomChange event) {
        uploadToCloud();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventDevChange event) {
        uploadToCloud();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventGroupChange event) {
        uploadToCloud();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(EventGatewayDelete event) {
        uploadToCloud();
    }

    /**
     * Blocks until the post returns and then parses the response; each call sends the complete
     * current data set rather than only what changed. On phone B it returns before touching
     * storage or the network, so nothing is uploaded or deleted there.
     */
    public void uploadToCloud() {
        // 手机B不需要上传
        if(StorageHelper.isPhoneB()){
            ELogUtils.w("jyq_upload", "phoneB no need to upload, skip.");
            return;
        }

        /*
            1、获取所有设备、场景数据
            2、以各个蓝牙网关为单元 组合数据，包含该网关的所有设备、组、场景数据
            3、数据base64编码，组合为request上传的数据包
         */
        StorageHelper.devQueryAll(devList);
        // 获取所有网关设备
        ArrayList<DeviceInfo> gateways = new ArrayList<>();
        for (DeviceInfo dev: devList) {
            // Only gateway-type devices with a non-empty token count as gateways; a gateway
            // without a token is still sent below as an ordinary device entry.
            if (BLEControlHelper.isGateway(dev.type) && !TextUtils.isEmpty(dev.token)) {
                gateways.add(dev);
            }
        }

        // Returns without loading groups, scenes or rooms; deleteGatewayFromCloud itself does
        // nothing when no did/token pair is cached.
        if(gateways.isEmpty()) {
            ELogUtils.w("jyq_upload", "no gateway found, no need to upload.");

            //若上传过了，删除掉
            deleteGatewayFromCloud();
            return;
        }

        // groupList is replaced by the returned list rather than filled in place like the other
        // three fields.
        groupList = StorageHelper.groupQueryAll();
        StorageHelper.queryRoomSceneAll(roomSceneList);
        // roomList must be loaded here, before any bean constructor below calls queryRoomNameById;
        // otherwise every room name would come out empty.
        StorageHelper.roomQueryAllFloor(EAppUtils.getTopActivity(), roomList);

        // 2、解析网关信息，生成网关bean
        DeviceInfo gateway = gateways.get(0);

        // The first gateway found becomes the parent did/pid of every device, group and scene
        // entry, while each gateway also gets its own GatewayDev entry. Example: gateways A and B
        // plus three other devices give A, B, then five UploadDev entries (devList still contains
        // A and B), all with parent did A.
        ArrayList<GatewayDev> uploadDevList = new ArrayList<>();
        for (DeviceInfo info: gateways) {
            uploadDevList.add(new GatewayDev(info));
        }

        // 3、将所有设备加入该网关bean
        for (DeviceInfo dev : devList) {
            uploadDevList.add(new UploadDev(gateway, dev));
        }

        // 4、添加所有固定分组
        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        // Groups are sent only when a did/token pair is already cached, such as the one saved
        // after an earlier successful post below.
        if(!TextUtils.isEmpty(didTokenBean.did) && !TextUtils.isEmpty(didTokenBean.token)) {
            for (FixedGroupInfo group : groupList) {

                // Each group's sdid is derived from the cached did joined with the group's
                // fixedId, so it stays the same across uploads as long as the cached did does.
                uploadDevList.add(new UploadDev(gateway, group, didTokenBean.did));
            }
        } else {
            ELogUtils.w("jyq_upload", "cached token is null, group no need to upload.");
        }

        // The list is serialized and base64-encoded here, so entries added to uploadDevList
        // afterwards would not be sent.
        UploadSubBean devListBean = new UploadSubBean("devlist", uploadDevList);

        // 场景信息
        ArrayList<SceneModuleWrap> scenelist =  new ArrayList<>();
        // Scenes whose roomId is zero or below are kept whether or not any device exists; only
        // positive room ids are checked, with one storage query per scene.
        for (RoomSceneInfo scene : roomSceneList) {
            // 过滤掉一键配网场景，过滤掉房间里没有设备的场景
            if (scene.type == 0 || (scene.roomId > 0 && StorageHelper.devQueryByRoom(scene.roomId).isEmpty())) {
                continue;
            }
            // Every scene is tied to the first gateway's did, as the devices are.
            SceneModuleWrap wrap = new SceneModuleWrap(gateway.did, scene);
            scenelist.add(wrap);
        }

        UploadSubBean sceneListBean  = new UploadSubBean("scenelist", scenelist);

        ArrayList<UploadFamilyBean> informlist = new ArrayList<>();
        // Exactly one family entry, holding the current family's name and the time in seconds.
        informlist.add(new UploadFamilyBean());
        UploadSubBean familyInfoBean  = new UploadSubBean("familyInfo", informlist);

        // 8、将数据列表加入网关表，使能网关 添加话题
        List<UploadSubBean> dataList = new ArrayList<>();
        // The sub-beans go out in the order devlist, scenelist, familyInfo.
        dataList.add(devListBean);
        dataList.add(sceneListBean);

        dataList.add(familyInfoBean);

        ArrayList<UploadGatewayBean> tokenbean = new ArrayList<>();
        // Each gateway is listed with a token derived by getToken, not with its raw stored token.
        for (DeviceInfo info: gateways) {
            tokenbean.add(new UploadGatewayBean(info));
        }
        // The outer did/token are the cached pair, not any gateway's own values.
        UploadBean bodybean = new UploadBean(didTokenBean.did, didTokenBean.token, tokenbean, dataList);
        List<UploadBean> beanList = new ArrayList<>();
        beanList.add(bodybean);

        // 9、请求云服务
        UploadHeader header = new UploadHeader();
        // The region string is inserted right after "app-service-", so it has to supply the rest
        // of the host name before the path.
        String uploadUrl = String.format("https://app-service-%s%s", StorageHelper.readRegion(), URL_DATA_UPLOAD);
        try {
            // This header carries the ANDROID_ID as uuid and no did, unlike the delete and family
            // requests.
            String response = EOkHttpUtils.getInstance().postJson(uploadUrl, header, JSON.toJSONString(beanList));
            UploadResult result = JSON.parseObject(response, UploadResult.class);
            // 10、保存did、token，以便批量删除
            if (result != null && result.status == 0) {
                // Only the first element of data is read; a null or empty list throws an unchecked
                // exception that the IOException handler below does not catch.
                UploadResult.DataBean dataBean = result.data.get(0);
                StorageHelper.saveGatewayDidToken(dataBean.did, dataBean.token);

                // 给网关设置云同步信息
                for(DeviceInfo info: gateways) {
                    // uploadFamilyInfoToGateway sets isChanged on success, so each gateway gets
                    // its family record once; a failed attempt leaves the flag false and the
                    // gateway is tried again on the next upload.
                    if(!info.isChanged) {
                        uploadFamilyInfoToGateway(info);
                    }
                }
            }
        } catch (IOException e) {
            // Network failures are only printed; the cached pair and gateway flags stay as they
            // were.
            e.printStackTrace();
        }
    }

    /**
     * Asks the cloud to drop the devlist and scenelist records of the cached did/token pair; the
     * response is ignored and the cached pair is not cleared here.
     */
    public void deleteGatewayFromCloud() {
        String deleteUrl = String.format("https://app-service-%s%s", StorageHelper.readRegion(), URL_GATEWAY_DELETE);
        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        if (TextUtils.isEmpty(didTokenBean.did) || TextUtils.isEmpty(didTokenBean.token)) {
            ELogUtils.w("jyq_upload", "cached token is null, no need to delete from cloud.");

            return;
        }

        List<DeleteBean> list = new ArrayList<>();
        list.add(new DeleteBean(didTokenBean.did, didTokenBean.token));

        // This header carries the cached did and no uuid.
        UploadHeader header = new UploadHeader(didTokenBean.did);
        try {
            EOkHttpUtils.getInstance().postJson(deleteUrl, header, JSON.toJSONString(list));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a ble_family record for one gateway, whose familyId and token are the cached did/token
     * pair, wrapped with the gateway's own did, pid and derived token. A status of 0 sets the
     * gateway's isChanged flag and saves the device through devUpdate.
     */
    public void uploadFamilyInfoToGateway(DeviceInfo gateway) {
        String uploadUrl = String.format("https://app-service-%s%s", StorageHelper.readRegion(), URL_DATA_UPLOAD);
        CloudShareHelper.DidTokenBean didTokenBean = StorageHelper.readGatewayDidToken();
        if (TextUtils.isEmpty(didTokenBean.did) || TextUtils.isEmpty(didTokenBean.token)) {
            ELogUtils.w("uploadFamilyInfoToGateway", "cached token is null, no need to delete from cloud.");

            return;
        }

        ELogUtils.d("uploadFamilyInfoToGateway","gateway: " + gateway.did);
        UploadHeader header = new UploadHeader(didTokenBean.did);
        FamilyGatewayBean gatewayBean = new FamilyGatewayBean(gateway,
                new FamilyBean(new FamilyInfo(didTokenBean.did, didTokenBean.token)));
        ArrayList<FamilyGatewayBean> list = new ArrayList<>();
        list.add(gatewayBean);
        try {
            String s = EOkHttpUtils.getInstance().postJson(uploadUrl, header, JSON.toJSONString(list));
            UploadResult result = JSON.parseObject(s, UploadResult.class);
            if (result != null && result.status == 0) {
                gateway.isChanged = true;
                StorageHelper.devUpdate(gateway, true);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Linear scan of the loaded rooms; an id with no match, including when roomList is empty,
     * gives an empty string rather than null.
     */
    private String queryRoomNameById(int roomId) {
        for (RoomInfo info: roomList) {
            if (info.getId() == roomId) {
                return info.getName();
            }
        }
        return "";
    }

    /**
     * Checks run in order and the first match wins, so a type accepted by both isPanel and
     * isRelayPanel is reported as PANEL; only the five listed type values reach a light category,
     * and any other type gives an empty string.
     */
    private static String type2CloudCat(int pid) {
        String category;
        if (BLEControlHelper.isPanel(pid)) {
            category = "PANEL";
        } else if (BLEControlHelper.isRelayPanel(pid)) {
            category = "SWITCH";
        } else if(BLEControlHelper.isCurtain(pid)) {
            category = "CURTAIN";
        } else if(BLEControlHelper.isGateway(pid)) {
            category = "GATEWAY";
        } else if(BLEControlHelper.isSensor(pid)) {
            category = "SENSOR";
        }
        else {
            switch (pid) {
                case 43051:
                    category = "CWLIGHT";
                    break;
                case 43049:
                    category = "LIGHT";
                    break;
                case 43169:
                    category = "RGBWLIGHT";
                    break;
                case 43168:
                    category = "RGBLIGHT";
                    break;
                case 43050:
                    category = "RGBCWLIGHT";
                    break;
                default:
                    category = "";
                    break;
            }
        }

        return category;
    }

    /**
     * Kinds 1 to 6 map to fixed category strings; any other kind gives an empty string, which is
     * sent as is.
     */
    private static String groupKind2CloudCat(int kind) {
        String category;
        switch (kind) {
            case 1:
                category = "LIGHT";
                break;
            case 2:
                category = "CURTAIN";
                break;
            case 3:
                category = "SWITCH";
                break;
            case 4:
                category = "PANEL";
                break;
            case 5:
                category = "SENSOR";
                break;
            case 6:
                category = "GATEWAY";
                break;
            default:
                category = "";
                break;
        }

        return category;
    }

    private static String getToken(DeviceInfo gateway) {
        // A null gateway yields a null token, which UploadGatewayBean or FamilyGatewayBean then
        // carries.
        if (gateway == null) return null;

        ELogUtils.w("jyq_gateway_http", gateway.did);
        // The short did is expanded to its long form before hashing, so both callers derive from
        // the same form.
        return getToken(EAppUtils.shortDid2Long(gateway.did), gateway.token);
    }

    /**
     * Builds a 20-byte value: a 4-byte prefix holding the bytes of hex "01" followed by zeros,
     * then 16 bytes of the did digest XORed with the token. Both the digest and the token must
     * give at least 16 bytes or the loop throws ArrayIndexOutOfBoundsException; token bytes past
     * the sixteenth are ignored. Example: digest byte 0x0F and token byte 0xF0 give 0xFF at
     * position 4.
     */
    private static String getToken(String didStr, String tokenStr) {
        byte[] didBytes = EConvertUtils.hexStr2Bytes(didStr);
        byte[] didMd5 = EEncryptUtils.md5(didBytes);
        byte[] tokenBytes = EConvertUtils.hexStr2Bytes(tokenStr);

        byte[] needAddBytes = EConvertUtils.hexStr2Bytes("01");
        byte[] addBytes = new byte[4];
        for (int i = 0; i < needAddBytes.length; i++) {
            addBytes[i] = needAddBytes[i];
        }

        byte[] resultBytes = new byte[20];
        for (int i = 0; i < 4; i++) {
            resultBytes[i] = addBytes[i];
        }
        // Result byte i uses byte i-4 of each input, so positions 4 to 19 cover input bytes 0 to
        // 15.
        for (int i = 4; i < 20; i++) {
            resultBytes[i] = (byte) (didMd5[i - 4] ^ tokenBytes[i - 4]);
        }

        return EConvertUtils.bytes2HexStr(resultBytes);
    }

    // 网关设备信息
    @SuppressWarnings("unused")
    private class GatewayDev{
        public String did;
        public String pid;
        public String devname;
        public String room;
        public String aeskey;
        public int devicetypeflag = 0;
        public int terminalid = 1;

        public GatewayDev() {
        }

        /**
         * GatewayDev is non-static so this constructor can reach the helper's roomList through
         * queryRoomNameById; the gateway's raw token goes into aeskey.
         */
        public GatewayDev(DeviceInfo gateway) {
            this.did = EAppUtils.shortDid2Long(gateway.did);
            this.pid = EAppUtils.type2Pid(gateway.type);
            this.devname = gateway.name;
            this.room = queryRoomNameById(gateway.roomId);
            this.aeskey = gateway.token;
        }
    }

    // 上传设备信息
    @SuppressWarnings("unused")
    private class UploadDev extends GatewayDev {
        /**
         * Adds the member's own ids to the inherited parent fields; aeskey stays null for these
         * entries and terminalid keeps its inherited 1.
         */
        public String sdid;
        public String spid;
        public String bledevtype;
        public String blecatetory;
        public String bletoken;
        public String shortaddr;
        public List<VGroup> vGroups = new ArrayList<>();
        public int devicetypeflag = 0;

        public UploadDev() {

        }

        /**
         * Virtual groups are numbered by position: a device with two gives channels "0" and "1"
         * with groupId 0 and 1. bledevtype stays null for devices, and bletoken is the same
         * broadcast key for every entry.
         */
        public UploadDev(DeviceInfo gateway, DeviceInfo dev) {
            this.did = EAppUtils.shortDid2Long(gateway.did);
            this.pid = EAppUtils.type2Pid(gateway.type);
            this.sdid = EAppUtils.shortDid2Long(dev.did);
            this.spid = EAppUtils.type2Pid(dev.type);
            this.devname = dev.name;
            this.bletoken = EConvertUtils.bytes2HexStr(BLEControlHelper.getBroadcastKey());
            this.shortaddr = String.valueOf(dev.addr);
            this.blecatetory = type2CloudCat(dev.type);
            this.room = queryRoomNameById(dev.roomId);

            // check vgroup
            List<VGroupBean> vGroupList = dev.parseVGroup();
            for (int i = 0; i < vGroupList.size(); i++) {
                this.vGroups.add(new VGroup(i, vGroupList.get(i)));
            }
        }

        /**
         * Group entries are marked "GROUP", carry no vGroups, use fixedId as shortaddr and take
         * spid from the group kind's type.
         */
        public UploadDev(DeviceInfo gateway, FixedGroupInfo group, String gatewayDid) {
            this.did = EAppUtils.shortDid2Long(gateway.did);
            this.pid = EAppUtils.type2Pid(gateway.type);
            String fixedGroupDid = EEncryptUtils.SHA1(gatewayDid + group.fixedId);
            this.sdid = EAppUtils.shortDid2Long(fixedGroupDid);
            this.spid = EAppUtils.type2Pid(NewFixedGroupHelper.getGroupKindType(group.kind));
            this.devname = group.name;
            this.bletoken = EConvertUtils.bytes2HexStr(BLEControlHelper.getBroadcastKey());
            this.shortaddr = String.valueOf(group.fixedId);
            this.blecatetory = groupKind2CloudCat(group.kind);
            this.room = queryRoomNameById(group.roomId);
            this.bledevtype = "GROUP";
        }
    }


    // 组信息
    @SuppressWarnings("unused")
    private static class VGroup{
        /**
         * blecategory and category are always "SWITCH" and groupname empty; channel is groupId as
         * text.
         */
        public String name;
        public String channel;
        public int groupId;
        public String blecategory = "SWITCH";
        public String category = "SWITCH";
        public String groupname = "";

        public VGroup() {

        }

        public VGroup(String name, int groupId) {
            this.name = name;
            this.channel = String.valueOf(groupId);
            this.groupId = groupId;
        }

        public VGroup(int groupId, VGroupBean vGroupBean) {
            this.name = vGroupBean.name;
            this.channel = String.valueOf(groupId);
            this.groupId = groupId;
        }
    }

    // 网关模块
    @SuppressWarnings("unused")
    private static class UploadGatewayBean {
        /**
         * type is always "blenet"; token is the derived value from getToken, or null for a null
         * gateway.
         */
        public String did;
        public String pid;
        public String type = "blenet";
        public String token;

        public UploadGatewayBean(DeviceInfo gateway) {
            this.did = EAppUtils.shortDid2Long(gateway.did);
            this.pid = EAppUtils.type2Pid(gateway.type);
            this.token = getToken(gateway);
        }
    }

    /**
     * Non-static for the room-name lookup; each wrap holds one SceneModule, and both moduleid and
     * the module's sdid are the scene id.
     */
    @SuppressWarnings("unused")
    private class SceneModuleWrap {
        public String moduleid;
        public String room;
        public String name;
        public String bletoken;
        public List<SceneModule> moduledev = new ArrayList<>();

        public SceneModuleWrap(String gHexDid, RoomSceneInfo sceneInfo) {
            SceneModule module = new SceneModule(gHexDid, sceneInfo.sceneId);
            this.moduledev.add(module);
            this.moduleid = String.valueOf(sceneInfo.sceneId);
            this.name = sceneInfo.name;
            this.bletoken = EConvertUtils.bytes2HexStr(BLEControlHelper.getBroadcastKey());
            this.room = queryRoomNameById(sceneInfo.roomId);
        }
    }

    // 场景模块
    @SuppressWarnings("unused")
    private static class SceneModule {
        /**
         * did is expanded from the gateway's short did; content is always an empty JSON object.
         */
        public String did;
        public String sdid;
        public String content = "{}";

        public SceneModule(String gHexDid, int sceneId) {
            this.did = EAppUtils.shortDid2Long(gHexDid);
            this.sdid = String.valueOf(sceneId);
        }
    }


    // 下列map单独类 生成数据同步到云端
    private static class UploadBean {
        /**
         * pid is a fixed constant; both lists are copied with addAll, so later changes to the
         * caller's lists are not reflected.
         */
        public String did;
        public String pid;
        public String token;
        // 设备&场景数据
        public List<UploadSubBean> dataList = new ArrayList<>();
        // 蓝牙网关数据
        public List<UploadGatewayBean> vtsubtoken = new ArrayList<>();

        public UploadBean() {
        }

        public UploadBean(String did, String token, List<UploadGatewayBean> vtsubtoken, List<UploadSubBean> dataList) {
            this.did = EAppUtils.shortDid2Long(did);
            this.pid = "000000000000000000000000c7aa0000";
            this.token = token;
            this.vtsubtoken.addAll(vtsubtoken);
            this.dataList.addAll(dataList);
        }
    }

    // 设备、场景数据模块，数据以base64编码
    @SuppressWarnings("unused")
    private static class UploadSubBean{
        /**
         * The default mtag is overwritten by the two-argument constructor; data is the list's
         * JSON, base64-encoded.
         */
        public String mtag = "devlist";
        public int validTime = 0;
        // base64编码后的数据
        public String data;

        public UploadSubBean() {
        }

        public UploadSubBean(String mtag, ArrayList<?> list) {
            this.mtag = mtag;
            this.data = EEncryptUtils.base64Encode(JSON.toJSONString(list));
        }
    }

    /**
     * The no-argument form sets uuid and leaves did null, the did form does the reverse; messageId
     * uses milliseconds, so two headers made in the same millisecond share it.
     */
    @SuppressWarnings("unused")
    private static class UploadHeader {
        public String uuid;
        public String messageId;
        public String did;
        public UploadHeader() {
            this.uuid = Settings.System.getString(EAppUtils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
            this.messageId = "UploadHeader-" + System.currentTimeMillis();
        }

        public UploadHeader(String did) {
            this.did = EAppUtils.shortDid2Long(did);
            this.messageId = "UploadHeader-" + System.currentTimeMillis();
        }
    }


    /**
     * Reads the current family's name at construction; updateTime is seconds since the epoch cast
     * to int.
     */
    private static class UploadFamilyBean {
        public String name;
        public int updateTime = 0;

        public UploadFamilyBean() {
            this.name = StorageHelper.readCurrentFamilyGlobal().name;
            this.updateTime = (int) (System.currentTimeMillis() / 1000L);
        }

    }

    // 删除网关
    private static class DeleteBean {
        /**
         * Only the devlist and scenelist tags are named for deletion; familyInfo is not.
         */
        public String[] mtagList = new String[] {"devlist", "scenelist"};
        public String pid;
        public String did;
        public String token;
        public DeleteBean() {
        }

        public DeleteBean(String did, String token) {
            this.pid = "000000000000000000000000c7aa0000";
            this.did = EAppUtils.shortDid2Long(did);
            this.token = token;
        }
    }

    /**
     * One gateway's did, pid and derived token around a single family record.
     */
    @SuppressWarnings("unused")
    private static class FamilyGatewayBean {
        public String did;
        public String pid;
        public String token;
        public List<FamilyBean> dataList = new ArrayList<>();
        public FamilyGatewayBean(DeviceInfo gateway, FamilyBean familyBean) {
            this.did = EAppUtils.shortDid2Long(gateway.did);
            this.pid = EAppUtils.type2Pid(gateway.type);
            this.token = DataUploadHelper.getToken(gateway);
            this.dataList.add(familyBean);
        }
    }

    /**
     * Unlike UploadSubBean, data here is plain JSON, not base64.
     */
    private static class FamilyBean {
        public String mtag = "ble_family";
        public int validTime = 0;
        public String data;

        public FamilyBean(FamilyInfo familyInfo) {
            this.data = JSON.toJSONString(familyInfo);
        }
    }

    /**
     * updateTime is seconds since the epoch, kept as a long.
     */
    private static class FamilyInfo {
        public String familyId;
        public String token;
        public long updateTime;

        public FamilyInfo(String familyId, String token) {
            this.familyId = familyId;
            this.token = token;
            this.updateTime = System.currentTimeMillis() / 1000L;
        }

    }

    /**
     * status comes from BaseResult; 0 is the only value the callers treat as success.
     */
    private static class UploadResult extends BaseResult {

        public List<DataBean> data;

        public UploadResult() {
        }

        public static class DataBean {
            public String did;
            public String token;
            public String devVersion;
        }
    }
}
