/*
 * Empty class whose type is the whole message, since it has no fields.
 */
package com.norvidor.ble.fastcon.light.ui.eventbus;

public class EventGroupChange {
}
