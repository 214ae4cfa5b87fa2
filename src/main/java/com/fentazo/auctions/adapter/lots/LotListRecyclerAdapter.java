/*
 * An abstract RecyclerView adapter for lists of auction lots, whose rows are
 * AuctionLotSummaryEntry objects kept in the superclass's mItems list. Subclasses choose the row
 * layout from mMode and the item-type constants, and use the helpers here for per-row countdown
 * timers, fake placeholder rows and the empty or error view. The error path has two steps: the
 * public showError stores the state and refreshes, and a rebind then applies it through the
 * protected showError. Bid amounts come from requestBidList through a LoaderManager loader and
 * reach the FetchBidListListener, while askBidConfirmationDialog hands a confirmed amount to the
 * QuickBidItemListener; setContext and setLoaderManager must be called before these.
 */
package com.fentazo.auctions.adapter.lots;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.err.ClientEmptyResultsException;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.ui.widget.EmptyResultsInfo;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.ui.widget.NetworkImageView;
import com.fentazo.auctions.ui.widget.smartrecyclerview.SmartPaginationRecyclerAdapter;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.LotStatusViewHelper;
import com.fentazo.auctions.util.PlaceBidListLoader;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class LotListRecyclerAdapter
        extends SmartPaginationRecyclerAdapter<LotListRecyclerAdapter.LotViewHolder>
        implements LoaderManager.LoaderCallbacks<List<String>>{

    /**
     * Item-type codes for rows; the empty-view codes sit at 10 and 11, apart from the content
     * codes.
     */
    public static final int ITEM_TYPE_HEADER = 2;
    public static final int ITEM_TYPE_NORMAL = 0;
    public static final int ITEM_TYPE_AUCTION_HEADER = 1;
    public static final int ITEM_TYPE_LOT_COUNT = 3;
    public static final int ITEM_TYPE_EMPTY = 10;
    public static final int ITEM_TYPE_EMPTY_FULL = 11;
    public static final int ITEM_TYPE_LIVE_MODE = 12;

    /**
     * Display modes stored by setMode; the code here checks MODE_BIDDING_ROOM,
     * MODE_IMAGES_WITH_AUCTION_HEADER and MODE_LOTS_WITH_LIVE_MODE.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_ALL_LOST = 1;
    public static final int MODE_WITH_AUCTION_HEADER = 2;
    public static final int MODE_IMAGES_WITH_AUCTION_HEADER = 3;
    public static final int MODE_LOTS_WITH_SIMPLE_AUCTION_HEADERS = 4;
    public static final int MODE_BIDDING_ROOM = 5;
    public static final int MODE_NORMAL_PAST = 6;
    public static final int MODE_SEARCH_RESULTS = 6;
    public static final int MODE_SEARCH_RESULTS_GRID = 7;
    public static final int MODE_LOTS_WITH_LIVE_MODE = 8;

    protected Context mContext;
    protected FragmentManager mFragmentManager;
    protected int mMode;
    protected WatchLotItemListener mWatchLotItemListener;
    protected ClassicAuctionInfoFragment mClassicAuctionInfoFragment;
    protected Drawable mWatchedIndicator;
    protected Drawable mUnwatchedIndicator;
    protected PlaceBidItemListener mPlaceBidItemListener;
    /**
     * A set, so adding the same extra item type twice still counts it once in
     * getNumberOfAdditionalItemTypes.
     */
    protected Set<Integer> additionalItemTypes = new HashSet<>();
    protected AuctionSummaryEntry mAuctionSummaryEntry;
    protected LotStatusViewHelper mLotsStatusViewHelper;
    /**
     * Chooses the branch in the protected showError: a ClientEmptyResultsException gives an
     * empty-results layout, and anything else, null included, gives the unknown-error layout.
     */
    protected Exception mLotQueryException;
    private AlertDialog alertDialog;
    public static final int LIVE_MODE_ITEM_COUNT = 3;
    private View mHeaderView;
    private int mLotQueryFragmentMode;
    private EmptyResultsInfo mEmptyResultsInfo;
    private String mBaseUrl;
    private View.OnClickListener mEmptyViewClickListener;
    protected QuickBidItemListener quickBidItemListener;
    private LoaderManager loaderManager;
    /**
     * Recorded when a quick bid is confirmed; onLoadFinished drops any bid list that still
     * contains this amount.
     */
    private String currentPlacedBidAmount;
    private FetchBidListListener fetchBidListListener;
    /**
     * Bundle keys written by requestBidList and read back by onCreateLoader; both sides must use
     * the same keys.
     */
    private final String ARG_AUCTION_LOT_SUMMARY = "auctionLotSummary";
    private final String ARG_BASE_BID = "baseBid";
    private final String ARG_ABSENTEE_BID = "absenteeBid";

    /**
     * Base holder for every row type. mPosition stays -1 until a subclass sets it, and clicks are
     * ignored until then.
     */
    public class LotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int mPosition;
        public ViewGroup mFakeRowContainer;
        public ViewGroup mContentContainer;

        public LotViewHolder(View itemView) {
            super(itemView);
            mPosition = -1;
            mFakeRowContainer = itemView.findViewById(R.id.fakeRow);
            mContentContainer = itemView.findViewById(R.id.lotRow);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position and size checks keep a click on an unbound or emptied holder from
            // indexing into mItems.
            if (mOnItemClickListener != null && mPosition >= 0 && mItems.size() > 0) {
                AuctionLotSummaryEntry entry = mItems.get(mPosition);
                // Fake placeholder rows never reach the item click listener.
                if (!entry.isFake()) {
                    mOnItemClickListener.onItemClick(mPosition, entry);
                }
            }
        }

        /**
         * Shows either the fake-row container or the real content, never both. Either container
         * may be absent from the layout. The argument is returned so a caller can use the call as
         * a condition.
         */
        public boolean setFake(boolean fake) {
            if (mFakeRowContainer != null) {
                mFakeRowContainer.setVisibility(fake ? View.VISIBLE : View.GONE);
            }

            if (mContentContainer != null) {
                mContentContainer.setVisibility(fake ? View.GONE : View.VISIBLE);
            }

            return fake;
        }
    }

    /**
     * Called when the watch control on a row is tapped, with the row position and its entry.
     */
    public interface WatchLotItemListener {
        void onWatchLotItemClick(int position, AuctionLotSummaryEntry entry);
    }

    /**
     * Called only after the user confirms a bid in askBidConfirmationDialog.
     */
    public interface QuickBidItemListener{
        void onQuickBidItemClick(int position, String bidAmount, AuctionLotSummaryEntry entry);
    }

    public interface PlaceBidItemListener {
        void onPlaceBidItemClick(int position, AuctionLotSummaryEntry entry);
    }

    public void setQuickBidItemListener(QuickBidItemListener quickBidItemListener){
        this.quickBidItemListener = quickBidItemListener;
    }

    /**
     * A null list counts as zero rows instead of throwing.
     */
    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Identity mapping here; subclasses that put extra rows above the lots can override this and
     * getOffset to shift positions.
     */
    protected int getOffsetPosition(int position) {
        return position;
    }

    public int getOffset() {
        return 0;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later addItems calls append into that same
     * list.
     */
    public void setItems(List<AuctionLotSummaryEntry> values) {
        mItems = values;
            notifyDataSetChanged();
    }

    @Override
    public List<AuctionLotSummaryEntry> getItems() {
        return super.getItems();
    }

    public int getNumberOfAdditionalItemTypes() {
        return additionalItemTypes.size();
    }

    /**
     * The first page becomes the backing list; later pages are appended to it and the whole list
     * is rebound.
     */
    public void addItems(List<AuctionLotSummaryEntry> values) {
        if (mItems == null) {
            setItems(values);
        } else {
            mItems.addAll(values);
            notifyDataSetChanged();
        }
    }

    /**
     * Cancels the row's previous timer first, so a recycled TextView is never updated by two
     * timers. It ticks once per 1000 ms: an entry with 90,000 ms left gives about 90 updates and
     * then hides the view. The caller must keep the returned timer and pass it back on the next
     * bind. Nothing here makes the view visible again after onFinish.
     */
    public CountDownTimer setupTimer(final TextView timeLeftTv, CountDownTimer currentCountDownTimer, AuctionLotSummaryEntry entry) {
        if (currentCountDownTimer != null) {
            currentCountDownTimer.cancel();
        }
        CountDownTimer countDownTimer = new CountDownTimer(entry.getTimeLeftInMillis(), 1000) {
            public void onTick(long millisUntilFinished) {
                String timeString = mContext.getString(R.string.auction_time_left,
                        DateUtils.convertDateToTimeLeftString(millisUntilFinished));
                timeLeftTv.setText(timeString);
            }

            public void onFinish() {
                timeLeftTv.setVisibility(View.GONE);
            }
        };
        countDownTimer.start();
        return countDownTimer;
    }

    /**
     * Null-tolerant, so it can be called for rows that never started a timer.
     */
    public void cancelTimer(CountDownTimer countDownTimer) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Does not notify observers, so the caller must report the removal to the RecyclerView.
     */
    @Override
    public void removeItem(int position) {
        mItems.remove(position);
    }

    /**
     * Positions at or past the end, or a null or empty list, are ignored without a notification.
     */
    @Override
    public void setItem(int position, AuctionLotSummaryEntry entry) {
        if (mItems != null && mItems.size() > 0 && position < mItems.size()) {
            mItems.set(position, entry);
            notifyDataSetChanged();
        }
    }

    public ClassicAuctionInfoFragment getAuctionInfoFragment() {
        return mClassicAuctionInfoFragment;
    }

    /**
     * Header row holding a container into which an auction-info fragment can be placed.
     */
    public class AuctionInfoHeaderViewHolder extends LotViewHolder {
        public FrameLayout mFragmentContainer;

        public AuctionInfoHeaderViewHolder(View itemView) {
            super(itemView);
            mFragmentContainer = itemView.findViewById(R.id.fragmentContainer);
        }
    }

    /**
     * Row that hosts the EmptyViewLayout configured by the protected showError.
     */
    public class EmptyViewHolder extends LotViewHolder {
        public EmptyViewLayout emptyView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyView = itemView.findViewById(R.id.emptyViewLayout);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void setAuctionSummaryEntry(AuctionSummaryEntry summaryEntry) {
        mAuctionSummaryEntry = summaryEntry;
    }

    public void setPlaceBidItemListener(PlaceBidItemListener listener) {
        mPlaceBidItemListener = listener;
    }

    public void setWatchLotItemListener(WatchLotItemListener listener) {
        mWatchLotItemListener = listener;
    }

    /**
     * Only stores the error state and refreshes all rows; the layout changes when a rebind passes
     * the row's EmptyViewLayout to the protected showError.
     */
    public void showError(View headerView, int lotQueryFragmentMode, EmptyResultsInfo emptyResultsInfo, String url, View.OnClickListener emptyViewClickListener,
            Exception exception) {
        mHeaderView = headerView;
        mLotQueryFragmentMode = lotQueryFragmentMode;
        mEmptyResultsInfo = emptyResultsInfo;
        mBaseUrl = url;
        mEmptyViewClickListener = emptyViewClickListener;
        mLotQueryException = exception;
        notifyDataSetChanged();
    }

    /**
     * Applies the state stored by the public showError. Empty results choose among the search,
     * caller-supplied, URL-based and zero-lots layouts; any other exception shows the
     * unknown-error layout, which can be clicked.
     */
    protected void showError(EmptyViewLayout emptyViewLayout) {
        if (mLotQueryException instanceof ClientEmptyResultsException) {
            // The header view must have been passed in; it is hidden in the bidding-room mode and
            // shown in all others.
            mHeaderView.setVisibility((mMode == MODE_BIDDING_ROOM) ? View.GONE : View.VISIBLE);

            // The search-lots query mode and image-header mode show the empty-search layout and
            // remove any click action.
            if (mLotQueryFragmentMode == LotQueryFragment.MODE_AUCTION_SEARCH_LOTS || mMode == MODE_IMAGES_WITH_AUCTION_HEADER) {
                emptyViewLayout.setOnClickListener(null);
                EmptyViewLayout.Helper.displayEmptySearchResults(emptyViewLayout);
            } else {
                // Caller-supplied info takes priority over the URL checks. Only the
                // zero-watched-lots message gets a button label and a click action.
                if (mEmptyResultsInfo != null) {

                    emptyViewLayout.setInfo(mEmptyResultsInfo);
                    emptyViewLayout.setVisibility(View.VISIBLE);

                    if (mEmptyResultsInfo.getMessageTextResId() == R.string.empty_zero_watched_lots) {
                        emptyViewLayout.setButtonText(R.string.empty_zero_watched_lots_button);
                        emptyViewLayout.setOnClickListener(mEmptyViewClickListener);
                    }
                } else {

                    // The click listener is cleared first, so only the won, lost and bid-group
                    // cases below set one again.
                    emptyViewLayout.setOnClickListener(null);

                    // The layout is chosen by substrings of the query URL: a URL containing
                    // "not_won" skips the "won_only" test and shows the zero-lost layout. The
                    // checks run in order, so the first match wins.
                    if (mBaseUrl == null) {
                        EmptyViewLayout.Helper.displayZeroLotItems(emptyViewLayout);
                    } else if (mBaseUrl.contains("won_only")) {
                        emptyViewLayout.setOnClickListener(mEmptyViewClickListener);
                        EmptyViewLayout.Helper.displayZeroWonLotItems(emptyViewLayout);
                        emptyViewLayout.setButtonText(R.string.empty_zero_watched_lots_button);
                    } else if (mBaseUrl.contains("not_won")) {
                        emptyViewLayout.setOnClickListener(mEmptyViewClickListener);
                        EmptyViewLayout.Helper.displayZeroLostLotItems(emptyViewLayout);
                        emptyViewLayout.setButtonText(R.string.empty_zero_watched_lots_button);
                    } else if(mBaseUrl.contains("bid_group")){
                        emptyViewLayout.setOnClickListener(mEmptyViewClickListener);
                        EmptyViewLayout.Helper.displayNoPlacedBids(emptyViewLayout);
                    } else {
                        EmptyViewLayout.Helper.displayZeroLotItems(emptyViewLayout);
                    }
                }
            }
            // Button visibility is set after the layout is chosen, so it overrides whatever the
            // display helpers set.
            if (mEmptyResultsInfo != null && mEmptyResultsInfo.getExplanationTextResId() != R.string.empty_zero_watched_lots) {
                emptyViewLayout.setButtonVisible(true);
            } else if (mMode == MODE_BIDDING_ROOM) {
                emptyViewLayout.setButtonVisible(false);
            }
            // Checked last, so the live-mode empty message always ends with a hidden button,
            // whatever the step above chose.
            if (mEmptyResultsInfo != null && mEmptyResultsInfo.getMessageTextResId() == R.string.empty_zero_live_mode_lots) {
                emptyViewLayout.setButtonVisible(false);
            }

        } else {
            // Unknown errors keep the click listener, so a tap on the empty view reaches the
            // caller's handler.
            emptyViewLayout.setOnClickListener(mEmptyViewClickListener);
            EmptyViewLayout.Helper.displayUnknownError(emptyViewLayout);
        }
    }

    /**
     * Copies the array in order into a list sized to fit; null elements are copied too, and a null
     * array throws at the length read.
     */
    public ArrayList<LotImageRecord> getLotImagesList(LotImageRecord[] lotImageRecordArray) {
        ArrayList<LotImageRecord> lotImageRecords = new ArrayList<>(lotImageRecordArray.length);
        for (LotImageRecord lotImageRecord : lotImageRecordArray) {
            lotImageRecords.add(lotImageRecord);
        }
        return lotImageRecords;
    }

    /**
     * Inner adapter for a lot's image strip; it loads through the outer adapter's context, so
     * setContext must have been called.
     */
    public class LotImagesAdapter extends RecyclerView.Adapter<LotImagesAdapter.ViewHolder> {

        private final LotImageRecord[] lotImageRecords;
        private ImageClickListener imageClickListener;

        public void setImageClickListener(ImageClickListener imageClickListener) {
            this.imageClickListener = imageClickListener;
        }

        public LotImagesAdapter(LotImageRecord[] lotImageRecords) {
            this.lotImageRecords = lotImageRecords;
        }

        @Override
        public LotImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                                   .inflate(R.layout.row_lot_live_mode_image, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(LotImagesAdapter.ViewHolder holder, final int position) {
            final LotImageRecord lotImageRecord = lotImageRecords[position];
            // A null record shows the no-picture image and takes no clicks, also in a recycled holder.
            if (lotImageRecord !=null) {
                Picasso.with(getContext())
                       .load(lotImageRecord.getThumbnailUrl())
                       .error(R.drawable.icon_no_pic)
                       .placeholder(R.drawable.ic_placeholder)
                       .fit()
                       .centerInside()
                       .noFade()
                       .into(holder.networkImageView);

                // The listener is read at tap time, so one set after binding still receives
                // clicks; the position is the one captured at bind time.
                holder.networkImageView.setOnClickListener(v -> {
                    if (imageClickListener != null) {
                        imageClickListener.onImageClick(position, lotImageRecord.getThumbnailUrl());
                    }
                });
            } else {
                Picasso.with(getContext()).load(R.drawable.icon_no_pic).into(holder.networkImageView);
                holder.networkImageView.setOnClickListener(null);
            }
        }

        /**
         * The array length is fixed at construction, so the strip cannot grow or shrink.
         */
        @Override
        public int getItemCount() {
            return lotImageRecords.length;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private NetworkImageView networkImageView;

            private ViewHolder(View itemView) {
                super(itemView);
                networkImageView = itemView.findViewById(R.id.imgThumbnail);
            }
        }
    }

    /**
     * Must be set before requestBidList, which restarts its loader through this manager.
     */
    public void setLoaderManager(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }

    /**
     * A bundle from requestBidList gives a loader built with the lot, the absentee bid and the
     * base bid; a null bundle gives a loader that has only the context.
     */
    @Override
    public Loader<List<String>> onCreateLoader(int id, Bundle bundle) {

           if(bundle!=null) {
               AuctionLotSummaryEntry auctionLotSummaryEntry = bundle.getParcelable(ARG_AUCTION_LOT_SUMMARY);
               String baseBid = bundle.getString(ARG_BASE_BID);
               String maxBid = bundle.getString(ARG_ABSENTEE_BID);
           return new PlaceBidListLoader(getContext(), BaseApplication.getAppInstance().getUserController(),
                                         auctionLotSummaryEntry, maxBid, baseBid, false);

           } else {
              return new PlaceBidListLoader(getContext());
           }
    }

    /**
     * Empty lists are dropped, and so are lists that already contain the amount just placed
     * through the quick-bid dialog.
     */
    @Override
    public void onLoadFinished(Loader<List<String>> loader, List<String> data) {
        //just let the interested observers know that the data is available
        if (fetchBidListListener!=null && !data.isEmpty() && !data.contains(currentPlacedBidAmount)) {
            fetchBidListListener.fetchBidList(data);
        }
     }

    /**
     * No loaded data is held here, so nothing needs releasing.
     */
    @Override
    public void onLoaderReset(Loader<List<String>> loader) {
    }

    public void setFetchBidListListener(FetchBidListListener listListener) {
        this.fetchBidListListener = listListener;
    }

    /**
     * The bundle is built even for a null entry, but the loader only runs for a real one.
     * restartLoader with id 0 replaces any earlier load, and forceLoad starts it at once.
     */
    public void requestBidList(AuctionLotSummaryEntry auctionLotSummaryEntry) {
        String maxBid = getAbsenteeBid(auctionLotSummaryEntry);
        String baseBid = getBaseBid(auctionLotSummaryEntry, maxBid);

        Bundle bundle = new Bundle();
        bundle.putString(ARG_ABSENTEE_BID, maxBid);
        bundle.putString(ARG_BASE_BID, baseBid);
        bundle.putParcelable(ARG_AUCTION_LOT_SUMMARY, auctionLotSummaryEntry);

        if (auctionLotSummaryEntry != null) {
            loaderManager.restartLoader(0, bundle, LotListRecyclerAdapter.this).forceLoad();
        }
    }

    /**
     * For a timed lot with a timed bid, the larger of the timed amount and the bid entry's max bid
     * wins. For example, timed "100" against max "150" gives "150", and "200" against "150" gives
     * "200". An empty timed amount falls back to the max bid. Otherwise the absentee max bid
     * passed in is returned. A non-numeric amount makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    private String getBaseBid(AuctionLotSummaryEntry auctionLotSummaryEntry, String maxBid) {

        if (auctionLotSummaryEntry == null) {
            return maxBid;
        }

        if (auctionLotSummaryEntry.isTimedAuction() || auctionLotSummaryEntry.isTimedThenLiveAuction()) {
            TimedAuctionBidEntry timedAuctionBidEntry = auctionLotSummaryEntry.getTimedAuctionBid();
            if (timedAuctionBidEntry != null) {
                boolean percentageBidding = auctionLotSummaryEntry.getAuction().isPercentageBidding();
                String timedAuctionMaxBid = timedAuctionBidEntry.getAmount(percentageBidding);

                if (auctionLotSummaryEntry.getBidEntry() != null) {
                    BidEntry bidEntry = auctionLotSummaryEntry.getBidEntry();

                    if(TextUtils.isEmpty(timedAuctionMaxBid)){
                      timedAuctionMaxBid = bidEntry.getMaxBid(percentageBidding);
                    }

                    // The parameter is overwritten here, so from this point the comparison uses
                    // the bid entry's max bid.
                    maxBid = bidEntry.getMaxBid(percentageBidding);
                    if (maxBid != null) {
                        BigDecimal maxBidFromTimedAuction = new BigDecimal(timedAuctionMaxBid);
                        BigDecimal maxBidBigDecimal = new BigDecimal(maxBid);
                        if (maxBidFromTimedAuction.compareTo(maxBidBigDecimal) == -1) {
                            return maxBid;
                        }
                    }
                }
                return timedAuctionMaxBid;
            }
        }

        return maxBid;
    }

    /**
     * Null when there is no lot or no bid entry; otherwise the max bid, in percentage form when
     * the auction uses percentage bidding.
     */
    private String getAbsenteeBid(AuctionLotSummaryEntry auctionLotSummaryEntry) {
        if(auctionLotSummaryEntry == null || auctionLotSummaryEntry.getBidEntry()==null){
            return null;
        }

        boolean percentageBidding = auctionLotSummaryEntry.getAuction().isPercentageBidding();
        return auctionLotSummaryEntry.getBidEntry().getMaxBid(percentageBidding);
    }

    public void setCurrentPlacedBidAmount(String currentPlacedBidAmount) {
        this.currentPlacedBidAmount = currentPlacedBidAmount;
    }

    /**
     * Only the live-mode list reacts: it rebinds the first row and closes any open bid
     * confirmation.
     */
    public void notifySocketConnectionError() {
       if(mMode==MODE_LOTS_WITH_LIVE_MODE){
           notifyItemChanged(0);
           dismissBidConfirmationDialog();
       }
    }

    interface FetchBidListListener{
        void fetchBidList(List<String> bidList);
    }

    interface ImageClickListener{
        void onImageClick(int position, String imageUrl);
    }

    /**
     * Only the last dialog is kept, so a second call replaces the reference used by
     * dismissBidConfirmationDialog. On confirm, the amount is recorded before the listener call,
     * so a later bid list that contains it is filtered out in onLoadFinished.
     */
    public void askBidConfirmationDialog(AuctionLotSummaryEntry auctionLotSummaryEntry, final String bidAmount, final int position) {

        AlertDialog.Builder builder= new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.bid_confirmation, auctionLotSummaryEntry.getCurrencyCode(),
                                              bidAmount, auctionLotSummaryEntry.getLotNumber()))
               .setPositiveButton(mContext.getString(R.string.bid), (dialog, which) -> {
                   dialog.dismiss();
                   if (quickBidItemListener != null) {
                       setCurrentPlacedBidAmount(bidAmount);
                       quickBidItemListener.onQuickBidItemClick(position, bidAmount, auctionLotSummaryEntry);
                   }
               })
               .setNegativeButton(mContext.getString(R.string.btnCancel), (dialog, which) -> dialog.dismiss());
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Safe to call when no dialog was ever built or it is already closed.
     */
    public void dismissBidConfirmationDialog(){
        if(alertDialog !=null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
    }

}
