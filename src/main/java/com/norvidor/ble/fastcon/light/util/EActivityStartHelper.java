/*
 * Builds an explicit Intent for one activity class and adds extras through chained with-calls,
 * each returning the same helper. navigation then starts the activity. Each helper owns a single
 * Intent, so a repeated key replaces the earlier value. Calling navigation twice starts the
 * activity twice with the same extras.
 */
package com.norvidor.ble.fastcon.light.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

/**
 * Builds an Intent step by step and starts the activity.
 */
public class EActivityStartHelper {

    private final Context mContext;
    private final Intent  mIntent;

    private EActivityStartHelper(Context context, Class<?> clazz) {
        mContext = context;
        mIntent = new Intent(context, clazz);
    }

    public static EActivityStartHelper build(Context context, Class<?> clazz) {
        return new EActivityStartHelper(context, clazz);
    }

    public EActivityStartHelper withInt(String key, int value) {
        mIntent.putExtra(key, value);
        return this;
    }

    public EActivityStartHelper withBoolean(String key, boolean value) {
        mIntent.putExtra(key, value);
        return this;
    }

    public EActivityStartHelper withString(String key, String value) {
        mIntent.putExtra(key, value);
        return this;
    }

    public EActivityStartHelper withParcelable(String key, Parcelable value) {
        mIntent.putExtra(key, value);
        return this;
    }

    public void navigation() {
        mContext.startActivity(mIntent);
    }

    /**
     * mContext must be an Activity or the cast fails, and the result comes back to that activity's
     * onActivityResult with this requestCode.
     */
    public void navigation(int requestCode) {
        ((Activity) mContext).startActivityForResult(mIntent, requestCode);
    }
}
