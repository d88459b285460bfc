/*
 * Base RecyclerView adapter over a list the caller owns, inflating rows from layoutId and tracking
 * one selected row. A tap records the selection, redraws every row so subclasses can style it
 * through isSelected, and then reports the position and view type to the click listener. Long
 * presses go to their own listener. The caller must notify the adapter after changing the list,
 * since the adapter reads it directly.
 */
package com.norvidor.ble.fastcon.light.view.recyclerview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a caller-owned list with single selection and item click / long-click listeners.
 */
public abstract class EBaseRecyclerAdapter<T> extends RecyclerView.Adapter<EBaseViewHolder> {

    protected List<T> mBeans;

    /**
     * -1 (NO_POSITION) means no row is selected.
     */
    private int                 mSelectedPosition = RecyclerView.NO_POSITION;
    private OnClickListener     mOnItemClickListener;
    private OnLongClickListener mOnItemLongClickListener;

    public EBaseRecyclerAdapter(List<T> beans) {
        mBeans = beans;
    }

    public T getItem(int position) {
        return mBeans.get(position);
    }

    protected abstract int layoutId(int viewType);

    @Override
    public EBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId(viewType), parent, false);
        return new EBaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EBaseViewHolder holder, int position) {
        // Subclasses that override onBindViewHolder must call this, or their rows get no click
        // handling. Listeners read the position at tap time, so a row moved since binding reports
        // where it is now.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // NO_POSITION occurs while the row is pending removal or layout, and the tap is then
            // ignored.
            if (pos == RecyclerView.NO_POSITION) return;
            // A tap selects the row first, then reports it
            mSelectedPosition = pos;
            // Every row is rebound so both the old and the new selected row redraw.
            notifyDataSetChanged();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(pos, getItemViewType(pos));
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // Returning false when there is no listener leaves the long press unconsumed.
            if (pos == RecyclerView.NO_POSITION || mOnItemLongClickListener == null) return false;
            return mOnItemLongClickListener.onLongClick(pos, getItemViewType(pos));
        });
    }

    @Override
    public int getItemCount() {
        return mBeans.size();
    }

    public boolean isSelected(int position) {
        return position == mSelectedPosition;
    }

    /**
     * The selected item, or an empty list.
     */
    public List<T> getSelection() {
        List<T> list = new ArrayList<>();
        // The bounds check covers both no selection and a list that shrank below the selected
        // index, and each gives an empty list.
        if (mSelectedPosition >= 0 && mSelectedPosition < mBeans.size()) {
            list.add(mBeans.get(mSelectedPosition));
        }
        return list;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public interface OnClickListener {
        void onClick(int position, int viewType);
    }

    public interface OnLongClickListener {
        boolean onLongClick(int position, int viewType);
    }
}
