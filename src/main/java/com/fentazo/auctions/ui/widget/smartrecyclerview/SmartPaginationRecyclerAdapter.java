package com.fentazo.auctions.ui.widget.smartrecyclerview;

import android.support.v7.widget.RecyclerView;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged lot adapters. mItems holds the loaded lots in data order (never null); adapter
 * positions may include extra rows, which subclasses map with offsetPosition/getOffsetPosition.
 * Every notify call reaches dataSetChanged(), so subclasses can rebuild derived state there.
 */
public abstract class SmartPaginationRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(int position, AuctionLotSummaryEntry entry);
    }

    protected List<AuctionLotSummaryEntry> mItems = new ArrayList<>();
    protected OnItemClickListener mOnItemClickListener;

    public SmartPaginationRecyclerAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                dataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                dataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                dataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                dataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                dataSetChanged();
            }
        });
    }

    /**
     * Called after every change of the data set.
     */
    protected void dataSetChanged() {
    }

    public List<AuctionLotSummaryEntry> getItems() {
        return mItems;
    }

    /**
     * The number of loaded lots, without extra rows.
     */
    public int getCount() {
        return mItems.size();
    }

    /**
     * The lot at a data index.
     */
    public AuctionLotSummaryEntry getItem(int index) {
        return mItems.get(index);
    }

    /**
     * The lot shown at an adapter position, or null for a row that is not a lot.
     */
    public Object getItemAtPosition(int position) {
        int index = getOffsetPosition(position);
        if (position < 0 || index < 0 || index >= mItems.size()) {
            return null;
        }
        return mItems.get(index);
    }

    public void setItem(int index, AuctionLotSummaryEntry entry) {
        mItems.set(index, entry);
        notifyDataSetChanged();
    }

    public void removeItem(int index) {
        mItems.remove(index);
        notifyDataSetChanged();
    }

    public void removeAll() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Maps an adapter position to a data index; without extra rows they are the same.
     */
    public int offsetPosition(int position) {
        return position;
    }

    protected int getOffsetPosition(int position) {
        return offsetPosition(position);
    }
}
