/*
 * Draws a thumb on a strip beside a RecyclerView and moves the list when the strip is touched. The
 * list's scroll range, extent and offset set the thumb's size and position. A scroll listener
 * redraws the strip as the list moves. A press or drag maps the touch's height fraction to an
 * adapter position and scrolls there.
 */
package com.fentazo.auctions.ui.widget.fastscroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fentazo.auctions.R;

/**
 * A strip beside a RecyclerView: its thumb follows the list's scroll position, and dragging it
 * jumps the list to the matching item. Nothing is drawn while the list fits on screen.
 */
public class VerticalFastScroller extends View {
    /**
     * Converted to pixels with the screen density in onDraw. For example, density 2 gives 64 px.
     */
    private static final int MIN_THUMB_DP = 32;
    private final Paint mThumbPaint = new Paint();
    private RecyclerView mRecyclerView;

    public VerticalFastScroller(Context context) {
        this(context, null);
    }

    public VerticalFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbPaint.setColor(getResources().getColor(R.color.grey_99));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // Every list scroll invalidates this view, so onDraw recomputes the thumb from the new
        // offset.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                invalidate();
            }
        });
    }

    private boolean isScrollable() {
        // Requiring range > extent also keeps the divisor range - extent in onDraw above zero.
        return mRecyclerView != null && mRecyclerView.getAdapter() != null
                && mRecyclerView.computeVerticalScrollRange() > mRecyclerView.computeVerticalScrollExtent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isScrollable()) {
            return;
        }
        int range = mRecyclerView.computeVerticalScrollRange();
        int extent = mRecyclerView.computeVerticalScrollExtent();
        int height = getHeight();
        float minThumb = MIN_THUMB_DP * getResources().getDisplayMetrics().density;
        // The thumb's share of the strip equals the visible share of the list, then it is raised
        // to the minimum and capped at the strip height. For example, height 1000 with extent 500
        // and range 5000 gives 100. With range 50000 it would give 10, which is raised to 64 at
        // density 2.
        float thumbHeight = Math.min(height, Math.max(minThumb, height * extent / (float) range));
        // The offset maps 0 to the top and range - extent to height - thumbHeight. For example,
        // height 1000, thumb 100, and offset 2250 of 4500 give a top of 450.
        float top = (height - thumbHeight) * mRecyclerView.computeVerticalScrollOffset() / (range - extent);
        canvas.drawRect(0, top, getWidth(), top + thumbHeight, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Up, cancel and all other actions, and any touch while the list fits, fall through to
        // default View handling.
        if (!isScrollable() || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            return super.onTouchEvent(event);
        }
        // Stops a scrolling parent from taking over the drag partway through.
        getParent().requestDisallowInterceptTouchEvent(true);
        // The fraction is clamped, so a drag above or below the strip pins to the first or last
        // item.
        float fraction = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        int count = mRecyclerView.getAdapter().getItemCount();
        // For example, 101 items and fraction 0.5 scroll to position 50.
        mRecyclerView.scrollToPosition(Math.round(fraction * (count - 1)));
        // Redraws the thumb right away for the new position.
        invalidate();
        return true;
    }
}
