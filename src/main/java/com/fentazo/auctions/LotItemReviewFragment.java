/*
 * Dialog showing one lot's title, artist, estimate and current bid. createInstance stores the lot
 * and its list position in the arguments. onCreateView reads the lot into mLot and builds the
 * text. A Place bid tap forwards the position and mLot to the host activity, then closes the
 * dialog.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.Utils;

/**
 * One lot's details, with a Place bid button that goes to the host's
 * LotQueryFragment.PlaceBidCallbacks.
 */
public class LotItemReviewFragment extends DialogFragment implements View.OnClickListener {

    public static final String ARG_AUCTION_LOT_SUMMARY_ENTRY = "com.fentazo.auctions.LotItemReviewFragment.lot";
    private static final String ARG_POSITION = "position";

    /**
     * Filled in onCreateView, so onClick depends on the view having been created first.
     */
    private AuctionLotSummaryEntry mLot;

    public static LotItemReviewFragment createInstance(int position, AuctionLotSummaryEntry lot) {
        LotItemReviewFragment f = new LotItemReviewFragment();
        Bundle b = new Bundle();
        b.putParcelable(ARG_AUCTION_LOT_SUMMARY_ENTRY, lot);
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lot_item_review, container, false);
        mLot = getArguments().getParcelable(ARG_AUCTION_LOT_SUMMARY_ENTRY);
        ((TextView) v.findViewById(R.id.lblReviewTitle)).setText(
                getString(R.string.lot_title_number, mLot.getLotNumber(), mLot.getTitle()));

        // Holds one detail per line. The trailing newline of the last line is removed by trim
        // before display.
        StringBuilder details = new StringBuilder();
        append(details, mLot.getArtistName());
        append(details, Utils.getEstimateValueText(mLot));
        // The current bid line appears only when the lot has a timed auction bid.
        if (mLot.getTimedAuctionBid() != null) {
            append(details, getString(R.string.lot_status_current_bid, CurrencyUtils.getSimpleCurrencyString(
                    mLot.getTimedAuctionBid().getAmount(false), mLot)));
        }
        ((TextView) v.findViewById(R.id.lblReviewDetails)).setText(details.toString().trim());

        View placeBid = v.findViewById(R.id.btnReviewPlaceBid);
        // Visibility follows the lot's bidding availability. The listener is set either way, but a
        // GONE button cannot be tapped.
        placeBid.setVisibility(mLot.isBiddingAvailable() ? View.VISIBLE : View.GONE);
        placeBid.setOnClickListener(this);
        return v;
    }

    private static void append(StringBuilder sb, String line) {
        // isEmpty treats null and "" alike, so a missing field adds no blank line.
        if (!TextUtils.isEmpty(line)) {
            sb.append(line).append('\n');
        }
    }

    @Override
    public void onClick(View view) {
        // A host that does not implement PlaceBidCallbacks gets no call, yet the dialog still
        // closes below.
        if (getActivity() instanceof LotQueryFragment.PlaceBidCallbacks) {
            ((LotQueryFragment.PlaceBidCallbacks) getActivity())
                    .onPlaceBidItemClick(getArguments().getInt(ARG_POSITION), mLot);
        }
        dismiss();
    }
}
