/*
 * TextView subclass adding no behaviour, whose two- and three-argument constructors let it be
 * inflated from XML layouts with attributes and a style.
 */
package com.norvidor.ble.fastcon.light.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView used as a button.
 */
public class ClickTextView extends TextView {

    public ClickTextView(Context context) {
        super(context);
    }

    public ClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
