/*
 * Shows one auction's title, dates and description, and reports taps on its six buttons to a host
 * activity that implements Callbacks. The auction travels in the arguments bundle and is read in
 * onCreate. It is replaced when an AuctionResponseEvent for the same id arrives while the fragment
 * is started. refresh redraws everything from mAuction and decides which buttons are visible, so
 * it runs once the view exists and again after each matching event.
 */
package com.fentazo.auctions;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.TenantBuildRules;

import de.greenrobot.event.EventBus;

/**
 * The auction's details: title, dates, description and the actions the host handles through
 * Callbacks.
 */
public class ClassicAuctionInfoFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_AUCTION = "auction";
    /**
     * Every id here must exist in fragment_classic_auction_info, because onCreateView sets a
     * listener on each one without a null check.
     */
    private static final int[] BUTTONS = {R.id.btnViewLots, R.id.btnJoinNow, R.id.btnRegisterToBid,
            R.id.btnContactUs, R.id.btnContactUsEmail, R.id.btnTerms};

    private AuctionSummaryEntry mAuction;
    /**
     * Set only when the attached context implements Callbacks. It is cleared in onDetach, so taps
     * after detaching do nothing.
     */
    private Callbacks mCallbacks;

    public interface Callbacks {
        void onViewLotsButtonClicked();

        void onJoinNowButtonClicked();

        void onRegisterToBidButtonClicked();

        void onContactUsButtonClicked();

        void onTermsAndServiceButtonClicked();

        void onContactUsEmailButtonClicked();
    }

    /**
     * The auction goes into the arguments so that it survives the system recreating the fragment.
     */
    public static ClassicAuctionInfoFragment createInstance(AuctionSummaryEntry auction) {
        ClassicAuctionInfoFragment f = new ClassicAuctionInfoFragment();
        Bundle b = new Bundle();
        b.putParcelable(ARG_AUCTION, auction);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the parcel written by createInstance. Without it, mAuction is null and refresh
        // skips drawing.
        mAuction = getArguments().getParcelable(ARG_AUCTION);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            mCallbacks = (Callbacks) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_classic_auction_info, container, false);
        for (int id : BUTTONS) {
            v.findViewById(id).setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to the time the
        // fragment is started. A reload that arrives while it is stopped is not applied.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /** A reloaded copy of this auction replaces the shown one. */
    public void onEventMainThread(AuctionResponseEvent event) {
        // Events for other auctions are ignored by comparing ids. The null checks cover a fragment
        // with no auction and an event that carries none.
        if (mAuction != null && event.auction != null && mAuction.getId().equals(event.auction.getId())) {
            mAuction = event.auction;
            refresh();
        }
    }

    /** Shows the auction again, with the current registration state. */
    public void refresh() {
        View v = getView();
        // Called from onViewCreated and from events. Before the view exists, or without an
        // auction, there is nothing to draw.
        if (v == null || mAuction == null) {
            return;
        }
        ((TextView) v.findViewById(R.id.lblInfoTitle)).setText(mAuction.getTitle());
        // A missing start or end time shows as an empty string inside the auction_dates text
        // instead of failing.
        String start = mAuction.getStartTime() != null ? DateUtils.convertDateToFullDateString(mAuction.getStartTime()) : "";
        String end = mAuction.getEndTime() != null ? DateUtils.convertDateToFullDateString(mAuction.getEndTime()) : "";
        ((TextView) v.findViewById(R.id.lblInfoDates)).setText(getString(R.string.auction_dates, start, end));
        ((TextView) v.findViewById(R.id.lblInfoDescription)).setText(mAuction.getTruncatedDescription());

        // Join now appears only while the live part of the sale is running, as decided by
        // isLiveNow.
        show(v, R.id.btnJoinNow, isLiveNow(mAuction));
        // Register to bid is hidden once the auction closes, or when the user controller already
        // records a registration for this auction id.
        show(v, R.id.btnRegisterToBid, !mAuction.isAuctionClosed()
                && !BaseApplication.getAppInstance().getUserController().isRegisteredToAuction(mAuction.getId()));
        // Each contact button shows only when the tenant rules supply that contact detail.
        show(v, R.id.btnContactUs, TenantBuildRules.getInstance().getContactPhoneNumber() != null);
        show(v, R.id.btnContactUsEmail, TenantBuildRules.getInstance().getContactEmailAddress() != null);
    }

    /** True while the auction's live sale is running. */
    public static boolean isLiveNow(AuctionSummaryEntry auction) {
        // Example: a timed-then-live auction that has started and is not closed gives true. An
        // auction that is neither live nor timed-then-live gives false even while it runs.
        return (auction.isLiveAuction() || auction.isTimedThenLiveAuction())
                && auction.isStarted() && !auction.isAuctionClosed();
    }

    private static void show(View root, int id, boolean visible) {
        // Uses GONE rather than INVISIBLE, so hidden buttons take no space in the layout.
        root.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // A tap is dropped when no host implements Callbacks, or after onDetach.
        if (mCallbacks == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.btnViewLots:
                mCallbacks.onViewLotsButtonClicked();
                break;
            case R.id.btnJoinNow:
                mCallbacks.onJoinNowButtonClicked();
                break;
            case R.id.btnRegisterToBid:
                mCallbacks.onRegisterToBidButtonClicked();
                break;
            case R.id.btnContactUs:
                mCallbacks.onContactUsButtonClicked();
                break;
            case R.id.btnContactUsEmail:
                mCallbacks.onContactUsEmailButtonClicked();
                break;
            case R.id.btnTerms:
                mCallbacks.onTermsAndServiceButtonClicked();
                break;
        }
    }
}
