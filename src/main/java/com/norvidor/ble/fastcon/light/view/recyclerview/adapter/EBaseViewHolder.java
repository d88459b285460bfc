/*
 * ViewHolder that looks up each child view by id once and keeps it in a SparseArray. Its setters
 * for text, images, visibility, click listeners and compound drawables are all built on that
 * lookup.
 */
package com.norvidor.ble.fastcon.light.view.recyclerview.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder that caches child views by id.
 */
public class EBaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public EBaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = mViews.get(id);
        // An id not found in the row stores null, so it is searched for again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return (V) view;
    }

    public void setText(int id, CharSequence text) {
        TextView view = getView(id);
        view.setText(text);
    }

    public void setText(int id, int strRes) {
        TextView view = getView(id);
        view.setText(strRes);
    }

    public void setImageResource(int id, int res) {
        ImageView view = getView(id);
        view.setImageResource(res);
    }

    public void setVisible(int id, boolean visible) {
        // Hidden views use GONE, so they take no space.
        getView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }

    /**
     * The arguments are drawable resource ids, and 0 leaves that side empty.
     */
    public void setTextViewDrawable(int id, int left, int top, int right, int bottom) {
        TextView view = getView(id);
        view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
}
