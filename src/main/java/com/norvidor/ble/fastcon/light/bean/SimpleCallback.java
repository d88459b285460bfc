/*
 * A one-method callback that hands over a single result of type T.
 */
package com.norvidor.ble.fastcon.light.bean;

public interface SimpleCallback<T> {
    void onCallback(T t);
}
