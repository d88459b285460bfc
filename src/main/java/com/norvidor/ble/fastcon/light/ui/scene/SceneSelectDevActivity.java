/*
 * Lets the user pick one device, or one toggle panel, from the current room or floor to add to a
 * room scene, then opens that type's scene editor. initData reads the room from the cache and the
 * mode and scene from the Intent, and getDevList rebuilds mContentList: a flat list of header rows
 * and device rows that the adapter shows. initView and the click handlers read the fields initData
 * sets, so initData must run before them. The editor's result comes back through onActivityResult
 * and is passed on to the caller. In panel mode with a type-0 scene, the Done button saves the
 * scene directly instead.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FloorManageHelper;
import com.norvidor.ble.fastcon.light.helper.RoomCacheHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventRoomSceneChange;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.ClickTextView;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.TopMiddlePopup;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SceneSelectDevActivity extends ETitleActivity {

    /**
     * mDevList holds the filtered devices; mContentList is handed to the adapter and the divider
     * decoration, so getDevList clears and refills it in place, and every change must be followed
     * by notifyDataSetChanged.
     */
    private List<DeviceInfo>  mDevList = new ArrayList<>();
    private List<Bean>        mContentList = new ArrayList<>();
    private MyAdapter         mAdapter;
    private RoomInfo          mCurRoom;
    /**
     * Intent extra keys: whether to list toggle panels instead of devices, the dids already in the
     * scene, and the RoomSceneInfo being edited.
     */
    public static final String FLAG_IS_PANEL = "FLAG_IS_PANEL";
    public static final String FLAG_SELECTED_DID_LIST = "FLAG_SELECTED_DID_LIST";
    public static final String FLAG_DATA = "FLAG_DATA";
    private boolean           mIsPanel;

    /**
     * Dids already in the scene; they are filtered out of the list. May be null when the extra is
     * absent.
     */
    private ArrayList<String> mSelectedPanelDidList;
    private RoomSceneInfo     mRoomSceneInfo;

    @Override
    protected void initData() {
        // getDevList and initView dereference mCurRoom and mRoomSceneInfo without null checks, so
        // both must be present.
        mCurRoom = RoomCacheHelper.getSceneRoomInfo();
        mIsPanel = getIntent().getBooleanExtra(FLAG_IS_PANEL, false);
        mSelectedPanelDidList = getIntent().getStringArrayListExtra(FLAG_SELECTED_DID_LIST);
        mRoomSceneInfo = getIntent().getParcelableExtra(FLAG_DATA);
        getDevList();
    }

    /**
     * Exact, case-sensitive match against the selected dids; a null or empty list yields false.
     */
    private boolean isInSelectedList(String did) {

        if (mSelectedPanelDidList != null && !mSelectedPanelDidList.isEmpty()) {
            for (String innerDid : mSelectedPanelDidList) {
                if (innerDid.equals(did)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses substring matching, so a gateway AC whose did is "gw" counts as taken once any selected
     * did such as "gw_2" contains it.
     */
    private boolean isContainInnerAc(String did) {
        if (mSelectedPanelDidList == null) {
            return false;
        }
        for (String innerDid : mSelectedPanelDidList) {
            if (innerDid.contains(did)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive equality, used to hide an inner AC when its gateway's did is already in the
     * scene.
     */
    private boolean isContainGatewayAc(String did) {
        if (mSelectedPanelDidList == null) {
            return false;
        }
        for (String innerDid : mSelectedPanelDidList) {
            if (innerDid.equalsIgnoreCase(did)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds both lists for mCurRoom. Panel mode yields device rows only; device mode yields
     * grouped rows, each group led by a title Bean.
     */
    private void getDevList() {
        ArrayList<DeviceInfo> list = new ArrayList<>();


        // Fills the local list with the room's devices; the panel branch still re-checks room or
        // floor membership per device.
        StorageHelper.devQueryByRoom(mCurRoom.getId(), list);
        mDevList.clear();
        mContentList.clear();

        if (mIsPanel) {

            for (DeviceInfo dev : list) {
                // Panel mode keeps only toggle-type devices in the current room or on the same
                // floor, skipping any already selected.
                if (BLEControlHelper.isToggleDevType(dev.type) && (mCurRoom.getId() == dev.roomId || FloorManageHelper.isSameFloor(dev.roomId, mCurRoom.getId()))) {
                    if (isInSelectedList(dev.did)) {
                        continue;
                    }
                    // Devices of this type are listed only when metaPadSupportSceneCnt() is
                    // positive; every other toggle type is listed unconditionally.
                    if (dev.type == 43518) {
                        if (dev.metaPadSupportSceneCnt() > 0) {
                            mDevList.add(dev);
                        }
                    } else {
                        mDevList.add(dev);
                    }
                }

            }
            for (DeviceInfo info : mDevList) {
                mContentList.add(new Bean(info));
            }
        } else {
            for (DeviceInfo dev : list) {
                // Device mode keeps non-toggle devices that are not yet selected and that support
                // room scene mode.
                if (!BLEControlHelper.isToggleDevType(dev.type) && !isInSelectedList(dev.did) && dev.supportRoomSceneMode()) {
                    mDevList.add(dev);
                }
            }
            ArrayList<DeviceInfo> lightList = new ArrayList<>();
            ArrayList<DeviceInfo> relayList = new ArrayList<>();
            ArrayList<DeviceInfo> curtainList = new ArrayList<>();
            ArrayList<DeviceInfo> acList = new ArrayList<>();

            for (DeviceInfo info : mDevList) {
                if (BLEControlHelper.isLight(info.type)) {
                    lightList.add(info);
                } else if (BLEControlHelper.isRelayPanel(info.type)) {
                    relayList.add(info);
                } else if (BLEControlHelper.isCurtain(info.type)) {
                    curtainList.add(info);
                } else if (BLEControlHelper.isAc(info.type)) {
                    // A gateway AC is hidden if any of its inner ACs is selected, and an inner AC
                    // is hidden if its gateway is selected, so the two are never both in one
                    // scene.
                    if (BLEControlHelper.isGatewayAc(info)) {
                        if (!isContainInnerAc(info.did)) {
                            acList.add(info);
                        }
                    } else {
                        // The gateway did is the text before the first underscore: "A1B2_3" gives
                        // "A1B2". A did with no underscore is used whole.
                        String gatewayDid = info.did.split("_")[0];
                        if (!isContainGatewayAc(gatewayDid)) {
                            acList.add(info);
                        }
                    }
                }
            }
            // Groups are added in the fixed order light, AC, relay panel, curtain, and empty
            // groups get no header. Devices matching none of the four type checks are not shown.
            if (!lightList.isEmpty()) {
                mContentList.add(new Bean(getString(R.string.dev_type_light)));
                StorageHelper.sortDevAll(lightList);
                for (DeviceInfo info : lightList) {
                    mContentList.add(new Bean(info));
                }
            }
            if (!acList.isEmpty()) {
                mContentList.add(new Bean(getString(R.string.device_type_name_ac)));
                StorageHelper.sortAc(acList);
                for (DeviceInfo info : acList) {
                    mContentList.add(new Bean(info));
                }
            }
            if (!relayList.isEmpty()) {
                mContentList.add(new Bean(getString(R.string.dev_type_panel_relay)));
                StorageHelper.sortDevAll(relayList);
                for (DeviceInfo info : relayList) {
                    mContentList.add(new Bean(info));
                }
            }
            if (!curtainList.isEmpty()) {
                mContentList.add(new Bean(getString(R.string.device_type_name_curtain)));
                StorageHelper.sortDevAll(curtainList);
                for (DeviceInfo info : curtainList) {
                    mContentList.add(new Bean(info));
                }
            }
        }
    }

    private RecyclerView mRvContent;
    private TextView     mTvRoom;
    private ClickTextView     mTvNext;
    private TextView     mTvTip;

    @Override
    public void onBackPressed() {
        // Back is disabled on this screen
    }

    @Override
    protected void initView() {
        mRvContent = findViewById(R.id.rv_scene_fixed);
        mTvRoom = findViewById(R.id.tv_room);
        mTvNext = findViewById(R.id.tv_next);
        mTvTip = findViewById(R.id.tv_tip);
        // Title and tip text follow the panel flag read in initData.
        setTitle(getString(mIsPanel ? R.string.device_add_panel : R.string.device_add_device));
        mTvTip.setText(getString(mIsPanel ? R.string.tip_scene_select_panel : R.string.tip_scene_select_dev));
        mTvRoom.setText(mCurRoom.getName());
        mAdapter = new MyAdapter();

        mRvContent.setLayoutManager(new LinearLayoutManager(mActivity));
        mRvContent.addItemDecoration(EDividerUtil.getDefault(EAppUtils.getApp(), mContentList, false, false, getColor(R.color.color_divide_line), 2, 0, 0, 0));
        mRvContent.setAdapter(mAdapter);
        // A type-0 scene hides the back arrow and turns the next button into Done, hiding the room
        // picker when the scene's roomId is non-zero. Any other type hides the button entirely, so
        // only a row tap moves on.
        if (mRoomSceneInfo.type == 0) {
            setBackGone();
            mTvNext.setText(R.string.common_done);
            if (mRoomSceneInfo.roomId != 0) {
                mTvRoom.setVisibility(View.GONE);
            }
        } else {
            mTvNext.setVisibility(View.GONE);
        }
        // Title rows ignore taps. A device already at its scene limit shows a toast instead of
        // opening its editor.
        mAdapter.setOnItemClickListener(new EBaseRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(int position, int viewType) {
                if (viewType == MyAdapter.TYPE_TITLE) {
                    return;
                }
                DeviceInfo info = mAdapter.getItem(position).deviceInfo;
                if (isDevSceneFull(info)) {
                    EToastUtils.show(R.string.device_scene_is_full);
                    return;
                }
                gotoContentActivity(info);
            }
        });
    }

    @Override
    protected void setListener() {
        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // A type-0 scene in panel mode is saved and broadcast here without an editor.
                // Otherwise the first selected row opens its editor, and with no selection the tap
                // does nothing.
                if (mIsPanel && mRoomSceneInfo.type == 0) {
                    //房间场景 直接去保存
                    if (StorageHelper.updateRoomScene(mRoomSceneInfo)) {
                        EventBus.getDefault().post(new EventRoomSceneChange(mRoomSceneInfo));
                        EToastUtils.showSuccess();
                        back();
                    } else {
                        EToastUtils.showFail();
                    }
                } else {
                    if (mAdapter.getSelection().isEmpty()) {
                        return;
                    }
                    DeviceInfo info = mAdapter.getSelection().get(0).deviceInfo;
                    gotoContentActivity(info);
                }

            }
        });
        // popList is built in roomList order, so the popup position indexes roomList directly.
        // Picking a room reloads the device list for it.
        mTvRoom.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                List<RoomInfo> roomList = BLEControlHelper.getInstance().getRoomList();
                ArrayList<TopMiddlePopup.Bean> popList = new ArrayList<>();
                for (RoomInfo info : roomList) {
                    popList.add(new TopMiddlePopup.Bean(info.getName(), info.getId(), 2));
                }
                TopMiddlePopup popup = new TopMiddlePopup(mActivity, popList, new EBaseRecyclerAdapter.OnClickListener() {
                    @Override
                    public void onClick(int position, int viewType) {
                        mCurRoom = roomList.get(position);
                        mTvRoom.setText(mCurRoom.getName());
                        getDevList();
                        mAdapter.notifyDataSetChanged();
                    }
                });
                popup.show(mTvRoom);
            }
        });
    }

    /**
     * The panel flag is checked before the device type, so in panel mode every device goes to the
     * toggle panel editor with request code 113. Otherwise the device type picks the editor,
     * started with code 112. A device matching none of the checks opens nothing.
     */
    private void gotoContentActivity(DeviceInfo info) {
        if (mIsPanel) {
            EActivityStartHelper.build(mActivity, SceneTogglePanelActivity.class)
                    .withParcelable("FLAG_DATA", info)
                    .withParcelable("FLAG_SCENE", mRoomSceneInfo)
                    .navigation(113);
        } else if (BLEControlHelper.isLight(info.type)) {
            EActivityStartHelper.build(mActivity, SceneContentLightActivity.class)
                    .withParcelable("FLAG_DATA", info)
                    .withParcelable("FLAG_SCENE", mRoomSceneInfo)
                    .navigation(112);
        } else if (BLEControlHelper.isRelayPanel(info.type)) {
            EActivityStartHelper.build(mActivity, SceneContentRelayPanelActivity.class)
                    .withParcelable("FLAG_DATA", info)
                    .withParcelable("FLAG_SCENE", mRoomSceneInfo)
                    .navigation(112);
        } else if (BLEControlHelper.isCurtain(info.type)) {
            EActivityStartHelper.build(mActivity, SceneContentCurtainActivity.class)
                    .withParcelable("FLAG_DATA", info)
                    .withParcelable("FLAG_SCENE", mRoomSceneInfo)
                    .navigation(112);
        } else if (BLEControlHelper.isAc(info.type)) {
            EActivityStartHelper.build(mActivity, SceneContentAcActivity.class)
                    .withParcelable("FLAG_DATA", info)
                    .withParcelable("FLAG_SCENE", mRoomSceneInfo)
                    .navigation(112);

        }
    }

    /**
     * Results are ignored for type-0 scenes in panel mode, which are saved from the Done button.
     * Otherwise any RESULT_OK, whatever the request code, is forwarded with its data to this
     * screen's caller, and the screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mIsPanel && mRoomSceneInfo.type == 0) {
            return;
        }
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK,data);
            back();
        }
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_select_dev;
    }

    /**
     * A row is a title exactly when its Bean has no deviceInfo; this drives both the view type and
     * click filtering.
     */
    class MyAdapter extends EBaseRecyclerAdapter<Bean> {
        public static final int TYPE_DEV      = 1;
        public static final int TYPE_TITLE    = 2;

        public MyAdapter() {
            super(mContentList);
        }

        @Override
        public int getItemViewType(int position) {
            if (getItem(position).deviceInfo == null) {
                return TYPE_TITLE;
            } else {
                return TYPE_DEV;
            }
        }

        @Override
        protected int layoutId(int viewType) {
            // Unknown view types map to layout 0, but getItemViewType only returns the two defined
            // types.
            switch (viewType) {
                case TYPE_DEV:
                    return R.layout.item_single_text_simple;
                case TYPE_TITLE:
                    return R.layout.item_room_detail_title;
                default:
                    return 0;
            }
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            Bean bean = getItem(position);
            switch (getItemViewType(position)) {
                case TYPE_TITLE:
                    holder.setText(R.id.tv_hint, bean.tip);
                    break;
                case TYPE_DEV:
                    DeviceInfo info = bean.deviceInfo;
                    holder.setText(R.id.tv_name, info.name);
                    // The selected icon is drawn at the right of tv_state; isSelected comes from
                    // the base adapter.
                    holder.setTextViewDrawable(R.id.tv_state, 0, 0, isSelected(position) ? R.mipmap.icon_selected : 0, 0);
                    RoomInfo roomInfo = BLEControlHelper.getInstance().getRoomById(info.roomId);
                    // The room label is hidden when the device's room is unknown or has id 0. When
                    // the current room is a floor, only the room name is shown. Otherwise the
                    // floor name is prefixed unless there is no floor or the room is the floor
                    // itself, giving for example "Floor 1 | Kitchen ".
                    if (roomInfo != null && roomInfo.getId() != 0) {
                        holder.setVisible(R.id.tv_room, true);
                        if (FloorManageHelper.isFloor(mCurRoom.getId())) {
                            holder.setText(R.id.tv_room, roomInfo.getName());
                         } else {
                            RoomInfo pRoomInfo = FloorManageHelper.getFloorByRoomId(info.roomId);
                            if (pRoomInfo == null || roomInfo.getId() == pRoomInfo.getId()) {
                                holder.setText(R.id.tv_room, roomInfo.getName());
                            } else {
                                holder.setText(R.id.tv_room, String.format("%s | %s ", pRoomInfo.getName(), roomInfo.getName()));
                            }
                        }
                    } else {
                        holder.setVisible(R.id.tv_room, false);
                    }
                    // The "full" text shows only while the device is full; tapping a full device
                    // shows a toast instead of opening the editor.
                    if (isDevSceneFull(info)) {
                        holder.setText(R.id.tv_state, R.string.device_scene_is_full);
                    } else {
                        holder.setText(R.id.tv_state, "");
                    }
                    break;
            }
        }
    }

    /**
     * Counts the scenes already stored for the device and compares them with sceneCntLimit().
     * Toggle devices and gateways are never reported full.
     */
    private boolean isDevSceneFull(DeviceInfo info) {
        if (info == null) return false;
        if (BLEControlHelper.isToggleDevType(info.type) || BLEControlHelper.isGateway(info.type)) {
            return false;
        }
        ArrayList<DeviceSceneInfo> btnList = new ArrayList<>();
        // For an AC, scenes are summed across the gateway did and its numbered inner dids. With
        // cnt 2 and did "gw", it queries "gw", "gw_1" and "gw_2", which is three queries.
        if (BLEControlHelper.isAc(info.type)) {
            String gwDid = info.did;
            if (info.did.contains("_")) {
                gwDid = info.did.split("_")[0];
            }
            for (int i = 0; i <= info.cnt; i++) {
                ArrayList<DeviceSceneInfo> subList = new ArrayList<>();
                if (i == 0) {
                    StorageHelper.queryDevScene(gwDid, subList);
                } else {
                    StorageHelper.queryDevScene(String.format("%s_%d", gwDid, i), subList);
                }
                btnList.addAll(subList);
            }
            Log.i("dev_limit", "ac gateway: "+ JSON.toJSONString(btnList));
        } else {
            StorageHelper.queryDevScene(info.did, btnList);
            Log.i("dev_limit", "btnList: "+ JSON.toJSONString(btnList));
        }


        // Counts equal to the limit are full. With a limit of 4, four stored scenes block adding a
        // fifth.
        return btnList.size() >= info.sceneCntLimit();
    }

    /**
     * A list row holding either a group header text (tip) or a device; the constructor used sets
     * one and leaves the other null.
     */
    static class Bean {
        public String     tip;
        public DeviceInfo deviceInfo;

        public Bean(String tip) {
            this.tip = tip;
        }

        public Bean(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }
    }

}
