/*
 * Switches the active family by running the database switch on a background executor while a
 * progress dialog is shown. switchFamily starts a new SwitchFamilyTask per call; the task shows
 * its own dialog, calls switchDatabase with the first family, then dismisses that dialog. The
 * singleton also listens for EventFamilyChanged on the main thread and dismisses the most recently
 * shown dialog then, so either path can close it.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.app.Activity;
import android.os.AsyncTask;

import com.norvidor.ble.fastcon.light.EBaseApplication;
import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.db.base.EDBHelperManger;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventFamilyChanged;
import com.norvidor.ble.fastcon.light.view.BLProgressDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FamilySwitchHelper {
    /**
     * Most recently shown dialog, set by tasks on the main thread and read by the event handler;
     * null until a task with an activity runs.
     */
    private BLProgressDialog progressDialog;
    private volatile static FamilySwitchHelper instance;

    private FamilySwitchHelper() {
        // 注册
        EventBus.getDefault().register(this);
    }

    public static FamilySwitchHelper getInstance() {
        if (instance == null) {
            synchronized (FamilySwitchHelper.class) {
                if (instance == null) {
                    instance = new FamilySwitchHelper();
                }
            }
        }
        return instance;
    }

    /**
     * A null act is allowed and only skips the dialog; targetFamily is the task's single argument.
     */
    public void switchFamily(Activity act, FamilyBean targetFamily) {
        SwitchFamilyTask task = new SwitchFamilyTask(act);
        task.executeOnExecutor(EBaseApplication.FULL_TASK_EXECUTOR, targetFamily);
    }

    /**
     * Acts only on the dialog stored last, not on dialogs of earlier tasks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventFamilyChanged event) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    private class SwitchFamilyTask extends AsyncTask<FamilyBean, Void, Void> {

        Activity activity;
        BLProgressDialog dialog;
        public SwitchFamilyTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With a null activity no dialog is shown. Each task keeps its own dialog, so one that
            // a later switch replaces in progressDialog is still dismissed when its task ends.
            if (activity != null) {
                progressDialog = dialog = BLProgressDialog.createDialog(activity);
                progressDialog.show();
            }
        }

        /**
         * Runs on the executor thread; only families[0] is used, so executing with no family
         * throws ArrayIndexOutOfBoundsException.
         */
        @Override
        protected Void doInBackground(FamilyBean... families) {
            // 切换数据库
            EDBHelperManger.getInstance().switchDatabase(families[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (dialog != null) {
                dialog.dismiss();
            }
            // Drops the activity reference once the task has finished.
            activity = null;
        }
    }

}
