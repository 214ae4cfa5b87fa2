package com.fentazo.auctions.ui.widget.smartrecyclerview;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

import java.util.List;

/**
 * Drives a paged lot list: lays the RecyclerView out in columns, places each loaded page in the
 * adapter, and asks its listener for the next page when the list scrolls near the end, until all
 * setTotalItems lots are loaded. Only one page is asked for at a time.
 */
public class SmartPaginationHelper {
    public static final int PAGE_SIZE = 20;
    /** Rows from the end at which the next page is requested. */
    private static final int PRELOAD_ROWS = 5;

    public interface SmartPaginationListener {
        /** Asks for page {@code page}; its first item is at page * offsetStep. */
        void onLoadPage(int page, int pageSize, int offsetStep);
    }

    /**
     * Grid layout manager of the paged list.
     */
    public static class SmartLayoutManager extends GridLayoutManager {
        public SmartLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }
    }

    private final RecyclerView mRecyclerView;
    private final SmartLayoutManager mLayoutManager;
    private SmartPaginationRecyclerAdapter mAdapter;
    private SmartPaginationListener mListener;
    private SmartPaginationRecyclerAdapter.OnItemClickListener mOnItemClickListener;
    private int mTotalItems;
    private boolean mLoading;

    public SmartPaginationHelper(Activity ctx, RecyclerView recyclerView, int columnCount,
                                 SmartPaginationRecyclerAdapter adapter) {
        mRecyclerView = recyclerView;
        mLayoutManager = new SmartLayoutManager(ctx, columnCount);
        // Rows other than plain lots (view type 0), such as headers and empty views, span all columns.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == 0 ? 1 : mLayoutManager.getSpanCount();
            }
        });
        recyclerView.setLayoutManager(mLayoutManager);
        setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                loadNextPageIfNeeded();
            }
        });
    }

    public SmartPaginationRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(SmartPaginationRecyclerAdapter adapter) {
        mAdapter = adapter;
        adapter.mOnItemClickListener = mOnItemClickListener;
        mRecyclerView.setAdapter(adapter);
    }

    public SmartLayoutManager getSmartLayoutManager() {
        return mLayoutManager;
    }

    public void setSmartPaginationListener(SmartPaginationListener listener) {
        mListener = listener;
    }

    public void setOnItemClickListener(SmartPaginationRecyclerAdapter.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        mAdapter.mOnItemClickListener = listener;
    }

    public void setTotalItems(int totalItems) {
        mTotalItems = totalItems;
    }

    /**
     * Copies the page into the adapter starting at data index {@code offset}: lots already there
     * are replaced, the rest appended (an offset past the end appends). The caller may keep
     * changing its own list afterwards.
     */
    @SuppressWarnings("unchecked")
    public void addItems(List<AuctionLotSummaryEntry> items, int offset) {
        List<AuctionLotSummaryEntry> target = mAdapter.mItems;
        int start = Math.max(0, Math.min(offset, target.size()));
        for (int i = 0; i < items.size(); i++) {
            if (start + i < target.size()) {
                target.set(start + i, items.get(i));
            } else {
                target.add(items.get(i));
            }
        }
        mLoading = false;
        mAdapter.notifyDataSetChanged();
    }

    private void loadNextPageIfNeeded() {
        // A helper whose adapter was replaced on the list by a newer helper stays quiet.
        if (mListener == null || mLoading || mRecyclerView.getAdapter() != mAdapter) {
            return;
        }
        int loaded = mAdapter.getCount();
        if (loaded == 0 || loaded >= mTotalItems) {
            return;
        }
        int lastVisible = mLayoutManager.findLastVisibleItemPosition();
        if (lastVisible + PRELOAD_ROWS * mLayoutManager.getSpanCount() >= mAdapter.getItemCount() - 1) {
            mLoading = true;
            mListener.onLoadPage(loaded / PAGE_SIZE, PAGE_SIZE, PAGE_SIZE);
        }
    }
}
