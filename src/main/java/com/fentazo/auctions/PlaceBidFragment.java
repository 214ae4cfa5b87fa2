/*
 * Dialog that collects a bid amount for one lot and hands it to the host activity. On submit, an
 * unregistered user is sent to onLoginToPlaceBid instead. A blank amount keeps the dialog open
 * with an error. Otherwise the trimmed text goes to onPlaceBidClick before the dialog closes.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.AuthController;

/**
 * A bid amount for one lot. The host activity implements Callbacks and submits the bid.
 */
public class PlaceBidFragment extends DialogFragment implements View.OnClickListener {

    private static final String ARG_LOT = "lot";

    public interface Callbacks {
        void onPlaceBidClick(String amount);

        // This form calls only onPlaceBidClick and onLoginToPlaceBid.
        default void onDeleteBid() {}

        default void onWatchLot(AuctionLotSummaryEntry item, boolean state) {}

        default void onSelectButtonClick() {}

        default void onUpdateBid(String amount) {}

        void onLoginToPlaceBid();
    }

    public static PlaceBidFragment createInstance(AuctionLotSummaryEntry lot) {
        PlaceBidFragment f = new PlaceBidFragment();
        Bundle b = new Bundle();
        b.putParcelable(ARG_LOT, lot);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_place_bid, container, false);
        // The lot is used only for the title. Submitting passes no lot to the host.
        AuctionLotSummaryEntry lot = getArguments().getParcelable(ARG_LOT);
        ((TextView) v.findViewById(R.id.lblPlaceBidLot)).setText(
                getString(R.string.lot_title_number, lot.getLotNumber(), lot.getTitle()));
        v.findViewById(R.id.btnPlaceBidSubmit).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        // Without a host implementing Callbacks, the tap does nothing and the dialog stays open.
        if (!(getActivity() instanceof Callbacks)) {
            return;
        }
        Callbacks callbacks = (Callbacks) getActivity();
        // Registration is checked at tap time, not when the dialog opened. For an unregistered
        // user the amount is never read.
        if (!AuthController.getInstance().isRegistered()) {
            callbacks.onLoginToPlaceBid();
        } else {
            EditText input = getView().findViewById(R.id.inputBidAmount);
            // Trimming makes an amount of only spaces count as blank. The text is passed on as
            // typed, with no number parsing here.
            String amount = input.getText().toString().trim();
            if (TextUtils.isEmpty(amount)) {
                input.setError(getString(R.string.bid_amount_required));
                // Returning here skips dismiss, so the user can correct the amount.
                return;
            }
            callbacks.onPlaceBidClick(amount);
        }
        // Reached after both the login path and the submit path.
        dismiss();
    }
}
