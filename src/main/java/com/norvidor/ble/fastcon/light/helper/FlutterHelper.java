/*
 * Opens Flutter's FlutterActivity at a route that carries the device, serialized by fastjson, as
 * the data parameter, so the Flutter side receives the whole device record.
 */
package com.norvidor.ble.fastcon.light.helper;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.norvidor.ble.fastcon.light.db.data.DeviceInfo;

import io.flutter.embedding.android.FlutterActivity;

public class FlutterHelper {

    /**
     * Opens the Flutter page of the device; the route carries the device as JSON.
     */
    public static void gotoFlutterActivity(Activity activity, DeviceInfo dev) {
        activity.startActivity(new Intent(activity, FlutterActivity.class)
                .putExtra(FlutterActivity.EXTRA_ROUTE, "/device?data=" + JSON.toJSONString(dev)));
    }
}
