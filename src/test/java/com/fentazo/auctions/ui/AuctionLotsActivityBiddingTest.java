/*
 * Exercises bidding on AuctionLotsActivity under Robolectric against the stub backend, with the
 * timed service bound. It covers bids placed through the lot review and place-bid dialogs, quick
 * bids in live mode, watching, sign-in prompts for a signed-out user, registration to bid and
 * joining the live room. Each test signs in through TestHost or stays signed out, opens one
 * auction's lots with startLots and acts through views. It then polls with TestHost.waitFor until
 * the screen or the backend's stored lot changes. Helpers at the end find rows, list items and
 * dialogs by lot id or fragment class.
 */
package com.fentazo.auctions.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.PlaceBidFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.TestHost;
import com.fentazo.auctions.adapter.lots.LotListRecyclerAdapter;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.api.live.LiveAuctionService;
import com.fentazo.auctions.svc.api.live.LiveSales;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import stubs.StubBackend;

import static com.fentazo.auctions.TestHost.lot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bidding, quick bids, watching, registration to bid and the live room, on the lots screen. */
@RunWith(RobolectricTestRunner.class)
public class AuctionLotsActivityBiddingTest {
    private StubBackend backend;
    private ActivityController<AuctionLotsActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own stub backend, and the timed auction service is bound before any
        // screen opens.
        backend = TestHost.startBackend();
        TestHost.bindTimedService();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Only when a test opened a lots screen; it is taken down before the backend stops.
            controller.pause().stop().destroy();
        }
        backend.stop();
    }

    @Test
    public void bidPlacedFromTheLotReviewIsStoredAndShownOnTheRow() throws Exception {
        TestHost.signIn("collector", "cellar501");
        AuctionLotsActivity activity = startLots("101");
        placeBid(activity, "1002", "1300");

        // Both the row and the lot stored on the backend must show the new bid.
        assertTrue(TestHost.waitFor(() -> bidText(activity, "1002").contains("Current bid: GBP 1,300"), 5000));
        assertEquals("1300", lot("1002").getTimedAuctionBid().getAmount(false));
    }

    @Test
    public void bidBelowTheNextBidTableStepShowsTheRefusal() throws Exception {
        TestHost.signIn("collector", "cellar501");
        AuctionLotsActivity activity = startLots("101");
        // The current bid of lot 1001 is 800; from 100 the table steps by 25.
        placeBid(activity, "1001", "820");

        // Refused because 800 plus one step of 25 is 825, and the row keeps 800.
        assertTrue(TestHost.waitFor(() -> TestHost.shows(activity, "The bid must be at least 825"), 5000));
        assertTrue(bidText(activity, "1001").contains("Current bid: GBP 800"));
    }

    @Test
    public void quickBidAsksForConfirmationAndOnlyBidSubmits() throws Exception {
        TestHost.signIn("collector", "cellar501");
        AuctionLotsActivity activity = startLots("101");
        TestHost.chooseLiveMode(activity);
        // Live mode puts the lot in play (1001, current bid 800) first with the next three steps.
        assertTrue(TestHost.waitFor(() -> row(activity, "1001") != null
                && "Bid GBP 875".equals(TestHost.text(row(activity, "1001"), R.id.btnQuickBidBottom)), 8000));

        // The top, middle and bottom buttons offer 825, 850 and 875; a tap only asks for
        // confirmation, and cancelling it sends nothing.
        row(activity, "1001").findViewById(R.id.btnQuickBidTop).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bid GBP 825 on lot 1?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        row(activity, "1001").findViewById(R.id.btnQuickBidMiddle).performClick();
        // Confirming the middle button submits 850.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(TestHost.waitFor(() -> bidText(activity, "1001").contains("Current bid: GBP 850"), 5000));
        // The cancelled 825 was never sent: 850 is the lot's second bid.
        TimedAuctionBidEntry bid = lot("1001").getTimedAuctionBid();
        assertEquals("850", bid.getAmount(false));
        assertEquals(2, bid.getBidCount());
    }

    @Test
    public void starTapWatchesAndUnwatchesTheLotOnTheBackend() throws Exception {
        TestHost.signIn("collector", "cellar501");
        AuctionLotsActivity activity = startLots("101");
        // Kept to notice, by identity, when the row's item is replaced.
        AuctionLotSummaryEntry listed = item(activity, "1002");
        row(activity, "1002").findViewById(R.id.imgWatchIndicator).performClick();
        // The backend's lot must become watched, and the row's item must then be replaced by a new
        // object.
        assertTrue(TestHost.waitFor(() -> lot("1002").isWatched(), 5000));
        // WatchItemSuccessEvent puts the lot as the backend returned it on the row.
        assertTrue(TestHost.waitFor(() -> item(activity, "1002") != listed, 5000));
        assertTrue(item(activity, "1002").isWatched());

        row(activity, "1002").findViewById(R.id.imgWatchIndicator).performClick();
        assertTrue(TestHost.waitFor(() -> !lot("1002").isWatched(), 5000));
    }

    @Test
    public void signedOutUserIsAskedToLogInAndAuthActivitySignsIn() throws Exception {
        // No sign-in here, so each action below leads to AuthActivity.
        AuctionLotsActivity activity = startLots("101");
        row(activity, "1002").findViewById(R.id.imgWatchIndicator).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.dialog_login_required_to_watch), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the dialog's button posted on the main looper, so the activity start is
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), login.getComponent().getClassName());

        activity.findViewById(R.id.btnRegisterToBid).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A bid while signed out starts AuthActivity and is not submitted.
        placeBid(activity, "1002", "1300");
        Intent loginToBid = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), loginToBid.getComponent().getClassName());

        // AuthActivity is built from the intent the lots screen started it with.
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, login).setup();
        signInWith(auth.get(), "collector", "wrong");
        assertTrue(TestHost.waitFor(() -> TestHost.shows(auth.get(), "Wrong username or password"), 5000));
        // After a wrong password the login button is usable again for a retry.
        assertTrue(auth.get().findViewById(R.id.btnLogin).isEnabled());
        Crouton.cancelAllCroutons();
        signInWith(auth.get(), "collector", "cellar501");
        assertTrue(TestHost.waitFor(() -> auth.get().isFinishing(), 5000));
        // A successful sign-in finishes with RESULT_OK and leaves the user registered in
        // AuthController.
        assertEquals(Activity.RESULT_OK, shadowOf(auth.get()).getResultCode());
        assertTrue(AuthController.getInstance().isRegistered());
        auth.pause().stop().destroy();
        // Back from signing in to bid, the lots screen reloads its list.
        AuctionLotSummaryEntry first = items(activity).get(0);
        // Delivers RESULT_OK for the sign-in-to-bid request to the lots screen.
        shadowOf(activity).receiveResult(loginToBid, Activity.RESULT_OK, null);
        assertTrue(TestHost.waitFor(() -> !items(activity).isEmpty() && items(activity).get(0) != first, 5000));
    }

    @Test
    public void registerToBidRegistersOnTheBackendAndRefreshesTheProfile() throws Exception {
        TestHost.signIn("newcomer", "cellar502");
        AuctionLotsActivity activity = startLots("101");
        activity.findViewById(R.id.btnRegisterToBid).performClick();
        // The register button starts BidderRegistrationActivity, and that request is built into a
        // real activity.
        Intent request = shadowOf(activity).getNextStartedActivity();
        ActivityController<BidderRegistrationActivity> registration =
                Robolectric.buildActivity(BidderRegistrationActivity.class, request).setup();
        registration.get().findViewById(R.id.btnRegister).performClick();
        assertTrue(TestHost.waitFor(() -> registration.get().isFinishing(), 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(registration.get()).getResultCode());
        registration.pause().stop().destroy();
        // The profile now holds the registration, so the details page drops its button.
        assertTrue(TestHost.waitFor(() -> activity.findViewById(R.id.btnRegisterToBid).getVisibility() == View.GONE, 5000));

        // With the profile cleared, isRegisteredToAuction can only become true again if handling
        // the result fetches the profile anew.
        users().setUserProfile(null);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(TestHost.waitFor(() -> users().isRegisteredToAuction("101"), 5000));
    }

    @Test
    public void liveBadgeJoinsTheLiveRoomWithProgressShownUntilTheAnswer() throws Exception {
        TestHost.signIn("collector", "cellar501");
        AuctionLotsActivity activity = startLots("103");
        activity.findViewById(R.id.live_now_clickable_badge).performClick();
        // The progress bar appears at once on the tap and stays until the live service answers.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarLiveNowBadge).getVisibility());

        assertTrue(TestHost.waitFor(() -> activity.findViewById(R.id.progressBarLiveNowBadge).getVisibility() == View.GONE, 5000));
        // Once joined, the badge layout shows and a toast confirms it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutLiveNowBadge).getVisibility());
        assertEquals(activity.getString(R.string.live_auction_joined), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveRoomRefusalOfADeclinedBidderShowsTheDeclinedDialog() throws Exception {
        TestHost.signIn("newcomer", "cellar502");
        AuctionLotsActivity activity = startLots("102");
        // For auction 102 and a declined bidder, the answer is the declined dialog and not a join.
        activity.findViewById(R.id.live_now_clickable_badge).performClick();

        assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertEquals(activity.getString(R.string.registration_declined_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void liveRoomErrorsOfAnUnregisteredThenRegisteredBidder() throws Exception {
        TestHost.signIn("collector", "cellar501");
        AuctionLotsActivity activity = startLots("102");
        activity.findViewById(R.id.live_now_clickable_badge).performClick();
        // Not registered for 102: the registration flow starts.
        assertTrue(TestHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent registration = shadowOf(activity).getNextStartedActivity();
        assertEquals(BidderRegistrationActivity.class.getName(), registration.getComponent().getClassName());
        // The registration request carries the auction under LiveAuctionService.AUCTION_KEY.
        assertEquals("102", ((AuctionSummaryEntry) registration.getParcelableExtra(LiveAuctionService.AUCTION_KEY)).getId());

        users().registerToAuction("102");
        assertTrue(TestHost.waitFor(() -> users().isRegisteredToAuction("102"), 5000));
        // Once registered, a timeout error is shown as the timeout dialog.
        EventBus.getDefault().post(new LiveSales.JoinRoomErrorEvent(new Exception("timeout")));
        assertEquals(activity.getString(R.string.bidding_room_timeout_connection_error_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        EventBus.getDefault().post(new LiveSales.JoinRoomErrorEvent(new Exception("not_live")));
        // Any other message is shown as is, starts no registration and hides the progress bar.
        assertTrue(TestHost.waitFor(() -> TestHost.shows(activity, "not_live"), 2000));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarLiveNowBadge).getVisibility());
        // An error without a message is shown as an unknown error.
        Crouton.cancelAllCroutons();
        EventBus.getDefault().post(new LiveSales.JoinRoomErrorEvent(new Exception()));
        assertTrue(TestHost.waitFor(() -> TestHost.shows(activity, activity.getString(R.string.error_title_unknown)), 2000));
    }

    /**
     * Taps the row to open the review dialog, goes on to the place-bid dialog, enters the amount
     * and submits. It waits for each dialog but not for the bid's outcome, which callers check.
     */
    private void placeBid(AuctionLotsActivity activity, String lotId, String amount) throws InterruptedException {
        row(activity, lotId).performClick();
        assertTrue(TestHost.waitFor(() -> dialog(activity, LotItemReviewFragment.class) != null, 2000));
        dialog(activity, LotItemReviewFragment.class).getView().findViewById(R.id.btnReviewPlaceBid).performClick();
        assertTrue(TestHost.waitFor(() -> dialog(activity, PlaceBidFragment.class) != null, 2000));
        View bidView = dialog(activity, PlaceBidFragment.class).getView();
        ((EditText) bidView.findViewById(R.id.inputBidAmount)).setText(amount);
        bidView.findViewById(R.id.btnPlaceBidSubmit).performClick();
    }

    private static void signInWith(AuthActivity auth, String user, String password) {
        ((EditText) auth.findViewById(R.id.inputUsername)).setText(user);
        ((EditText) auth.findViewById(R.id.inputPassword)).setText(password);
        auth.findViewById(R.id.btnLogin).performClick();
    }

    private AuctionLotsActivity startLots(String auctionId) throws Exception {
        // Kept in the field so tearDown can destroy the activity; returns once the list holds
        // items.
        controller = TestHost.openLots(auctionId);
        AuctionLotsActivity activity = controller.get();
        assertTrue(TestHost.waitFor(() -> items(activity).size() > 0, 5000));
        return activity;
    }

    private static List<AuctionLotSummaryEntry> items(AuctionLotsActivity activity) {
        // The lot list lives in the lot query fragment, and its adapter holds the listed items.
        RecyclerView list = activity.getLotQueryFragment().getView().findViewById(R.id.list);
        return ((LotListRecyclerAdapter) list.getAdapter()).getItems();
    }

    private static AuctionLotSummaryEntry item(AuctionLotsActivity activity, String lotId) {
        // Throws if the lot is not listed.
        return items(activity).stream().filter(l -> lotId.equals(l.getId())).findFirst().get();
    }

    private static View row(AuctionLotsActivity activity, String lotId) {
        return TestHost.row(activity.getLotQueryFragment().getView().findViewById(R.id.list), lotId);
    }

    private static String bidText(AuctionLotsActivity activity, String lotId) {
        return TestHost.text(row(activity, lotId), R.id.lblBid);
    }

    private static UserController users() {
        return BaseApplication.getAppInstance().getUserController();
    }

    private static DialogFragment dialog(AuctionLotsActivity activity, Class<? extends DialogFragment> type) {
        // Dialogs are found by their class's simple name as tag and count only once their view
        // exists, so waitFor polls until the dialog is really shown.
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        return f != null && f.getView() != null ? f : null;
    }
}
