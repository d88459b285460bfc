/*
 * Shows a drop-down PopupWindow under an anchor view, listing the names of the given beans. Each
 * show call rebuilds the ListView from the current bean list. Tapping a row closes the popup and
 * reports the row position and that bean's type through the OnClickListener interface. The bean
 * list is held, not copied, so changes to it appear on the next show.
 */
package com.norvidor.ble.fastcon.light.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.norvidor.ble.fastcon.light.view.recyclerview.adapter.EBaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down list of names under an anchor view.
 */
public class TopMiddlePopup {

    private final Activity                            mActivity;
    private final List<Bean>                          mBeans;
    private final EBaseRecyclerAdapter.OnClickListener mListener;

    public TopMiddlePopup(Activity activity, List<Bean> beans, EBaseRecyclerAdapter.OnClickListener listener) {
        mActivity = activity;
        mBeans = beans;
        mListener = listener;
    }

    public void show(View anchor) {
        List<String> names = new ArrayList<>();
        for (Bean bean : mBeans) {
            names.add(bean.name);
        }
        ListView listView = new ListView(mActivity);
        listView.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, names));
        // Focusable, so the popup takes key input and a touch outside or the back key dismisses
        // it.
        PopupWindow popup = new PopupWindow(listView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            // The viewType slot carries the bean's type here, and id is not passed.
            mListener.onClick(position, mBeans.get(position).type);
        });
        popup.showAsDropDown(anchor);
    }

    /**
     * name is what the list shows, type is what a tap reports, and id is stored for callers.
     */
    public static class Bean {
        public String name;
        public int    id;
        public int    type;

        public Bean(String name, int id, int type) {
            this.name = name;
            this.id = id;
            this.type = type;
        }
    }
}
