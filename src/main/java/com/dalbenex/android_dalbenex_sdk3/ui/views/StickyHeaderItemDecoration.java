/*
 * Draws a pinned header over a RecyclerView, after the rows are drawn. Each frame it takes the
 * adapter position of the topmost child, lets the listener bind that position into one reusable
 * header view, and paints that view at the top. When a row the listener reports as a header
 * crosses the pinned header's bottom edge, the drawing is shifted up so the incoming header
 * appears to push it off. The header view is created and measured once, on the first frame with a
 * valid top position, and reused afterwards.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private View stickyHeaderView;
    private StickyHeaderInterface listener;

    public interface StickyHeaderInterface {
        boolean isHeader(int itemPosition);

        View getStickyHeaderView(ViewGroup parent);

        void bindStickyHeaderValue(View headerView, int position);
    }

    public StickyHeaderItemDecoration(@NonNull StickyHeaderInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        View topView = parent.getChildAt(0);
        if (topView == null) {
            return;
        }

        // A row without an adapter position is skipped for that frame rather than bound.
        int topChildPosition = parent.getChildAdapterPosition(topView);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        if (stickyHeaderView == null) {
            stickyHeaderView = listener.getStickyHeaderView(parent);
            fixLayoutSize(stickyHeaderView, parent);
        }

        listener.bindStickyHeaderValue(stickyHeaderView, topChildPosition);
        View currentHeader = getNextHeaderView(parent, stickyHeaderView);

        drawHeader(c, currentHeader, stickyHeaderView);
    }

    private void drawHeader(Canvas c, @Nullable View currentHeader, View header) {
        c.save();

        // Push the sticky header up when the next header reaches it
        if (currentHeader != null) {
            // Example: header height 48 and next header top 30 give a shift of -18, so the pinned
            // header spans -18 to 30 and ends where the next one begins.
            c.translate(0, currentHeader.getTop() - header.getHeight());
        }
        header.draw(c);
        c.restore();
    }

    /**
     * Looks for a child straddling the header's bottom line: top at or above it, bottom below it.
     * The header is laid out from y = 0, so that line equals its height.
     */
    private View getNextHeaderView(RecyclerView rv, View header) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if ((child.getTop() <= header.getBottom()) && ((child.getBottom()) > header.getBottom())) {
                int childPos = rv.getChildAdapterPosition(child);
                if (childPos != RecyclerView.NO_POSITION && listener.isHeader(childPos)) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * Width is exactly the list's width minus horizontal padding for match_parent. Height is
     * unconstrained, so wrap_content yields the natural height. The header must carry non-null
     * layout params, and it is laid out at the origin so drawing starts at the list's top-left.
     */
    private void fixLayoutSize(View header, ViewGroup parent) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

        header.measure(childWidth, childHeight);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }
}
