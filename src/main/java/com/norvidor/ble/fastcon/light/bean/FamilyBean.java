/*
 * Holds one family by its name; the no-argument form keeps the empty default.
 */
package com.norvidor.ble.fastcon.light.bean;

/**
 * A family: its name also names its own database file.
 */
public class FamilyBean {
    public String name = "";

    public FamilyBean() {
    }

    public FamilyBean(String name) {
        this.name = name;
    }
}
