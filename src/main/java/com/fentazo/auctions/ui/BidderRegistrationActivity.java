package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.api.live.LiveAuctionService;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;

import de.greenrobot.event.EventBus;

/**
 * Registers the signed-in user to bid in the auction under LiveAuctionService.AUCTION_KEY and
 * finishes with RESULT_OK once the profile holds the registration.
 */
public class BidderRegistrationActivity extends AppCompatActivity {

    private AuctionSummaryEntry mAuction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bidder_registration);
        mAuction = getIntent().getParcelableExtra(LiveAuctionService.AUCTION_KEY);
        ((TextView) findViewById(R.id.lblRegistrationAuction)).setText(mAuction.getTitle());
        findViewById(R.id.btnRegister).setOnClickListener(v -> {
            v.setEnabled(false);
            BaseApplication.getAppInstance().getUserController().registerToAuction(mAuction.getId());
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(UserProfileRefreshedEvent event) {
        if (BaseApplication.getAppInstance().getUserController().isRegisteredToAuction(mAuction.getId())) {
            setResult(RESULT_OK);
            finish();
        }
    }

    public void onEventMainThread(UserProfileRefreshErrorEvent event) {
        findViewById(R.id.btnRegister).setEnabled(true);
        ClientErrorWrapper.showErrorCrouton(this, event.getError());
    }
}
