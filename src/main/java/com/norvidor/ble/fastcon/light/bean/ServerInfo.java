/*
 * Wraps one host string, which ServerHelper fills from the region setting.
 */
package com.norvidor.ble.fastcon.light.bean;

public class ServerInfo {
    public String host;

    public ServerInfo(String host) {
        this.host = host;
    }
}
