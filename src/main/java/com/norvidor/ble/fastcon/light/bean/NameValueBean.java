/*
 * Pairs a name with a value of any type; the one-argument constructor leaves the value null.
 */
package com.norvidor.ble.fastcon.light.bean;

public class NameValueBean {
    public String name;
    public Object val;

    public NameValueBean(String name) {
        this.name = name;
    }

    public NameValueBean(String name, Object val) {
        this.name = name;
        this.val = val;
    }
}
