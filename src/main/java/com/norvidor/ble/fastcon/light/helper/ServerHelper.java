/*
 * Lazy singleton that builds the current server entry from the region setting on each call.
 */
package com.norvidor.ble.fastcon.light.helper;

import com.norvidor.ble.fastcon.light.bean.ServerInfo;

public class ServerHelper {
    private volatile static ServerHelper instance;

    public static ServerHelper getInstance() {
        if (instance == null) {
            synchronized (ServerHelper.class) {
                if (instance == null) {
                    instance = new ServerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The server of the region setting, the same one that the data upload uses.
     */
    public ServerInfo getCurrent() {
        // host holds the raw region string, "us" by default, not a full host name.
        return new ServerInfo(StorageHelper.readRegion());
    }
}
