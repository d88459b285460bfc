/*
 * A status code paired with its message text, set by either constructor.
 */
package com.norvidor.ble.fastcon.light.bean;

public class BaseResult {
    public int status;
    public String msg;

    public BaseResult() {
    }

    public BaseResult(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
