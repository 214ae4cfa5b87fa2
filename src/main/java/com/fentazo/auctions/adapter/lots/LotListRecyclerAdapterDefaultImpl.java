/*
 * Turns a list of auction lot summaries into RecyclerView rows: an optional auction header and
 * lot-count row, empty views, standard or premium lot rows, and live-mode rows with quick-bid
 * buttons. getItemViewType, getItemCount and getOffset decide which leading rows exist from the
 * mode and the tenant's premium-layout flag, and getOffsetPosition maps an adapter position back
 * to an index in mItems. onCreateViewHolder inflates a layout per row type, and onBindViewHolder
 * dispatches on the holder class. For lot rows it runs a fixed chain of setup helpers, some of
 * which read views that earlier helpers filled. Taps on watch, thumbnail and bid views all go to
 * onClick, which reads the lot's index from the view tag.
 */
package com.fentazo.auctions.adapter.lots;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.databinding.RowLotItemLiveViewBinding;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.ui.ImageReviewActivity;
import com.fentazo.auctions.ui.widget.OverlayView;
import com.fentazo.auctions.ui.widget.OverlayViewHelper;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.LotStatusViewHelper;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;
import com.squareup.picasso.Picasso;

/**
 * Also the click listener for views inside lot rows, so every clickable view it handles must carry
 * its lot index as its tag.
 */
public class LotListRecyclerAdapterDefaultImpl extends LotListRecyclerAdapter implements View.OnClickListener {

    /**
     * Set once the auction info fragment has been placed into the header row; nothing in this
     * class clears it, so later header binds skip the fragment transaction.
     */
    protected boolean mIsFragmentInflated;

    @Override
    public int getItemViewType(int position) {

        // The auction header takes row 0 only for the standard layout outside search-results and
        // live mode. It is checked before the empty case, so an auction with no lots still shows
        // its header above the empty view.
        if (position == 0 && !TenantBuildRules.getInstance().hasPremiumLayout() &&
                mMode != MODE_SEARCH_RESULTS &&  mMode != MODE_LOTS_WITH_LIVE_MODE) {
            // Runs on every lookup of row 0, so the header type is handed to additionalItemTypes
            // each time.
            additionalItemTypes.add(ITEM_TYPE_AUCTION_HEADER);
            return ITEM_TYPE_AUCTION_HEADER;
        }

        // With no lots, every remaining row is an empty view: the compact one with the auction
        // header and the full one otherwise.
        if (super.getItemCount() == 0) {
            return mMode == MODE_WITH_AUCTION_HEADER ? ITEM_TYPE_EMPTY  : ITEM_TYPE_EMPTY_FULL;
        }

         // Only reached when lots exist, so an empty list never gets a lot-count row. Example,
         // standard layout in auction-header mode with 5 lots: row 0 is the header, row 1 the
         // count, rows 2 to 6 the lots.
         if (position == 1 && mMode != MODE_SEARCH_RESULTS && mMode != MODE_LOTS_WITH_LIVE_MODE
                 && !TenantBuildRules.getInstance().hasPremiumLayout()) {
            additionalItemTypes.add(ITEM_TYPE_LOT_COUNT);
            return ITEM_TYPE_LOT_COUNT;
        }

        // Live mode uses the live lot row; every other mode uses the standard or premium lot row.
        return mMode == MODE_LOTS_WITH_LIVE_MODE ? ITEM_TYPE_LIVE_MODE : ITEM_TYPE_NORMAL;

    }

    @Override
    public int getItemCount() {
        // Live mode shows at most three rows. With no extra offset, 2 lots give 2 rows and 7 lots
        // give 3.
        if (mMode == MODE_LOTS_WITH_LIVE_MODE) {
            return super.getItemCount() < LIVE_MODE_ITEM_COUNT ? super.getItemCount() + getOffset() : LIVE_MODE_ITEM_COUNT;
        }

        // Outside live mode every lot gets a row plus the leading rows; with 5 lots, the standard
        // layout and a super offset of 0, that is 7 rows.
        return super.getItemCount() + getOffset();
    }

    @Override
    public int getOffset() {
        // Only the standard layout adds the header and lot count rows, and not in search-results
        // or live mode.
        // The premium layout adds nothing to super's offset.
        int offsetSize = TenantBuildRules.getInstance().hasPremiumLayout() ? 0 : 2;

        if (!TenantBuildRules.getInstance().hasPremiumLayout()) {
            // Example with a super offset of 0: the standard layout in auction-header mode returns
            // 2, so adapter position 2 is the first lot; in search-results or live mode it returns
            // 0.
            return (mMode == MODE_SEARCH_RESULTS || mMode == MODE_LOTS_WITH_LIVE_MODE) ? super.getOffset() : super.getOffset() + offsetSize;
        }


        return super.getOffset() + offsetSize;
    }

    @Override
    protected int getOffsetPosition(int position) {
        // Removes this class's leading rows after super's own mapping. If super returns the
        // position unchanged, position 3 in the standard layout becomes item index 1.
        return super.getOffsetPosition(position) - getOffset();
    }

    @Override
    public LotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The indicator drawables are loaded here, before any holder is built, because the
        // LotViewHolderDefaultImpl constructor reads mUnwatchedIndicator.
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        LotViewHolder vh;

        mWatchedIndicator = mContext.getResources()
                .getDrawable(R.drawable.ic_watched_white);

        // Tints the watched star with the brand's watch color; the unwatched drawable below is
        // used untinted.
        mWatchedIndicator.setColorFilter(colorManager.getWatchStarColor(), PorterDuff.Mode.MULTIPLY);

        mUnwatchedIndicator = mContext.getResources()
                .getDrawable(R.drawable.ic_unwatched);

        if (viewType == ITEM_TYPE_LOT_COUNT) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_lot_count, parent, false);

            vh = new LotCountViewHolder(v);
        } else if (viewType == ITEM_TYPE_AUCTION_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_lot_auctiondetails_header, parent, false);

            vh = new AuctionInfoHeaderViewHolder(v);
        } else if (viewType == ITEM_TYPE_EMPTY) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_lot_empty_view, parent, false);

            vh = new EmptyViewHolder(v);
        } else if (viewType == ITEM_TYPE_EMPTY_FULL) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_lot_empty_view_full, parent, false);

            vh = new EmptyViewHolder(v);
        } else if (viewType == ITEM_TYPE_LIVE_MODE){

            // The live row is inflated through data binding so its layout can take the brand
            // ColorManager.
            RowLotItemLiveViewBinding binding = DataBindingUtil.inflate(
                    LayoutInflater.from(parent.getContext()), R.layout.row_lot_item_live_view, parent, false);

            binding.setColorManager(colorManager);

            vh = new LotViewHolderDefaultImpl(binding.getRoot());
        }else {
            // Any other type, including ITEM_TYPE_NORMAL, gets the lot row matching the tenant's
            // layout.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(TenantBuildRules.getInstance().hasPremiumLayout() ?
                            R.layout.row_lot_item_premium : R.layout.row_lot_item, parent, false);

            vh = new LotViewHolderDefaultImpl(v);
        }

        return vh;

    }

    @Override
    public void onBindViewHolder(LotViewHolder holder, int position) {

        if (holder instanceof AuctionInfoHeaderViewHolder) {
            // The auction info fragment is attached once, in auction-header mode only, into the
            // container inside the header row. Later binds of the header leave it alone. The
            // fragment manager and the auction summary must be set before the header is bound.
            if (mFragmentManager != null && mAuctionSummaryEntry != null &&
                    !mIsFragmentInflated && mMode == MODE_WITH_AUCTION_HEADER) {
                mIsFragmentInflated = true;

                mClassicAuctionInfoFragment = ClassicAuctionInfoFragment.createInstance(mAuctionSummaryEntry);
                mFragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, mClassicAuctionInfoFragment)
                        .commit();
            }

            return;

        } else if (holder instanceof LotCountViewHolder) {

            // With no lots the row is left as inflated. getQuantityString picks the plural form
            // from the count and also fills the count in, so 1 lot and 12 lots can use different
            // wording.
            if (super.getItemCount() > 0) {
                ((LotCountViewHolder) holder).lotCount.setText(BrandingController.transformToHybridText(
                        String.format(
                                mContext.getResources()
                                        .getQuantityString(
                                                R.plurals.auction_lot_count,
                                                super.getItemCount(),
                                                super.getItemCount()))));
            }
            return;

        } else if (holder instanceof EmptyViewHolder) {

            // Only a failed lot query changes the empty view; otherwise the layout's own empty
            // content stays.
            if (mLotQueryException != null) {
                showError(((EmptyViewHolder) holder).emptyView);
            }

            return;

        }

        // Worked out before the empty check because only lot rows reach this point and need an
        // item index.
        int offsetPosition = getOffsetPosition(position);

        if (mItems == null || mItems.size() == 0) {
            return;
        }

        LotViewHolderDefaultImpl lotViewHolder = (LotViewHolderDefaultImpl) holder;
        AuctionLotSummaryEntry entry = mItems.get(offsetPosition);

        // Stored on the holder so setupLiveMode can tell the current lot (index 0) from the next
        // one (index 1).
        lotViewHolder.mPosition = offsetPosition;

        // When setFake returns true for this entry, none of the following setup steps run.
        if (lotViewHolder.setFake(entry.isFake())) {
            return;
        }

        // Search results hide the divider; nothing here shows it again, so a holder keeps whatever
        // state it was given.
        if (mMode == MODE_SEARCH_RESULTS && lotViewHolder.divider != null) {
            lotViewHolder.divider.setVisibility(View.GONE);
        }

        AuctionSummaryEntry auctionSummaryEntry = entry.getAuction();

        // Read once and passed to the helpers that need it, so one bind sees a single layout
        // decision.
        final boolean isPremiumLayout = TenantBuildRules.getInstance().hasPremiumLayout();

        setupLotNumber(lotViewHolder, entry);

        setupTitle(lotViewHolder, entry);

        setupArtist(lotViewHolder, entry);

        setupLotImage(lotViewHolder, entry);

        setupDescription(lotViewHolder, entry);

        setupEstimate(lotViewHolder, entry, auctionSummaryEntry, isPremiumLayout);

        setupTimeLeft(lotViewHolder, entry, auctionSummaryEntry);

        setupWatchedIndicator(position, lotViewHolder, entry);

        setupOverlay(lotViewHolder, entry);

        // Must run before setupStartingPrice, which reads the bid view's text and visibility
        // filled here.
        setupBidStatus(lotViewHolder, entry, auctionSummaryEntry);

        setupStartingPrice(lotViewHolder, entry, auctionSummaryEntry, isPremiumLayout);

        setupHighLight(lotViewHolder, entry);

        // Runs last because it merges the overlay text set by setupOverlay into the bid text set
        // by setupBidStatus.
        setupLiveMode(lotViewHolder, position, entry);
    }

    /**
     * Three passes decide the estimate, and a later pass that applies overrides the earlier ones.
     * First, it shows only for upcoming auctions where bidding is available. With the premium
     * layout, it shows for any upcoming auction with a non-null estimate and is hidden otherwise.
     * In live mode it shows whenever the estimate is non-empty, whatever the auction state.
     */
    private void setupEstimate(final LotViewHolderDefaultImpl lotViewHolder,
                               final AuctionLotSummaryEntry entry,
                               final AuctionSummaryEntry auctionSummaryEntry,
                               final boolean isPremiumLayout) {
        // May be null or empty; each pass below checks this itself.
        String text = Utils.getEstimateValueText(entry);

        if (auctionSummaryEntry != null && auctionSummaryEntry.isUpcoming() && entry.isBiddingAvailable()) {
            if (text != null && lotViewHolder.estimateValue != null) {
                if (!TextUtils.isEmpty(text)) {
                    lotViewHolder.estimateValue.setText(getEstimateText(text));
                    lotViewHolder.estimateValue.setVisibility(View.VISIBLE);
                } else {
                    lotViewHolder.estimateValue.setText("");
                    lotViewHolder.estimateValue.setVisibility(View.GONE);
                }
            } else if (lotViewHolder.estimateValue != null) {
                lotViewHolder.estimateValue.setText("");
                lotViewHolder.estimateValue.setVisibility(View.GONE);
            }
        } else {
            if (lotViewHolder.estimateValue != null) {
                lotViewHolder.estimateValue.setText("");
                lotViewHolder.estimateValue.setVisibility(View.GONE);
            }
        }

        if (auctionSummaryEntry != null && auctionSummaryEntry.isUpcoming() && isPremiumLayout) {
            if (text != null && lotViewHolder.estimateValue != null) {
                lotViewHolder.estimateValue.setText(getEstimateText(text));
                lotViewHolder.estimateValue.setVisibility(View.VISIBLE);
            } else {
                lotViewHolder.estimateValue.setText("");
                lotViewHolder.estimateValue.setVisibility(View.GONE);
            }
        } else if (isPremiumLayout && lotViewHolder.estimateValue != null) {
            lotViewHolder.estimateValue.setVisibility(View.GONE);
        }

        // Example: in live mode an ended auction with a non-empty estimate is hidden by the first
        // pass, and this pass shows it again.
        if (MODE_LOTS_WITH_LIVE_MODE == mMode) {
            if (!TextUtils.isEmpty(text) && lotViewHolder.estimateValue != null) {
                lotViewHolder.estimateValue.setText(getEstimateText(text));
                lotViewHolder.estimateValue.setVisibility(View.VISIBLE);
            } else {
                lotViewHolder.estimateValue.setText("");
                lotViewHolder.estimateValue.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats the lot's starting price into a premium or standard label and decides whether to
     * show it or the bid status, whichever the bid text calls for.
     */
    private void setupStartingPrice(
            final LotViewHolderDefaultImpl lotViewHolder,
            final AuctionLotSummaryEntry entry,
            final AuctionSummaryEntry auctionSummaryEntry,
            final boolean isPremiumLayout) {
        CurrencyValue currencyValue = entry.getStartingPrice();

        if (lotViewHolder.startingPrice != null) {
            if (auctionSummaryEntry != null && currencyValue != null) {
                String strStartingPrice = String.format(mContext.getString(isPremiumLayout ?
                                R.string.item_review_starting_price_premium :
                                R.string.lot_list_starting_bid),
                        CurrencyUtils.getSimpleCurrencyString(currencyValue));
                // Parsed as HTML so the string resource can carry markup around the amount.
                lotViewHolder.startingPrice.setText(Html.fromHtml(strStartingPrice));

                // Example: a timed auction whose bid view is gone and whose tenant shows starting
                // prices gets the starting price shown.
                boolean isStartingBidHidden =
                        lotViewHolder.bid.getVisibility() == View.VISIBLE ||
                                auctionSummaryEntry.isLiveAuction() ||
                                !TenantBuildRules.getInstance().shouldDisplayStartingPrice();

                lotViewHolder.startingPrice.setVisibility(isStartingBidHidden ? View.GONE : View.VISIBLE);
                // Whatever the rule above decided, a non-empty bid text hides the starting price,
                // and an empty one hides the bid view instead.
                if(lotViewHolder.bid.getText() != null && !lotViewHolder.bid.getText().toString().isEmpty()) {
                    lotViewHolder.startingPrice.setVisibility(View.GONE);
                } else {
                    lotViewHolder.bid.setVisibility(View.GONE);
                }
            } else {
                // Without an auction or a starting price the label is hidden.
                lotViewHolder.startingPrice.setVisibility(View.GONE);
            }
        }
    }

    private void setupBidStatus(
            final LotViewHolderDefaultImpl lotViewHolder,
            final AuctionLotSummaryEntry auctionLotSummaryEntry,
            final AuctionSummaryEntry auctionSummaryEntry) {
        // Created lazily from the auction of the first lot bound, then reused for every later row.
        if (mLotsStatusViewHelper == null) {
            mLotsStatusViewHelper = LotStatusViewHelper.instantiate(auctionLotSummaryEntry.getAuction());
        }

        // Only the bid text view is passed; the two null arguments leave the helper's other views
        // unset.
        mLotsStatusViewHelper.stateBasedStatusText(mContext,
                auctionSummaryEntry,
                auctionLotSummaryEntry,
                null,
                lotViewHolder.bid,
                null);
    }

    private void setupOverlay(
            final LotViewHolderDefaultImpl lotViewHolder,
            final AuctionLotSummaryEntry entry) {
        // Both the thumbnail and the overlay must exist in the layout for any overlay work.
        if (lotViewHolder.thumbnail != null && lotViewHolder.overlayView != null) {
            // Premium rows clear any overlay left over from recycling unless the lot is live.
            // Other rows get a state-based overlay, passing 1 in all-lost mode and -1 in every
            // other mode.
            if (TenantBuildRules.getInstance().hasPremiumLayout() && !entry.isLive()) {
                lotViewHolder.overlayView.clearState();
            } else {
                OverlayViewHelper.getInstance().stateBasedOverlay(entry, lotViewHolder.overlayView,
                        lotViewHolder.thumbnail, (mMode != MODE_ALL_LOST) ? -1 : 1);
            }
        }
    }

    /**
     * Shows the watch star for a lot and, when the tenant allows it, makes it a toggle handled by
     * onClick.
     */
    private void setupWatchedIndicator(
            final int position,
            final LotViewHolderDefaultImpl lotViewHolder,
            final AuctionLotSummaryEntry auctionLotSummaryEntry) {
        if (lotViewHolder.watchedLotIndicator != null) {
            // The tag holds the lot's index in mItems, which onClick uses to find the lot.
            if (TenantBuildRules.getInstance().isLotListWatchIndicatorClickable()) {
                lotViewHolder.watchedLotIndicator.setOnClickListener(this);
                lotViewHolder.watchedLotIndicator.setTag(getOffsetPosition(position));
            }
            if (auctionLotSummaryEntry.isWatched()) {
                lotViewHolder.watchedLotIndicator.setVisibility(View.VISIBLE);
                lotViewHolder.watchedLotIndicator.setImageDrawable(mWatchedIndicator);

                if (!TenantBuildRules.getInstance().isLotListWatchIndicatorClickable()) {
                    lotViewHolder.watchedLotIndicator.setImageDrawable(mUnwatchedIndicator);
                }
            } else {
                // A lot that is not watched hides a non-clickable indicator; a clickable one keeps
                // its visibility and shows the unwatched drawable.
                if (!TenantBuildRules.getInstance().isLotListWatchIndicatorClickable()) {
                    lotViewHolder.watchedLotIndicator.setVisibility(View.GONE);
                }

                lotViewHolder.watchedLotIndicator.setImageDrawable(mUnwatchedIndicator);
            }
        }
    }

    private void setupTimeLeft(
            final LotViewHolderDefaultImpl lotViewHolder,
            final AuctionLotSummaryEntry auctionLotSummaryEntry,
            final AuctionSummaryEntry auctionSummaryEntry) {
        boolean isTimedAuction = auctionSummaryEntry != null && auctionSummaryEntry.isTimedAuction();
        if (lotViewHolder.timeLeft != null) {
            // The countdown appears only for an active lot with extended time in a timed auction.
            if (isTimedAuction && auctionLotSummaryEntry.hasExtendedTime() && auctionLotSummaryEntry.isActive()) {
                String timeLeftStr = mContext.getString(
                        R.string.auction_time_left,
                        DateUtils.convertDateToTimeLeftString(auctionLotSummaryEntry.getTimeLeftInMillis()));
                lotViewHolder.timeLeft.setText(timeLeftStr);
                lotViewHolder.timeLeft.setVisibility(View.VISIBLE);

                // The holder's current timer is handed in and the returned one kept, so a recycled
                // holder's timer passes through setupTimer.
                lotViewHolder.timer = setupTimer(lotViewHolder.timeLeft, lotViewHolder.timer, auctionLotSummaryEntry);
            } else {
                // Stops any countdown left from a lot bound earlier to this holder before hiding
                // the label.
                cancelTimer(lotViewHolder.timer);
                lotViewHolder.timeLeft.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used for every layout; lotNumber has no null check, so each lot row layout must contain the
     * lot number view.
     */
    private void setupLotNumber(
            final LotViewHolderDefaultImpl lotViewHolder,
            final AuctionLotSummaryEntry entry) {
        final String identity = entry.getLotIdentity();

        // The identity is formatted with the premium lot number string and then passed through
        // transformToHybridText.
        lotViewHolder.lotNumber.setText(BrandingController.transformToHybridText(mContext.getResources()
                .getString(R.string.lot_number_premium, identity)));
    }

    private void setupLotImage(
            final LotViewHolderDefaultImpl lotViewHolder,
            final AuctionLotSummaryEntry entry) {
        final String url = entry.getThumbnailUrl();
        if (lotViewHolder.thumbnail != null) {
            // Loads the lot thumbnail scaled inside the view, with a placeholder while loading and
            // a no-picture icon on error, without a fade-in.
            Picasso.with(getContext())
                    .load(url)
                    .error(R.drawable.icon_no_pic)
                    .placeholder(R.drawable.ic_placeholder)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(lotViewHolder.thumbnail);
        }
    }

    private void setupDescription(
            final LotViewHolderDefaultImpl lotViewHolder,
            final AuctionLotSummaryEntry entry) {
        if (lotViewHolder.description != null) {
            String truncatedDescription = entry.getTruncatedDescription();

            // A null description is written as an empty string so a recycled row drops the
            // previous lot's text.
            if (truncatedDescription != null) {
                lotViewHolder.description.setText(truncatedDescription);
            } else {
                lotViewHolder.description.setText("");
            }
        }
    }

    /**
     * Builds the title, extended with the production date when one exists. title has no null
     * check, so every lot row layout must contain it.
     */
    private void setupTitle(
            final LotViewHolderDefaultImpl lotViewHolder,
            final AuctionLotSummaryEntry entry) {
        String title = entry.getTitle();
        String artistDetails = entry.getProductionDateString();

        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // A null title leaves the builder empty, which clears the view; a present date is combined
        // through the lot_title_extended string.
        if (title != null) {
            if (!TextUtils.isEmpty(artistDetails)) {
                               ssb.append(mContext.getResources().getString(R.string.lot_title_extended, title, artistDetails));
            } else {
                ssb.append(title);
            }
        }

        lotViewHolder.title.setText(ssb.toString());
    }

    /**
     * Sets the artist line and, depending on it, how many lines the title may take.
     */
    private void setupArtist(
            final LotViewHolderDefaultImpl lotViewHolder,
            final AuctionLotSummaryEntry entry) {

        String artistName = entry.getArtistName();

        if (lotViewHolder.artist != null) {
            // The text is set even when the view is then hidden, so the view always holds this
            // lot's artist.
            lotViewHolder.artist.setText(artistName);

            // In the standard layout an artist line limits the title to one line; without one, or
            // in the premium layout, the artist is hidden and the title may take two lines.
            if (artistName != null && !TextUtils.isEmpty(artistName) &&
                    !TenantBuildRules.getInstance().hasPremiumLayout()) {
                lotViewHolder.title.setMinLines(1);
                lotViewHolder.title.setMaxLines(1);

                lotViewHolder.artist.setVisibility(View.VISIBLE);
            } else {
                lotViewHolder.title.setMinLines(1);
                lotViewHolder.title.setMaxLines(2);

                lotViewHolder.artist.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both branches set background and separator so a recycled row never keeps a previous lot's
     * highlight.
     */
    private void setupHighLight(final LotViewHolderDefaultImpl lotViewHolder,
                                final AuctionLotSummaryEntry entry) {
        if (lotViewHolder.lotRow != null) {
            // A highlighted lot gets a black border and no separator below it.
            if (entry.isHighlight()) {
                lotViewHolder.lotRow.setBackgroundResource(R.drawable.border_black);
                hideItemSeparator(lotViewHolder);
            } else {
                lotViewHolder.lotRow.setBackgroundResource(R.drawable.selector_basebackground);
                showItemSeparator(lotViewHolder);
            }
        }
    }

    private void showItemSeparator(final LotViewHolderDefaultImpl lotViewHolder) {
        if (lotViewHolder.itemSeparator != null) {
            lotViewHolder.itemSeparator.setVisibility(View.VISIBLE);
        }
    }

    private void hideItemSeparator(final LotViewHolderDefaultImpl lotViewHolder) {
        if (lotViewHolder.itemSeparator != null ) {
            lotViewHolder.itemSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the estimate value in the premium or standard estimate string.
     */
    private String getEstimateText(String estVal) {
        return mContext.getString(TenantBuildRules.getInstance().hasPremiumLayout() ?
                R.string.lot_estimate_premium : R.string.lot_estimate, estVal);
    }

    /**
     * Holder for standard, premium and live lot rows. Views missing from the inflated layout stay
     * null, which is why most setup helpers check before use.
     */
    public class LotViewHolderDefaultImpl extends LotViewHolder {
        public ImageView thumbnail;
        public TextView title;
        public TextView artist;
        public TextView description;
        public TextView estimateValue;
        public TextView lotNumber;
        public TextView startingPrice;
        public TextView timeLeft;
        public ImageView watchedLotIndicator;
        public OverlayView overlayView;
        public TextView bid;
        public View divider;
        /**
         * Countdown owned by this holder; setupTimeLeft replaces or cancels it on each bind.
         */
        public CountDownTimer timer;
        public LinearLayout lotRow;
        public View itemSeparator;
        public Button btnQuickBidTop;
        public Button btnQuickBidMiddle;
        public Button btnQuickBidBottom;
        public TextView lblNextLot;
        public Button btnPlaceBid;
        public RecyclerView recyclerView;
        public TextView lblSocketDisconnectedError;

        public LotViewHolderDefaultImpl(View v) {
            super(v);
            thumbnail = v.findViewById(R.id.imgThumbnail);

            if (thumbnail !=null) {
                // Clears any background color so the thumbnail shows the transparent color behind
                // the image.
                thumbnail.setBackgroundColor(v.getContext().getResources().getColor(R.color.transparent));
            }

            title = v.findViewById(R.id.lblTitle);
            artist = v.findViewById(R.id.lblArtist);
            description = v.findViewById(R.id.lblDescription);
            estimateValue = v.findViewById(R.id.lblEstimate);
            lotNumber = v.findViewById(R.id.lblLotNumber);
            startingPrice = v.findViewById(R.id.lblStartingPrice);
            watchedLotIndicator = v.findViewById(R.id.imgWatchIndicator);

            if (watchedLotIndicator != null) {
                // Relies on onCreateViewHolder having set mUnwatchedIndicator before this
                // constructor runs.
                watchedLotIndicator.setImageDrawable(mUnwatchedIndicator);
            }

            overlayView = v.findViewById(R.id.overlayThumbnail);
            bid = v.findViewById(R.id.lblBid);
            timeLeft = v.findViewById(R.id.lblTimeLeft);
            divider = v.findViewById(R.id.divider);
            lotRow = v.findViewById(R.id.lotRow);
            itemSeparator = v.findViewById(R.id.itemSeparator);
            btnQuickBidTop = v.findViewById(R.id.btnQuickBidTop);
            btnQuickBidMiddle = v.findViewById(R.id.btnQuickBidMiddle);
            btnQuickBidBottom = v.findViewById(R.id.btnQuickBidBottom);
            lblNextLot = v.findViewById(R.id.lblNextLot);
            btnPlaceBid = v.findViewById(R.id.btnPlaceBid);
            recyclerView = v.findViewById(R.id.recyclerView);
            lblSocketDisconnectedError = v.findViewById(R.id.lblSocketDisconnectedError);
        }
    }

    public class AuctionHeaderViewHolder extends LotViewHolder {

        public AuctionHeaderViewHolder(View v) {
            super(v);
        }
    }

    public class LotCountViewHolder extends LotViewHolder {

        /**
         * Filled in onBindViewHolder only when there are lots.
         */
        public TextView lotCount;

        public LotCountViewHolder(View v) {
            super(v);
            lotCount = v.findViewById(R.id.lblLotCount);
        }
    }

    @Override
    public void onClick(View view) {
        // Every view that registers this listener is tagged with its lot's index in mItems, so the
        // lot is fetched before the view id is checked.
        Integer position = (Integer) view.getTag();
        AuctionLotSummaryEntry auctionLot = mItems.get(position);

        switch (view.getId()) {
            case R.id.imgThumbnail:
                if(getContext() != null) {
                    // The chosen image index comes from the tag set by setupMainImageForLiveMode;
                    // if none was picked, the viewer opens at image 0.
                    Integer imagePos = (Integer) view.getTag(R.string.pick_image);
                    Intent intent = new Intent(getContext(), ImageReviewActivity.class);
                    intent.putExtra(ImageReviewActivity.ARG_AUCTION, auctionLot);
                    LotImageRecord[] images = auctionLot.getImages();
                    // The images are passed through getLotImagesList before going into the intent.
                    intent.putExtra(ImageReviewActivity.ARG_IMAGE_RECORDS, getLotImagesList(images));
                    intent.putExtra(ImageReviewActivity.ARG_SELECTED_IMAGE_POS, imagePos != null ? imagePos : 0);
                    getContext().startActivity(intent);
                }
                break;
            case R.id.imgWatchIndicator:
                // The watch listener is told first; then, for registered users only, the watched
                // flag is flipped in place and the icon swapped without rebinding the row.
                if(position != null) {
                    //Proxy click event
                    if (mWatchLotItemListener != null) {
                        mWatchLotItemListener.onWatchLotItemClick(position, auctionLot);
                    }

                    if (AuthController.getInstance().isRegistered() ) {
                        ImageView eventSource = (ImageView) view;
                        auctionLot.setItemIsWatched(!auctionLot.isWatched());
                        if (auctionLot.isWatched()) {
                            eventSource.setImageDrawable(mWatchedIndicator);
                        } else {
                            eventSource.setImageDrawable(mUnwatchedIndicator);
                        }
                    }
                }
                break;
            case R.id.btnQuickBidTop:
            case R.id.btnQuickBidMiddle:
            case R.id.btnQuickBidBottom:
                // The amount tag stays null until the bid list for this lot arrives, so a tap
                // before that does nothing.
                if(view.getTag(R.string.bid_amount) != null) {
                    askBidConfirmationDialog(auctionLot, view.getTag(R.string.bid_amount).toString(), position);
                }
                break;
            case R.id.btnPlaceBid:
                // Place-bid taps go to the listener only; nothing happens when none is set.
                if (mPlaceBidItemListener != null) {
                    mPlaceBidItemListener.onPlaceBidItemClick(position, auctionLot);
                }
                break;
        }

    }

    /**
     * Shows the image picked from the live row's image strip in the main thumbnail and keeps its
     * index on the thumbnail for onClick.
     */
    private void setupMainImageForLiveMode(LotViewHolderDefaultImpl lotViewHolder, String imageUrl, int position) {
        if (lotViewHolder.thumbnail != null) {
            lotViewHolder.thumbnail.setTag(R.string.pick_image, position);

            Picasso.with(getContext())
                    .load(imageUrl)
                    .error(R.drawable.icon_no_pic)
                    .placeholder(R.drawable.ic_placeholder)
                    .fit()
                    .centerInside()
                    .noFade()
                    .into(lotViewHolder.thumbnail);
        }
    }

    private void setLotImages(LotViewHolderDefaultImpl lotViewHolder, LotImageRecord[] images) {
        if (lotViewHolder.recyclerView != null) {
            if (images != null && images.length > 0) {
                lotViewHolder.recyclerView.setVisibility(View.VISIBLE);
                // A new image adapter is made on each bind, so the strip always holds this lot's
                // images.
                LotListRecyclerAdapter.LotImagesAdapter adapter = new LotListRecyclerAdapter.LotImagesAdapter(images);
                lotViewHolder.recyclerView.setAdapter(adapter);

                // Picking an image in the strip swaps the main thumbnail to that image.
                adapter.setImageClickListener((pos, url) -> setupMainImageForLiveMode(lotViewHolder, url, pos));
            } else {
                lotViewHolder.recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs only in live mode; the current lot (index 0) gets bidding controls and the next one
     * (index 1) a label.
     */
    private void setupLiveMode(LotViewHolderDefaultImpl lotViewHolder, int position, AuctionLotSummaryEntry entry) {
        if (MODE_LOTS_WITH_LIVE_MODE == mMode) {
            // Only the current lot gets the image strip, the quick-bid buttons and the connection
            // warning.
            if (lotViewHolder.mPosition == 0) {
                setLotImages(lotViewHolder, entry.getImages());
                setupQuickBidButton(lotViewHolder, entry);

                if (lotViewHolder.lblSocketDisconnectedError != null) {
                    // INVISIBLE rather than GONE keeps the warning's space in the row when the
                    // timed socket is available.
                    lotViewHolder.lblSocketDisconnectedError.setVisibility(
                    !BaseApplication.getAppInstance().isTimedSocketAvailable() ?
                            View.VISIBLE : View.INVISIBLE);
                }
            } else {
                // Rows other than the current lot hide all bid buttons, but only when the layout
                // has all four.
                if (lotViewHolder.btnQuickBidTop != null &&
                        lotViewHolder.btnQuickBidMiddle != null &&
                        lotViewHolder.btnQuickBidBottom != null &&
                        lotViewHolder.btnPlaceBid != null) {
                    lotViewHolder.btnQuickBidTop.setVisibility(View.GONE);
                    lotViewHolder.btnQuickBidMiddle.setVisibility(View.GONE);
                    lotViewHolder.btnQuickBidBottom.setVisibility(View.GONE);
                    lotViewHolder.btnPlaceBid.setVisibility(View.GONE);
               }

                if (lotViewHolder.lblSocketDisconnectedError != null) {
                    lotViewHolder.lblSocketDisconnectedError.setVisibility(View.INVISIBLE);
                }
            }

            // lblNextLot has no null check, so the live row layout must contain it.
            lotViewHolder.lblNextLot.setVisibility(lotViewHolder.mPosition == 1 ? View.VISIBLE : View.GONE);

            if (lotViewHolder.overlayView != null && lotViewHolder.bid != null) {
                String overlayText = lotViewHolder.overlayView.getText().toString();
                String bidText = lotViewHolder.bid.getText().toString();


                    // Example: overlay "Sold" and bid "sold for 10" keep the bid as is; overlay
                    // "Outbid" and bid "50" become the bid_status string with "Outbid" plus a line
                    // break and "50". An empty overlay is contained in any bid text, so the bid
                    // stays unchanged.
                    if (bidText.toLowerCase().contains(overlayText.toLowerCase())) {
                        lotViewHolder.bid.setText(bidText);
                    } else {
                        lotViewHolder.bid.setText(
                                String.format(mContext.getString(R.string.bid_status),
                                        (overlayText.isEmpty()) ?
                                                overlayText : overlayText +  "\n", bidText));
                    }
                    // The bid view hides only when both the overlay text and the bid text are
                    // empty.
                    lotViewHolder.bid.setVisibility(!overlayText.isEmpty() || !bidText.isEmpty() ?
                            View.VISIBLE : View.GONE);
            }

            if (lotViewHolder.thumbnail != null) {
                LotImageRecord[] images = entry.getImages();
                // The thumbnail opens the image viewer only for lots that have images.
                if (images != null && images.length > 0) {
                    lotViewHolder.thumbnail.setOnClickListener(this);
                    lotViewHolder.thumbnail.setTag(getOffsetPosition(position));
                }
            }

            // All four buttons get this listener and the lot index as a tag, and only when the
            // layout has all four.
            if (lotViewHolder.btnQuickBidTop != null &&
                    lotViewHolder.btnQuickBidMiddle != null &&
                    lotViewHolder.btnQuickBidBottom != null &&
                    lotViewHolder.btnPlaceBid != null) {

                lotViewHolder.btnQuickBidTop.setOnClickListener(this);
                lotViewHolder.btnQuickBidTop.setTag(getOffsetPosition(position));

                lotViewHolder.btnQuickBidMiddle.setOnClickListener(this);
                lotViewHolder.btnQuickBidMiddle.setTag(getOffsetPosition(position));

                lotViewHolder.btnQuickBidBottom.setOnClickListener(this);
                lotViewHolder.btnQuickBidBottom.setTag(getOffsetPosition(position));

                lotViewHolder.btnPlaceBid.setOnClickListener(this);
                lotViewHolder.btnPlaceBid.setTag(getOffsetPosition(position));
            }
        }
    }

    /**
     * Shows the three quick-bid buttons only to registered users and fills them from the bid list
     * requested for this lot.
     */
    private void setupQuickBidButton(LotViewHolderDefaultImpl lotViewHolder, AuctionLotSummaryEntry entry) {
        lotViewHolder.btnQuickBidTop.setVisibility(AuthController.getInstance().isRegistered()
                ? View.VISIBLE : View.GONE);
        lotViewHolder.btnQuickBidMiddle.setVisibility(AuthController.getInstance().isRegistered()
                ? View.VISIBLE : View.GONE);
        lotViewHolder.btnQuickBidBottom.setVisibility(AuthController.getInstance().isRegistered()
                ? View.VISIBLE : View.GONE);

        if (AuthController.getInstance().isRegistered()) {
            // Amounts of a lot bound before are dropped until this lot's list arrives.
            lotViewHolder.btnQuickBidTop.setTag(R.string.bid_amount, null);
            lotViewHolder.btnQuickBidMiddle.setTag(R.string.bid_amount, null);
            lotViewHolder.btnQuickBidBottom.setTag(R.string.bid_amount, null);
            requestBidList(entry);

            // The callback labels the buttons with the first three amounts formatted for this lot
            // and stores each amount in its button's tag, which onClick then passes on; an empty
            // list leaves the tags null, so taps do nothing.
            setFetchBidListListener(bidLists -> {
                if (!bidLists.isEmpty()) {
                    lotViewHolder.btnQuickBidTop.setText(getContext().getString(R.string.bid_amount,
                            CurrencyUtils.getSimpleCurrencyString(bidLists.get(0), entry)));
                    lotViewHolder.btnQuickBidTop.setTag(R.string.bid_amount, bidLists.get(0));

                    lotViewHolder.btnQuickBidMiddle.setText(getContext().getString(R.string.bid_amount,
                            CurrencyUtils.getSimpleCurrencyString(bidLists.get(1), entry)));
                    lotViewHolder.btnQuickBidMiddle.setTag(R.string.bid_amount, bidLists.get(1));

                    lotViewHolder.btnQuickBidBottom.setText(getContext().getString(R.string.bid_amount,
                            CurrencyUtils.getSimpleCurrencyString(bidLists.get(2), entry)));
                    lotViewHolder.btnQuickBidBottom.setTag(R.string.bid_amount, bidLists.get(2));
                }
            });
        }
    }
}
