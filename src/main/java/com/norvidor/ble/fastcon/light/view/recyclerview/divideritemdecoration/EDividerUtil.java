/*
 * Builds a RecyclerView item decoration that leaves a gap of fixed height above or below rows and
 * paints it in one colour. getItemOffsets reserves the gaps and onDraw fills them between the two
 * margins. Both ask hasTop and hasBottom, so reserved and painted space always match. Header rows
 * at the start of the adapter get no gap, and the bean list decides which row is last.
 */
package com.norvidor.ble.fastcon.light.view.recyclerview.divideritemdecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Solid-colour gaps between list rows.
 */
public class EDividerUtil {

    private EDividerUtil() {
    }

    public static RecyclerView.ItemDecoration getDefault(Context ctx, List<?> beans, boolean showLast, int color,
                                                         int height, int marginLeft, int marginRight, int headerCount) {
        // This overload never leaves a gap above the first bean row.
        return getDefault(ctx, beans, false, showLast, color, height, marginLeft, marginRight, headerCount);
    }

    public static RecyclerView.ItemDecoration getDefault(Context ctx, List<?> beans, boolean showFirst, boolean showLast,
                                                         int color, int height, int marginLeft, int marginRight,
                                                         int headerCount) {
        return new Divider(beans, showFirst, showLast, color, height, marginLeft, marginRight, headerCount);
    }

    /**
     * Rows before headerCount get no gap; beans index = adapter position - headerCount.
     */
    static class Divider extends RecyclerView.ItemDecoration {
        /**
         * Read live, so its current size decides the last row each time rows are laid out.
         */
        private final List<?> mBeans;
        private final boolean mShowFirst;
        private final boolean mShowLast;
        private final int     mHeight;
        private final int     mMarginLeft;
        private final int     mMarginRight;
        private final int     mHeaderCount;
        private final Paint   mPaint;

        Divider(List<?> beans, boolean showFirst, boolean showLast, int color, int height,
                int marginLeft, int marginRight, int headerCount) {
            mBeans = beans;
            mShowFirst = showFirst;
            mShowLast = showLast;
            mHeight = height;
            mMarginLeft = marginLeft;
            mMarginRight = marginRight;
            mHeaderCount = headerCount;
            // A colour of 0 leaves mPaint null, so gaps are still reserved but onDraw paints
            // nothing and the background shows through.
            mPaint = color == 0 ? null : new Paint();
            if (mPaint != null) {
                mPaint.setColor(color);
            }
        }

        private boolean hasBottom(int pos) {
            if (pos == RecyclerView.NO_POSITION || pos < mHeaderCount) return false;
            // Example with headerCount 1 and three beans: positions 1 and 2 get a gap below, and
            // position 3, bean index 2, gets one only if showLast.
            return mShowLast || pos - mHeaderCount != mBeans.size() - 1;
        }

        private boolean hasTop(int pos) {
            // Only the first bean row, at adapter position headerCount, can have a gap above.
            return mShowFirst && pos != RecyclerView.NO_POSITION && pos == mHeaderCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            outRect.set(0, hasTop(pos) ? mHeight : 0, 0, hasBottom(pos) ? mHeight : 0);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (mPaint == null) return;
            int left = mMarginLeft;
            int right = parent.getWidth() - mMarginRight;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int pos = parent.getChildAdapterPosition(child);
                if (hasTop(pos)) {
                    // Drawn in the space getItemOffsets reserved, from marginLeft to the parent
                    // width minus marginRight.
                    c.drawRect(left, child.getTop() - mHeight, right, child.getTop(), mPaint);
                }
                if (hasBottom(pos)) {
                    c.drawRect(left, child.getBottom(), right, child.getBottom() + mHeight, mPaint);
                }
            }
        }
    }
}
