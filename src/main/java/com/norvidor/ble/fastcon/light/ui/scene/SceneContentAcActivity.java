/*
 * Lets the user choose power, mode, temperature and fan speed for one air-conditioner device
 * inside a room scene, then sends that setting to the device over BLE and stores it once the
 * device answers. Intent extras supply the device, the scene and an optional existing device-scene
 * record. When that record is present, its hex command fills the controls and delete is offered.
 * Every control edits the shared mAcStatus; the next button encodes it and runs SaveSceneTask, and
 * delete runs DeleteDevSceneTask. Both tasks clear the volatile isOk flag, send, and poll until
 * the heartbeat callback registered in onCreate sets it.
 */
package com.norvidor.ble.fastcon.light.ui.scene;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.broadlink.blelight.BLSBleLight;
import cn.com.broadlink.blelight.interfaces.OnDevHeartBeatCallback;
import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.R;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;
import com.norvidor.ble.fastcon.light.db.data.DeviceSceneInfo;
import com.norvidor.ble.fastcon.light.db.data.RoomSceneInfo;
import com.norvidor.ble.fastcon.light.helper.BLEControlHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.helper.dev.BLEAcHelper;
import com.norvidor.ble.fastcon.light.ui.base.ETitleActivity;
import com.norvidor.ble.fastcon.light.util.EAlertUtils;
import com.norvidor.ble.fastcon.light.util.ELogUtils;
import com.norvidor.ble.fastcon.light.util.EToastUtils;
import com.norvidor.ble.fastcon.light.view.BLListAlert;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;
import com.norvidor.ble.fastcon.light.view.OnSingleClickListener;

/**
 * 空调
 */
public class SceneContentAcActivity extends ETitleActivity {

    /**
     * Intent extra keys read in initData: the device, the room scene, and the existing
     * device-scene record (may be absent).
     */
    public static final String FLAG_DATA = "FLAG_DATA";
    public static final String FLAG_SCENE = "FLAG_SCENE";
    public static final String FLAG_PANEL_BTN = "FLAG_PANEL_BTN";

    private DeviceInfo mDevInfo;
    private DeviceSceneInfo mPanelBtn;
    private RoomSceneInfo mRoomSceneInfo;
    /**
     * Written by the BLE heartbeat callback and read by the background task loops and
     * onPostExecute, so volatile keeps the write visible across threads; each task resets it to
     * false before sending.
     */
    private volatile boolean isOk = false;
    private TextView mTvNext;
    private TextView mTvTip;
    private TextView mTvMode;
    /**
     * Working state edited by all controls and encoded by getCmd; recreated on each
     * initViewBySceneCommand call.
     */
    private BLEAcHelper.BLESceneAcStatus mAcStatus;
    private LinearLayout mLlPwr;
    private ImageView mIvPwr;
    private LinearLayout mLlParam;
    private TextView mTvTemp;
    private SeekBar mSkTemp;
    private LinearLayout mLlMode;

    /**
     * Offset between seek bar progress and displayed temperature: progress 0 means 16℃, progress
     * 10 means 26℃.
     */
    public static final int TEMP_MIN = 16;
    private LinearLayout mLlSpeed;
    private TextView mTvSpeed;
    private TextView mTvDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_dev_state));
        // A heartbeat from the address of the edited device counts as acknowledgment of the last
        // command. mDevInfo is read when the callback fires, so it compares against whatever
        // onResume last loaded.
        BLSBleLight.setOnHeartBeatCallback(new OnDevHeartBeatCallback() {
            @Override
            public void onCallback(int addr, int type, String data) {
                if (addr == mDevInfo.addr) {
                    isOk = true;
                }
            }
        });
    }

    @Override
    protected void initData() {
        // mDevInfo and mRoomSceneInfo are dereferenced later without checks; mPanelBtn may be
        // null, and null selects the create path when saving.
        mDevInfo = getIntent().getParcelableExtra(FLAG_DATA);
        mRoomSceneInfo = getIntent().getParcelableExtra(FLAG_SCENE);
        mPanelBtn = getIntent().getParcelableExtra(FLAG_PANEL_BTN);
    }

    @Override
    protected void initView() {
        mTvTip = findViewById(R.id.tv_tip);
        mTvNext = findViewById(R.id.tv_next);
        mTvDelete = findViewById(R.id.tv_delete);

        mLlPwr = findViewById(R.id.ll_pwr);
        mIvPwr = findViewById(R.id.iv_pwr);
        mLlParam = findViewById(R.id.ll_param);

        mTvTemp = findViewById(R.id.tv_temp);
        mSkTemp = findViewById(R.id.sk_temp);
        mLlMode = findViewById(R.id.ll_mode);
        mTvMode = findViewById(R.id.tv_mode);
        mLlSpeed = findViewById(R.id.ll_speed);
        mTvSpeed = findViewById(R.id.tv_speed);

        mTvTip.setText(getString(R.string.tip_scene_select_light_param, mDevInfo.name));

        // Without an existing record there is nothing to delete, and the controls start from the
        // default BLESceneAcStatus values.
        if (mPanelBtn == null) {
            mTvDelete.setVisibility(View.GONE);
            initViewBySceneCommand(null);
        } else {
            initViewBySceneCommand(mPanelBtn.command);
        }
    }

    /**
     * Decodes an 8-character hex command as four bytes in the order power, mode, temperature,
     * speed; an empty command or any other length keeps the defaults. Example: "01021A02" gives
     * pwr 1, mode 2, temperature 26, speed 2. The & 0xFF keeps bytes of 0x80 or more as 128..255
     * instead of negative.
     */
    private void initViewBySceneCommand(String command) {
        ELogUtils.d("jyq_scene", "initViewBySceneCommand: " + command);
        mAcStatus = new BLEAcHelper.BLESceneAcStatus();
        if (!TextUtils.isEmpty(command)) {
            if (command.length() == 8) {
                byte[] commandBytes = EConvertUtils.hexStr2Bytes(command);
                mAcStatus.pwr = commandBytes[0] & 0xFF;
                mAcStatus.mode = commandBytes[1] & 0xFF;
                mAcStatus.temperature = commandBytes[2] & 0xFF;
                mAcStatus.speed = commandBytes[3] & 0xFF;
            }
        }

        // Power 0 hides the parameter panel, so mode, temperature and speed are only editable
        // while power is on.
        mIvPwr.setImageResource(mAcStatus.pwr == 0 ? R.mipmap.icon_switch_off : R.mipmap.icon_switch_on);
        mLlParam.setVisibility(mAcStatus.pwr == 0 ? View.GONE : View.VISIBLE);

        mTvTemp.setText(String.format("%d℃", mAcStatus.temperature));
        // Temperature is mapped back to progress; 26℃ becomes progress 10.
        mSkTemp.setProgress(mAcStatus.temperature - TEMP_MIN);
        mTvMode.setText(BLEAcHelper.getModeStr((byte) mAcStatus.mode));
        mTvMode.setCompoundDrawablesRelativeWithIntrinsicBounds(BLEAcHelper.getModeImg((byte) mAcStatus.mode), 0, 0, 0);
        mTvSpeed.setText(BLEAcHelper.getSpeedStr((byte) mAcStatus.speed));
        mTvSpeed.setCompoundDrawablesRelativeWithIntrinsicBounds(BLEAcHelper.getSpeedImg((byte) mAcStatus.speed), 0, 0, 0);
    }

    @Override
    protected void setListener() {
        mLlMode.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Mode codes 0, 1, 2, 4, 8 map to list positions 0 to 4; any other code leaves
                // position 0 selected. The reverse mapping in onClick must keep the same order as
                // the strings array.
                int selectIndex = 0;
                switch (mAcStatus.mode) {
                    case 0:
                        selectIndex = 0;
                        break;
                    case 1:
                        selectIndex = 1;
                        break;
                    case 2:
                        selectIndex = 2;
                        break;
                    case 4:
                        selectIndex = 3;
                        break;
                    case 8:
                        selectIndex = 4;
                        break;
                }
                String[] strings = {getString(R.string.device_ac_auto),
                        getString(R.string.device_ac_mode_hot),
                        getString(R.string.device_ac_mode_cold),
                        getString(R.string.device_ac_mode_wind),
                        getString(R.string.device_ac_mode_dewet)};
                BLListAlert.showAlert(mActivity, strings, selectIndex, getString(R.string.common_cancel), new BLListAlert.OnItemClickLister() {
                    @Override
                    public void onClick(int pos) {
                        switch (pos) {
                            case 0:
                                mAcStatus.mode = 0;
                                break;
                            case 1:
                                mAcStatus.mode = 1;
                                break;
                            case 2:
                                mAcStatus.mode = 2;
                                break;
                            case 3:
                                mAcStatus.mode = 4;
                                break;
                            case 4:
                                mAcStatus.mode = 8;
                                break;
                            default:
                                break;
                        }
                        mTvMode.setText(BLEAcHelper.getModeStr((byte) mAcStatus.mode));
                        mTvMode.setCompoundDrawablesRelativeWithIntrinsicBounds(BLEAcHelper.getModeImg((byte) mAcStatus.mode), 0, 0, 0);
                    }
                });
            }
        });
        mLlSpeed.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Speed is used directly as the list index and the chosen position is stored
                // unchanged, so speeds 0 to 3 line up with auto, low, medium and high.
                String[] strings = {getString(R.string.device_ac_auto),
                        getString(R.string.device_ac_speed_low),
                        getString(R.string.device_ac_speed_medium),
                        getString(R.string.device_ac_speed_high)};
                BLListAlert.showAlert(mActivity, strings, mAcStatus.speed, getString(R.string.common_cancel), new BLListAlert.OnItemClickLister() {
                    @Override
                    public void onClick(int pos) {
                        mAcStatus.speed = pos;
                        mTvSpeed.setText(BLEAcHelper.getSpeedStr((byte) mAcStatus.speed));
                        mTvSpeed.setCompoundDrawablesRelativeWithIntrinsicBounds(BLEAcHelper.getSpeedImg((byte) mAcStatus.speed), 0, 0, 0);
                    }
                });
            }
        });
        mIvPwr.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // Toggles between 0 and 1: 1 becomes 0, 0 becomes 1, and a decoded value of 2 also
                // becomes 1.
                mAcStatus.pwr = (mAcStatus.pwr + 1) % 2;
                mIvPwr.setImageResource(mAcStatus.pwr == 0 ? R.mipmap.icon_switch_off : R.mipmap.icon_switch_on);
                mLlParam.setVisibility(mAcStatus.pwr == 0 ? View.GONE : View.VISIBLE);
            }
        });
        mSkTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping in initViewBySceneCommand: progress 10 gives 26℃.
                // fromUser is not checked, so programmatic progress changes update the state too.
                mAcStatus.temperature = progress + TEMP_MIN;
                mTvTemp.setText(String.format("%d℃", mAcStatus.temperature));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mTvNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                // The bytes are carried as a hex string; the task decodes them for sending and
                // persists the hex form.
                byte[] bytes = getCmd();
                new SaveSceneTask(EConvertUtils.bytes2HexStr(bytes)).executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
            }
        });

        mTvDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void doOnClick(View v) {
                EAlertUtils.showSimpleCancelDialog(getString(R.string.device_tip_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteDevSceneTask().executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR);
                    }
                });
            }
        });
    }

    /**
     * Encoding of the status is left to BLEAcHelper.genCommandWithStatus; the hex form is logged
     * for tracing.
     */
    private byte[] getCmd() {
        byte[] bytes = BLEAcHelper.genCommandWithStatus(mAcStatus);
        ELogUtils.d("jyq_scene", "saveSceneCommand: " + EConvertUtils.bytes2HexStr(bytes));
        return bytes;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the device from storage by did on every resume, so the address used for sending
        // and heartbeat matching comes from stored data.
        mDevInfo = StorageHelper.devQueryById(mDevInfo.did);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with startBleReceiveService in the tasks, asking the receive service to stop with
        // a delay when the screen is left.
        BLSBleLight.stopBleReceiveServiceDelay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the heartbeat listener so it no longer touches this activity after
        // destruction.
        BLSBleLight.setOnHeartBeatCallback(null);
    }

    @Override
    protected int provideLayout() {
        return R.layout.activity_scene_content_ac;
    }

    /**
     * Sends the scene command and saves it locally only after the device acknowledges it with a
     * heartbeat.
     */
    class SaveSceneTask extends AsyncTask<String, Void, Boolean> {

        private BLProgressDialog mProgressDialog;
        private String cmd;

        public SaveSceneTask(String cmd) {
            this.cmd = cmd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(mActivity, R.string.common_save);
            mProgressDialog.show();
            // Reset on the UI thread before the background work starts, so only heartbeats
            // arriving after this point count as acknowledgment.
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Returning false makes onPostExecute dismiss the dialog silently, with no toast or
            // alert.
            if (!BLSBleLight.startBleReceiveService()) {
                return false;
            }
            byte[] bytes = EConvertUtils.hexStr2Bytes(cmd);
            // Up to 10 send rounds, each followed by 5 checks 100 ms apart, so at most about 5 s
            // of waiting besides send time. A failed send aborts with false. On acknowledgment, an
            // existing record gets the new command, otherwise a new DeviceSceneInfo is created
            // with -1 as its last argument.
            for (int i = 0; i < 10; i++) {
                if (!BLEControlHelper.getInstance().controlCreateOrUpdateScene2DevOrPanel(
                        mDevInfo.addr,
                        mRoomSceneInfo.sceneId,
                        bytes)) {
                    return false;
                }
                for (int j = 0; j < 5; j++) {
                    SystemClock.sleep(100);
                    if (isOk) {
                        if (mPanelBtn != null) {
                            mPanelBtn.command = cmd;
                            StorageHelper.createOrUpdateDevScene(mPanelBtn);
                        } else {
                            StorageHelper.createOrUpdateDevScene(new DeviceSceneInfo(mRoomSceneInfo.sceneId, mDevInfo.did, cmd, -1));
                        }
                        return true;
                    }
                }
            }
            // Reached only when no round was acknowledged. It returns true so that onPostExecute,
            // seeing isOk false, shows the failure alert.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mProgressDialog.dismiss();
            if (!aBoolean) {
                return;
            }
            // Separates acknowledged success, which returns RESULT_OK and closes the screen, from
            // exhausted retries.
            if (isOk) {
                EToastUtils.showSuccess();
                setResult(RESULT_OK, new Intent());
                back();
            } else {
                BLEControlHelper.getInstance().showOprFailAlert(mActivity);
            }
        }
    }

    /**
     * Sends a delete for this device and scene using the same acknowledge-by-heartbeat pattern as
     * SaveSceneTask.
     */
    class DeleteDevSceneTask extends AsyncTask<String, Void, Boolean> {

        private BLProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = BLProgressDialog.createDialog(mActivity, R.string.common_save);
            mProgressDialog.show();
            isOk = false;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            if (!BLSBleLight.startBleReceiveService()) {
                return false;
            }
            for (int i = 0; i < 10; i++) {
                if (!BLEControlHelper.getInstance().controlDeleteScene2DevOrPanel(
                        mDevInfo.addr,
                        mRoomSceneInfo.sceneId)) {
                    return false;
                }
                // Nine checks per round instead of five, so up to about 9 s of waiting over 10
                // rounds. The local row is removed only when an existing record was passed in.
                for (int j = 0; j < 9; j++) {
                    SystemClock.sleep(100);
                    if (isOk) {
                        if (mPanelBtn != null) {
                            StorageHelper.deleteDevSceneById(mPanelBtn.rowId);
                        }
                        return true;
                    }
                }
            }
            // Reached after all rounds pass unacknowledged; onPostExecute then finds isOk false
            // and shows the failure alert.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mProgressDialog.dismiss();
            if (!aBoolean) {
                return;
            }
            // Same outcome handling as the save task: success returns RESULT_OK and closes the
            // screen, otherwise the failure alert is shown.
            if (isOk) {
                EToastUtils.showSuccess();
                setResult(RESULT_OK, new Intent());
                back();
            } else {
                BLEControlHelper.getInstance().showOprFailAlert(mActivity);
            }
        }
    }
}
