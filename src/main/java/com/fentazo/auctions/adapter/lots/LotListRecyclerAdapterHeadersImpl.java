/*
 * Shows a lot list where each run of consecutive lots from the same auction is preceded by a
 * header row for that auction. refreshHeaders rebuilds mHeaderPositions, which holds the adapter
 * positions of those headers, whenever the data set changes or an item is removed.
 * getItemViewType, getItemCount and offsetPosition all read that set. A header row is bound from
 * the lot directly after it, found by subtracting the headers placed before a position. The parent
 * adapter creates and binds every non-header row.
 */
package com.fentazo.auctions.adapter.lots;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.TenantBuildRules;

import java.util.LinkedHashSet;
import java.util.Set;

public class LotListRecyclerAdapterHeadersImpl extends LotListRecyclerAdapterDefaultImpl {
    private static final String TAG = LotListRecyclerAdapterHeadersImpl.class.getName();
    private final String FORMAT_LOCATION_DATE_TIME = "%1$s / %2$s";
    private final String FORMAT_DATE_TIME = "%1$s";
    /**
     * Adapter positions of header rows. refreshHeaders adds them in ascending order and the
     * LinkedHashSet keeps insertion order, which getOffset depends on.
     */
    private Set<Integer> mHeaderPositions;

    public LotListRecyclerAdapterHeadersImpl() {
        mHeaderPositions = new LinkedHashSet<>();
    }

    @Override
    public LotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LotViewHolder viewHolder;
        // Only header rows get the header layout; every other view type falls through to the
        // parent adapter.
        if (viewType == ITEM_TYPE_HEADER) {
            View v = LayoutInflater.from(getContext()).inflate(
                    R.layout.row_lot_item_header, parent, false);
            viewHolder = new SimpleAuctionHeaderViewHolder(v);
        } else {
            viewHolder = super.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(LotViewHolder holder, int position) {
        if (holder instanceof SimpleAuctionHeaderViewHolder) {
            if (mItems != null && !mItems.isEmpty()) {
                // For a header, the offset position lands on the first lot of its auction: with
                // headers at 0 and 3, position 3 has one header before it and maps to item 2.
                int offsetPos = getOffsetPosition(position);
                AuctionLotSummaryEntry item = mItems.get(offsetPos);
                // A header whose lot has no auction keeps whatever text the recycled view already
                // shows.
                if (item.getAuction() == null) {
                    return;
                }

                SimpleAuctionHeaderViewHolder simpleAuctionHeaderViewHolder = (SimpleAuctionHeaderViewHolder) holder;

                String aucTitle = !TextUtils.isEmpty(item.getAuction().getTitle()) ? item.getAuction().getTitle() : "";
                simpleAuctionHeaderViewHolder.mAuctionTitle.setText(aucTitle);

                // Without the premium layout the info line is the auction's truncated description
                // rendered from HTML. With it, the line is the location and full start date, or
                // only the date when there is no location.
                if (!TenantBuildRules.getInstance().hasPremiumLayout()) {
                    Spanned aucDescription = !TextUtils.isEmpty(item.getAuction().getTruncatedDescription()) ?
                            Html.fromHtml(item.getAuction().getTruncatedDescription()) :
                            new SpannableString("");
                    simpleAuctionHeaderViewHolder.mAuctionInfo.setText(aucDescription);
                } else {
                    String auctionLocation = item.getAuction().getLocationName();
                    String auctionInfo = auctionLocation != null ? String.format(FORMAT_LOCATION_DATE_TIME, auctionLocation,
                            DateUtils.convertDateToFullDateString(item.getAuction().getStartTime())) :
                            String.format(FORMAT_DATE_TIME, DateUtils.convertDateToFullDateString(item.getAuction().getStartTime()));
                    simpleAuctionHeaderViewHolder.mAuctionInfo.setText(auctionInfo);
                }
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // An absent list, or an empty one at position 0, gives the single empty-state row that
        // getItemCount reserves.
        if (mItems == null || (mItems.size() == 0 && position == 0)) {
            return ITEM_TYPE_EMPTY_FULL;
        }

        boolean isHeader = mHeaderPositions.contains(position);
        return isHeader ? ITEM_TYPE_HEADER : ITEM_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        int headers = mHeaderPositions == null ? 0 : mHeaderPositions.size();
        int items = (mItems == null ? 0 : mItems.size());
        // Headers plus lots, with one row still counted for an empty list so the empty-state view
        // can show; no lots and no headers gives 1.
        return headers + (items == 0 ? 1 : items);
    }

    @Override
    public int getOffset() {
        return mHeaderPositions == null ? 0 : mHeaderPositions.size();
    }


    /**
     * Called when changes are made to the data set.
     */
    @Override
    protected void dataSetChanged() {
        refreshHeaders();
    }

    /**
     * Removes the item at the given {@code position}.
     */
    @Override
    public void removeItem(int position) {
        super.removeItem(position);
        // Header positions shift when a lot is removed, so they are rebuilt only after the parent
        // has changed the list.
        refreshHeaders();
    }

    /**
     * Finds the position of an item at {@code position} taking in
     * account the headers that might show.
     */
    @Override
    public int offsetPosition(int position) {
        if (mHeaderPositions == null) {
            return position;
        }
        // Turns an adapter position into an index in mItems: with headers {0, 3}, position 4 gives
        // 4 - 2 = item 2.
        return position - getOffset(position);
    }

    /**
     * Proxy to {@link #offsetPosition(int)}.
     */
    @Override
    protected int getOffsetPosition(int position) {
        return offsetPosition(position);
    }

    /**
     * Gets the number of headers placed before the given position.
     */
    protected int getOffset(int position) {
        if (mHeaderPositions == null || mHeaderPositions.size() == 0) {
            return 0;
        }
        int offset = 0;
        // Stops at the first header at or past the position, which only works because the set
        // iterates in ascending order.
        for (int i : mHeaderPositions) {
            if (i < position) {
                offset++;
            } else {
                break;
            }
        }
        return offset;
    }

    /**
     * Walks the lots once and skips fake entries, which neither get a header nor advance the
     * count.
     */
    private void refreshHeaders() {
        mHeaderPositions.clear();
        String auctionId;
        String previousId = null;
        int offsetPos = 0;
        for (AuctionLotSummaryEntry entry : mItems) {
            if (!entry.isFake()) {
                auctionId = entry.getAuction().getId();

                if (previousId == null) {
                    mHeaderPositions.add(offsetPos);
                } else if (!previousId.equals(auctionId)) {
                    // offsetPos counts the lots placed so far, so adding the headers already
                    // placed gives the new header's adapter position. For auctions A, A, B this
                    // puts headers at 0 and 3.
                    int pos = offsetPos + mHeaderPositions.size();
                    mHeaderPositions.add(pos);
                }
                offsetPos++;
                previousId = auctionId;
            }
        }
    }

    public Set<Integer> getHeaderPositions() {
        // Returns the adapter's own set, so callers see it cleared and refilled on every refresh.
        return mHeaderPositions;
    }

    public class SimpleAuctionHeaderViewHolder extends LotViewHolder {

        TextView mAuctionTitle;
        TextView mAuctionInfo;

        public SimpleAuctionHeaderViewHolder(View v) {
            super(v);

            mAuctionTitle = v.findViewById(R.id.lblAuctionTitle);
            mAuctionInfo = v.findViewById(R.id.lblAuctionInfo);
            setFake(false);
        }
    }
}
