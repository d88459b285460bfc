/*
 * Shows the devices and fixed groups of one room as a list split into titled sections, with
 * buttons to control them, and opens control pages or a rename prompt on click and long click.
 * onCreate reads the room id and registers with EventBus, and onCreateView builds the list through
 * initView, which ends with the first reloadData. reloadData queries storage, sorts devices and
 * groups into per-type buckets and refills mDevList with a NameValueBean header followed by each
 * section's groups and devices. MyAdapter turns each entry of that list into a title, device or
 * group row. Device and group change events rerun reloadData, while a gateway online event patches
 * one row in place; EventBus registration lasts until onDestroy.
 */
package com.norvidor.ble.fastcon.light.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.bean.NameValueBean;
import com.norvidor.ble.fastcon.light.bean.SimpleCallback;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.FixedGroupInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.FloorManageHelper;
import com.norvidor.ble.fastcon.light.helper.FlutterHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLEAcHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLECurtainHelper;
import com.norvidor.ble.fastcon.light.ui.dev.DevBatchCtrlSelectActivity;
import com.norvidor.ble.fastcon.light.ui.dev.DevCtrlActivity;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventDevChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGatewayOnlineStateChange;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventGroupChange;
import com.norvidor.ble.fastcon.light.ui.group.GroupDetailActivity;
import com.norvidor.ble.fastcon.light.ui.me.MeVoiceServiceActivity;
import com.norvidor.ble.fastcon.light.util.EActivityStartHelper;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.EEditAlert;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;
import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseViewHolder;
import com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration.EDividerUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DevRoomFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the room id and onCreate reads it back.
     */
    private static final String ARG_ROOM_ID = "roomId";

    /**
     * Room whose contents are shown. It stays 0 when no arguments were set, and the room-text code
     * treats 0 by showing each item's own floor and room.
     */
    private int              mRoomId;
    /**
     * Mixed list of NameValueBean headers, FixedGroupInfo groups and DeviceInfo devices. It is
     * handed to the adapter and the divider, and reloadData clears and refills this same instance
     * rather than assigning a new one.
     */
    private ArrayList<Object> mDevList = new ArrayList<>();
    private RecyclerView     mRvContent;
    private MyAdapter        mAdapter;
    private RelativeLayout   mRlContent;
    private ImageView        mIvEmpty;

    public DevRoomFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the room id in the fragment arguments rather than a field, so it is still there when
     * the framework recreates the fragment through the empty constructor.
     */
    public static DevRoomFragment newInstance(int roomId) {
        DevRoomFragment fragment = new DevRoomFragment();
        Bundle          args     = new Bundle();
        args.putInt(ARG_ROOM_ID, roomId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mRoomId keeps its default of 0.
        if (getArguments() != null) {
            mRoomId = getArguments().getInt(ARG_ROOM_ID);
        }
        // Registered here and unregistered in onDestroy, so events can arrive while no view
        // exists; each handler checks isAdded first.
        EventBus.getDefault().register(this);
        ELogUtils.i("devlog", "onCreate---> roomId=" + mRoomId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dev_room, container, false);
        initView(view);
        return view;
    }

    /**
     * Wires the list to mDevList, loads the first data and installs click handlers that branch on
     * the row type reported by the adapter.
     */
    private void initView(View view) {
        mRvContent = view.findViewById(R.id.rv_content);
        mRlContent = view.findViewById(R.id.rl_content);
        mIvEmpty = view.findViewById(R.id.iv_empty);

        mAdapter = new MyAdapter(mDevList);
        mRvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Divider inset of 10 dp, converted to pixels for the current screen.
        mRvContent.addItemDecoration(
                EDividerUtil.getDefault(EAppUtils.getApp(), mDevList, true, 0,
                        EConvertUtils.dip2px(EAppUtils.getApp(), 10.0f), 0, 1, 1));
        mRvContent.setAdapter(mAdapter);
        // A pool size of 0 means device and group rows are not kept in the recycled pool. Binding
        // hides tv_room in some branches without showing it again in others, so a discarded row is
        // never handed through the pool to a different item. Title rows still pool normally,
        // because their binding sets both buttons' visibility in every case.
        mRvContent.getRecycledViewPool().setMaxRecycledViews(MyAdapter.TYPE_DEV, 0);
        mRvContent.getRecycledViewPool().setMaxRecycledViews(MyAdapter.TYPE_GROUP, 0);
        reloadData();

        // Title rows match neither branch, so clicking a header does nothing.
        mAdapter.setOnItemClickListener((position, viewType) -> {
            if (viewType == MyAdapter.TYPE_DEV) { //设备
                DeviceInfo dev = (DeviceInfo) mAdapter.getItem(position);
                // Lights open the native control page for this room. Gateways open the voice
                // service page unless StorageHelper.isPhoneB() is true, and every other device
                // type goes to the Flutter page.
                if (BLEControlHelper.isLight(dev.type)) {
                    EActivityStartHelper
                            .build(getActivity(), DevCtrlActivity.class)
                            .withInt("FLAG_ROOM_ID", mRoomId)
                            .withParcelable("FLAG_DEVICE", dev)
                            .navigation();
                } else if(BLEControlHelper.isGateway(dev.type) && !StorageHelper.isPhoneB()){
                    EActivityStartHelper.build(getActivity(), MeVoiceServiceActivity.class)
                            .withBoolean("TAG_IS_GATEWAY", true)
                            .withParcelable("FLAG_DATA", dev)
                            .navigation();
                } else {
                    FlutterHelper.gotoFlutterActivity(getActivity(), dev);
                }
            } else if (viewType == MyAdapter.TYPE_GROUP) { //分组
                FixedGroupInfo group = (FixedGroupInfo) mAdapter.getItem(position);
                // A group with no member dids, whether the list is null or empty, opens its detail
                // page instead of a control page. FLAG_FROM passes the hosting activity's simple
                // class name.
                if (group.containDidList == null || group.containDidList.isEmpty()) {
                    EActivityStartHelper
                            .build(getActivity(), GroupDetailActivity.class)
                            .withParcelable("FLAG_DATA", group)
                            .withString("FLAG_FROM", getActivity().getClass().getSimpleName())
                            .navigation();
                } else {
                    // Kind 1 opens the native control page in group mode, with the group's fixedId
                    // passed as the room id. Kind 2 opens the Flutter page with a DeviceInfo built
                    // from the group's name and fixedId and type 43499. Any other kind does
                    // nothing.
                    if (group.kind == 1) {
                        EActivityStartHelper
                                .build(getActivity(), DevCtrlActivity.class)
                                .withInt("FLAG_ROOM_ID", group.fixedId)
                                .withBoolean("FLAG_IS_GROUP_CONTROL", true)
                                .navigation();
                    } else if (group.kind == 2) {
                       FlutterHelper.gotoFlutterActivity(getActivity(),
                            new DeviceInfo(group.name, group.fixedId, 43499));
                    }
                }
            }
        });

        // Long click opens a rename prompt for devices and groups. Returning true consumes the
        // press whatever the row type.
        mAdapter.setOnItemLongClickListener((position, viewType) -> {
            if (viewType == MyAdapter.TYPE_DEV) { //设备
                DeviceInfo dev = (DeviceInfo) mAdapter.getItem(position);
                EEditAlert.show(getActivity(), this.getString(R.string.common_change_name), dev.name, "",
                        new SimpleCallback<String>() {
                            @Override
                            public void onCallback(String name) {
                                // An empty or null name is rejected with a toast and nothing is
                                // saved.
                                if (TextUtils.isEmpty(name)) {
                                    EToastUtils.show(getString(R.string.toast_name_null));
                                    return;
                                }
                                boolean isConflict = false;
                                // Checks against every device BLEControlHelper holds, not only
                                // this room's. The name matches case-insensitively and the
                                // device's own did is skipped, so keeping the same name or
                                // changing only its case passes.
                                for (DeviceInfo deviceInfo : BLEControlHelper.getInstance().getDevList()) {
                                    if (!deviceInfo.did.equals(dev.did) && deviceInfo.name.equalsIgnoreCase(name)) {
                                        isConflict = true;
                                    }
                                }
                                if (isConflict) {
                                    EAlertUtils.showSimpleDialog(
                                            DevRoomFragment.this.getString(R.string.alert_device_name_conflict), null);
                                    return;
                                }
                                // The in-memory object is renamed before saving, and the success
                                // toast appears only when devUpdate returns true.
                                dev.name = name;
                                if (StorageHelper.devUpdate(dev)) {
                                    EToastUtils.showSuccess();
                                }
                            }
                        });
            } else if (viewType == MyAdapter.TYPE_GROUP) { //分组
                FixedGroupInfo group = (FixedGroupInfo) mAdapter.getItem(position);
                EEditAlert.show(getActivity(), this.getString(R.string.common_change_name), group.name, "",
                        new SimpleCallback<String>() {
                            @Override
                            public void onCallback(String name) {
                                if (TextUtils.isEmpty(name)) {
                                    EToastUtils.show(getString(R.string.toast_name_null));
                                    return;
                                }
                                boolean isConflict = false;
                                // Group names are checked against every stored group, skipping
                                // this group's own fixedId. The comparison ignores case, so "Hall"
                                // conflicts with an existing "hall".
                                for (FixedGroupInfo fixedGroupInfo : StorageHelper.groupQueryAll()) {
                                    if ((fixedGroupInfo.fixedId != group.fixedId) && fixedGroupInfo.name.equalsIgnoreCase(name)) {
                                        isConflict = true;
                                    }
                                }
                                if (isConflict) {
                                    EAlertUtils.showSimpleDialog(
                                            DevRoomFragment.this.getString(R.string.alert_room_name_conflict), null);
                                    return;
                                }
                                group.name = name;
                                if (StorageHelper.groupCreateOrUpdate(group)) {
                                    EToastUtils.showSuccess();
                                }
                            }
                        });
            }
            return true;
        });
    }

    /**
     * Shows only the empty image when mDevList has no entries, otherwise only the list container.
     * reloadData calls it after each refill.
     */
    private void refreshEmptyView() {
        if (mDevList.isEmpty()) {
            mIvEmpty.setVisibility(View.VISIBLE);
            mRlContent.setVisibility(View.GONE);
        } else {
            mIvEmpty.setVisibility(View.GONE);
            mRlContent.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventDevChange eventDevList) {
        // Skips the reload while the fragment is not attached, since the subscription spans
        // onCreate to onDestroy.
        if (!isAdded()) return;
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventGroupChange event) {
        if (!isAdded()) return;
        reloadData();
    }

    /**
     * Updates the matching device's gatewayOnlineState in place and redraws only that row, instead
     * of reloading the whole list. The did match ignores case, and the loop stops at the first
     * match, so at most one row changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventGatewayOnlineStateChange event) {
        if (!isAdded()) return;
        for (int i = 0; i < mDevList.size(); i++) {
            Object obj = mDevList.get(i);
            if (obj instanceof DeviceInfo) {
                DeviceInfo deviceInfo = (DeviceInfo) obj;
                if (deviceInfo.did.equalsIgnoreCase(event.mDevInfo.did)) {
                    deviceInfo.gatewayOnlineState = event.state;
                    if (mAdapter != null) {
                        mAdapter.notifyItemChanged(i);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds mDevList from storage in a fixed section order: lights, AC, scene panels, relay
     * panels, gateways, curtains and sensors. A section gets its header only when it has content.
     */
    private void reloadData() {
        ELogUtils.i("devlog", "reloadData---> roomId=" + mRoomId);
        ArrayList<DeviceInfo> devList      = new ArrayList<>();
        StorageHelper.devQueryByRoom(mRoomId, devList);
        List<FixedGroupInfo>  allGroupList = StorageHelper.groupQueryByRoomId(mRoomId);
        ELogUtils.i("devlog", "allGroupList---> " + JSON.toJSONString(allGroupList));

        mDevList.clear();

        ArrayList<DeviceInfo> devLightList   = new ArrayList<>();
        ArrayList<DeviceInfo> devPanelList   = new ArrayList<>();
        ArrayList<DeviceInfo> devRelayPanelList = new ArrayList<>();
        ArrayList<DeviceInfo> devCurtainList = new ArrayList<>();
        ArrayList<DeviceInfo> devGatewayList = new ArrayList<>();
        ArrayList<DeviceInfo> devIrSensorList  = new ArrayList<>();
        ArrayList<DeviceInfo> devDoorSensorList  = new ArrayList<>();
        ArrayList<DeviceInfo> devRadarList = new ArrayList<>();
        ArrayList<DeviceInfo> devWaterSensorList = new ArrayList<>();
        ArrayList<DeviceInfo> deviceInfosAc = new ArrayList<>();

        // The checks run in order and the first match wins. A type that would pass two checks
        // lands only in the earlier bucket, and a type that matches none is left out of the list.
        for (DeviceInfo dev : devList) {
            if (BLEControlHelper.isLight(dev.type)) {
                devLightList.add(dev);
            } else if (BLEControlHelper.isPanel(dev.type)) {
                devPanelList.add(dev);
            } else if (BLEControlHelper.isRelayPanel(dev.type)) {
                devRelayPanelList.add(dev);
            } else if (BLEControlHelper.isCurtain(dev.type)) {
                devCurtainList.add(dev);
            } else if (BLEControlHelper.isGateway(dev.type)) {
                devGatewayList.add(dev);
            } else if (dev.type == 43505) {
                devDoorSensorList.add(dev);
            } else if (dev.type == 43516) {
                devIrSensorList.add(dev);
            } else if (dev.type == 43808) {
                devRadarList.add(dev);
            } else if (dev.type == 43791) {
                devWaterSensorList.add(dev);
            } else if (dev.type == 43756){
                deviceInfosAc.add(dev);
            }
        }

        ArrayList<FixedGroupInfo> lightGroup   = new ArrayList<>();
        ArrayList<FixedGroupInfo> curtainGroup = new ArrayList<>();
        // Only kinds 1 and 2 are shown; groups of any other kind are dropped.
        for (FixedGroupInfo fixedGroupInfo : allGroupList) {
            if (fixedGroupInfo.kind == 1) {
                lightGroup.add(fixedGroupInfo);
            } else if (fixedGroupInfo.kind == 2) {
                curtainGroup.add(fixedGroupInfo);
            }
        }

        //灯
        if (!devLightList.isEmpty() || !lightGroup.isEmpty()) {
            // The count covers light devices only, not light groups. Three lights and two light
            // groups show "<light title> 3". This header carries 43050, so its bulk-control
            // buttons show. Groups are placed before the sorted devices.
            mDevList.add(new NameValueBean(getString(R.string.dev_type_light) + " " + devLightList.size(), 43050));
            mDevList.addAll(lightGroup);
            StorageHelper.sortDevAll(devLightList);
            mDevList.addAll(devLightList);
        }

        //空调
        if (!deviceInfosAc.isEmpty()){
            // Built without a value, so the binding hides this header's buttons. The AC list has
            // its own sort.
            mDevList.add(new NameValueBean(getString(R.string.device_type_name_ac) + " " + deviceInfosAc.size()));
            StorageHelper.sortAc(deviceInfosAc);
            mDevList.addAll(deviceInfosAc);
        }

        //Panel
        if (!devPanelList.isEmpty()) {
            mDevList.add(new NameValueBean(getString(R.string.dev_type_panel_scene) + " " + devPanelList.size()));
            StorageHelper.sortDevAll(devPanelList);
            mDevList.addAll(devPanelList);
        }

        //继电器面板
        if (!devRelayPanelList.isEmpty()) {
            mDevList.add(new NameValueBean(getString(R.string.dev_type_panel_relay) + " " + devRelayPanelList.size()));
            StorageHelper.sortDevAll(devRelayPanelList);
            mDevList.addAll(devRelayPanelList);
        }

        //蓝牙网关
        if (!devGatewayList.isEmpty()) {
            mDevList.add(new NameValueBean(getString(R.string.device_type_name_gateway) + " " + devGatewayList.size()));
            StorageHelper.sortDevAll(devGatewayList);
            mDevList.addAll(devGatewayList);
        }

        //窗帘
        if (!devCurtainList.isEmpty() || !curtainGroup.isEmpty()) {
            // Like the light section, the count excludes curtain groups, and the value 43499 makes
            // this header show its control buttons.
            mDevList.add(new NameValueBean(getString(R.string.device_type_name_curtain) + " " + devCurtainList.size(), 43499));
            mDevList.addAll(curtainGroup);
            StorageHelper.sortDevAll(devCurtainList);
            mDevList.addAll(devCurtainList);
        }

        //传感器
        if (!devDoorSensorList.isEmpty() || !devIrSensorList.isEmpty() || !devRadarList.isEmpty() || !devWaterSensorList.isEmpty()) {
            // The count adds only the door and IR sensors. Radar and water sensors appear under
            // this header without being counted. For example, 2 + 1 sensors plus 4 radars show
            // "<sensor title> 3". The header has no value, so its buttons stay hidden.
            mDevList.add(
                new NameValueBean(getString(R.string.device_type_name_sensor) + " "
                + (devDoorSensorList.size() + devIrSensorList.size())));
            // Only the door and IR sensor lists are sorted. Radar and water sensors keep the order
            // the query returned.
            StorageHelper.sortDevAll(devDoorSensorList);
            StorageHelper.sortDevAll(devIrSensorList);
            mDevList.addAll(devDoorSensorList);
            mDevList.addAll(devIrSensorList);
            mDevList.addAll(devRadarList);
            mDevList.addAll(devWaterSensorList);
        }
        // One full refresh after the list is rebuilt. With the pool size of 0, device and group
        // rows are created anew rather than taken from the pool.
        mAdapter.notifyDataSetChanged();
        refreshEmptyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no event reaches the fragment after this.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inner class, so it can read mRoomId and call getString and getActivity on the fragment.
     */
    class MyAdapter extends EBaseRecyclerAdapter<Object> {

        public static final int TYPE_DEV   = 1;
        public static final int TYPE_TITLE = 2;
        public static final int TYPE_GROUP = 3;

        /**
         * Chooses the row type by the class of the entry. Any object that is not a header, device
         * or group falls back to TYPE_TITLE.
         */
        @Override
        public int getItemViewType(int position) {
            if (getItem(position) instanceof NameValueBean) {
                return TYPE_TITLE;
            } else if (getItem(position) instanceof DeviceInfo) {
                return TYPE_DEV;
            } else if (getItem(position) instanceof FixedGroupInfo) {
                return TYPE_GROUP;
            }
            return TYPE_TITLE;
        }

        public MyAdapter(List<Object> beans) {
            super(beans);
        }

        /**
         * Device and group rows share one layout, and bind toggles its light and curtain control
         * blocks. An unknown view type gets layout id 0.
         */
        @Override
        protected int layoutId(int viewType) {
            switch (viewType) {
                case TYPE_DEV:
                case TYPE_GROUP:
                    return R.layout.item_dev_homepage;
                case TYPE_TITLE:
                    return R.layout.item_home_dev_list_title;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(EBaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            final int itemViewType = getItemViewType(position);
            if (itemViewType == TYPE_DEV) {
                // Every button listener is attached whatever the device type; only visibility
                // decides which ones the user can reach.
                final DeviceInfo dev = (DeviceInfo) mBeans.get(position);
                holder.setText(R.id.tv_name, dev.name);
                holder.setImageResource(R.id.iv_type, dev.parseIcon());
                holder.setImageResource(R.id.iv_select,
                        isSelected(position) ? R.mipmap.icon_selected : R.mipmap.icon_select_nor);
                // A device that is neither light nor curtain shows neither control block, unless
                // the AC branch below turns the light block on.
                holder.setVisible(R.id.rl_light, BLEControlHelper.isLight(dev.type));
                holder.setVisible(R.id.rl_curtain, BLEControlHelper.isCurtain(dev.type));
                // AC devices with cnt above 0 hide the on/off block and show a count line instead.
                // With cnt 3, tv_room shows ac_gateway_sub_cnt formatted with 3. With cnt 0 they
                // keep on/off and get the normal room text.
                if (BLEControlHelper.isAc(dev.type)) {
                    holder.setVisible(R.id.rl_light, dev.cnt == 0);
                    if (dev.cnt > 0) {
                        holder.setText(R.id.tv_room, getString(R.string.ac_gateway_sub_cnt, dev.cnt));
                    } else {
                        setRoomText(holder, dev);
                    }
                } else {
                    setRoomText(holder, dev);
                }
                holder.setOnClickListener(R.id.tv_on, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        if (BLEControlHelper.isAc(dev.type)) {
                            // For AC, on and off become genCommandWithType(0, 1) and (0, 0) sent
                            // to the device address. Other devices use the single-light power
                            // call.
                            BLEControlHelper.getInstance().controlDevSingle(dev.addr, BLEAcHelper.genCommandWithType(0, 1));
                        } else {
                            BLEControlHelper.getInstance().controlLightSingle(dev, true);
                        }
                    }
                });
                holder.setOnClickListener(R.id.tv_off, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        if (BLEControlHelper.isAc(dev.type)) {
                            BLEControlHelper.getInstance().controlDevSingle(dev.addr, BLEAcHelper.genCommandWithType(0, 0));
                        } else {
                            BLEControlHelper.getInstance().controlLightSingle(dev, false);
                        }
                    }
                });
                holder.setOnClickListener(R.id.tv_close, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        // Curtain buttons map to motor commands: open sends 1, close sends 2 and
                        // pause sends 3, addressed to this device.
                        BLEControlHelper.getInstance()
                                .controlDevSingle(dev.addr, BLECurtainHelper.genMotorCommand(2));
                    }
                });
                holder.setOnClickListener(R.id.tv_open, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        BLEControlHelper.getInstance()
                                .controlDevSingle(dev.addr, BLECurtainHelper.genMotorCommand(1));
                    }
                });
                holder.setOnClickListener(R.id.tv_pause, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        BLEControlHelper.getInstance()
                                .controlDevSingle(dev.addr, BLECurtainHelper.genMotorCommand(3));
                    }
                });
            } else if (itemViewType == TYPE_GROUP) {
                final FixedGroupInfo group = (FixedGroupInfo) mBeans.get(position);
                holder.setText(R.id.tv_name, group.name);
                holder.setImageResource(R.id.iv_type, R.mipmap.icon_group);
                // Kind 1 groups show the on/off block and kind 2 groups show the curtain block;
                // other kinds show neither.
                holder.setVisible(R.id.rl_light, group.kind == 1);
                holder.setVisible(R.id.rl_curtain, group.kind == 2);
                //房间
                if (mRoomId == 0 && group.roomId != 0) {
                    RoomInfo room = BLEControlHelper.getInstance().getRoomById(group.roomId);
                    if (room != null) {
                        RoomInfo floor = FloorManageHelper.getFloorByRoomId(group.roomId);
                        if (floor == null || room.getId() == floor.getId()) {
                            holder.setText(R.id.tv_room, String.format("%s", room.getName()));
                        } else {
                            holder.setText(R.id.tv_room, String.format("%s | %s", floor.getName(), room.getName()));
                        }
                    }
                } else if (mRoomId == StorageHelper.readCurrentFloorRoomId()) {
                    RoomInfo room = BLEControlHelper.getInstance().getRoomById(group.roomId);
                    if (room != null) {
                        holder.setText(R.id.tv_room, String.format("%s", room.getName()));
                    }
                } else {
                    holder.setVisible(R.id.tv_room, false);
                }
                holder.setOnClickListener(R.id.tv_on, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        // Group power goes through controlLightGroupPwr by fixedId, while curtain
                        // buttons send the same motor commands as single curtains to the group
                        // with type 43499.
                        BLEControlHelper.getInstance().controlLightGroupPwr(group.fixedId, true);
                    }
                });
                holder.setOnClickListener(R.id.tv_off, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        BLEControlHelper.getInstance().controlLightGroupPwr(group.fixedId, false);
                    }
                });
                holder.setOnClickListener(R.id.tv_close, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        BLEControlHelper.getInstance()
                                .controlGroup(group.fixedId, 43499,
                                        BLECurtainHelper.genMotorCommand(2));
                    }
                });
                holder.setOnClickListener(R.id.tv_open, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        BLEControlHelper.getInstance()
                                .controlGroup(group.fixedId, 43499,
                                        BLECurtainHelper.genMotorCommand(1));
                    }
                });
                holder.setOnClickListener(R.id.tv_pause, new OnSingleClickListener() {
                    @Override
                    public void doOnClick(View view) {
                        BLEControlHelper.getInstance()
                                .controlGroup(group.fixedId, 43499,
                                        BLECurtainHelper.genMotorCommand(3));
                    }
                });
            } else if (itemViewType == TYPE_TITLE) {
                final NameValueBean typeTitle = (NameValueBean) mBeans.get(position);
                // A header with a null val hides both buttons. With a value, all-control and
                // batch-control are shown and receive that value.
                if (typeTitle == null) return;
                holder.setText(R.id.tv_title_device, typeTitle.name);
                if (typeTitle.val != null) {
                    holder.setVisible(R.id.tv_all_ctrl, true);
                    holder.setVisible(R.id.tv_batch_ctrl, true);
                    holder.setOnClickListener(R.id.tv_all_ctrl, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View view) {
                            //灯 时跳转到控制页面, 其他类型跳转到 Flutter 页面
                            if ((int) typeTitle.val == 43050) {
                                EActivityStartHelper
                                        .build(getActivity(), DevCtrlActivity.class)
                                        .withInt("FLAG_ROOM_ID", mRoomId)
                                        .withBoolean("FLAG_IS_GROUP_CONTROL", true)
                                        .navigation();
                            } else {
                                FlutterHelper.gotoFlutterActivity(getActivity(),
                                    new DeviceInfo(getString(R.string.device_room_control), mRoomId, (int) typeTitle.val));
                            }
                        }
                    });
                    holder.setOnClickListener(R.id.tv_batch_ctrl, new OnSingleClickListener() {
                        @Override
                        public void doOnClick(View view) {
                            EActivityStartHelper
                                    .build(getActivity(), DevBatchCtrlSelectActivity.class)
                                    .withInt("FLAG_DATA", (int) typeTitle.val)
                                    .navigation();
                        }
                    });
                } else {
                    holder.setVisible(R.id.tv_all_ctrl, false);
                    holder.setVisible(R.id.tv_batch_ctrl, false);
                }
            }
        }

        /**
         * Builds tv_room text starting with the type name. With mRoomId 0 a device in "Kitchen" on
         * floor "1F" shows "<type> | 1F | Kitchen", or "<type> | Kitchen" when no floor is found
         * or the floor is the room itself. The gateway state branch is reached only when neither
         * room-view branch applies.
         */
        private void setRoomText(final EBaseViewHolder holder, DeviceInfo dev) {
            String type = BLEControlHelper.getTypeName(dev);
            //房间
            if (mRoomId == 0 && dev.roomId != 0) {
                RoomInfo room = BLEControlHelper.getInstance().getRoomById(dev.roomId);
                if (room != null) {
                    RoomInfo floor = FloorManageHelper.getFloorByRoomId(dev.roomId);
                    if (floor == null || room.getId() == floor.getId()) {
                        holder.setText(R.id.tv_room, String.format("%s | %s", type, room.getName()));
                    } else {
                        holder.setText(R.id.tv_room,
                                String.format("%s | %s | %s", type, floor.getName(), room.getName()));
                    }
                }
            } else if (mRoomId == StorageHelper.readCurrentFloorRoomId()) {
                RoomInfo room = BLEControlHelper.getInstance().getRoomById(dev.roomId);
                if (room != null) {
                    holder.setText(R.id.tv_room, String.format("%s | %s", type, room.getName()));
                }
            } else if (BLEControlHelper.isGateway(dev.type)) {
                // Gateway state picks the text: -3 shows offline, 0 shows online and re-shows the
                // line, -7 shows reset, and any other state hides tv_room.
                switch (dev.gatewayOnlineState) {
                    case -3:
                        holder.setText(R.id.tv_room, getString(R.string.device_state_offline));
                        break;
                    case 0:
                        holder.setVisible(R.id.tv_room, true);
                        holder.setText(R.id.tv_room, getString(R.string.device_state_online));
                        break;
                    case -7:
                        holder.setText(R.id.tv_room, getString(R.string.device_state_reset));
                        break;
                    default:
                        holder.setVisible(R.id.tv_room, false);
                        break;
                }
            } else {
                holder.setText(R.id.tv_room, type);
            }
        }
    }

    /**
     * Lets the parent ask whether the list can scroll further. It returns false before the view
     * exists, when mRvContent is still null.
     */
    public boolean canScrollVertically(int direction) {
        return mRvContent != null && mRvContent.canScrollVertically(direction);
    }
}
