/*
 * Keeps one DBDeviceHelper for the current family and swaps it in switchDatabase. That method
 * derives the file name from the family name, saves the family as current, closes the previous
 * helper, opens the new one and announces the change.
 */
package com.norvidor.ble.fastcon.light.db.base;

import cn.com.broadlink.blelight.util.EConvertUtils;

import com.norvidor.ble.fastcon.light.bean.FamilyBean;
import com.norvidor.ble.fastcon.light.db.DBDeviceHelper;
import com.norvidor.ble.fastcon.light.helper.StorageHelper;
import com.norvidor.ble.fastcon.light.ui.eventbus.EventFamilyChanged;
import com.norvidor.ble.fastcon.light.util.EAppUtils;
import com.norvidor.ble.fastcon.light.util.EEncryptUtils;

import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds the database of the current family; each family has its own database file.
 */
public class EDBHelperManger {
    private volatile static EDBHelperManger instance;
    /**
     * Null until switchDatabase first runs, so every table access through StorageHelper needs that
     * call first.
     */
    private volatile DBDeviceHelper mHelper;

    public static EDBHelperManger getInstance() {
        if (instance == null) {
            synchronized (EDBHelperManger.class) {
                if (instance == null) {
                    instance = new EDBHelperManger();
                }
            }
        }
        return instance;
    }

    public DBDeviceHelper getHelper() {
        return mHelper;
    }

    public synchronized void switchDatabase(FamilyBean family) {
        // The file name is "fastConBle_" plus the hex MD5 of the UTF-8 family name, so one family
        // name always maps to the same file.
        String uri = "fastConBle_" + EConvertUtils.bytes2HexStr(EEncryptUtils.md5(family.name.getBytes(StandardCharsets.UTF_8))) + ".db";
        DBDeviceHelper old = mHelper;
        // Current before it is opened, so that an upgrade step writing through StorageHelper reaches it.
        mHelper = new DBDeviceHelper(EAppUtils.getApp(), uri);
        // Saved before the open below, so per-family settings read during the open already use the
        // new family.
        StorageHelper.saveCurrentFamilyGlobal(family);
        if (old != null) {
            old.close();
        }
        // Opening here runs the helper's create or upgrade steps before any listener hears of the
        // change.
        mHelper.getWritableDatabase();
        EventBus.getDefault().post(new EventFamilyChanged());
    }
}
