/*
 * Robolectric tests that drive the auction lots screen against a stub backend and observe its lot
 * queries through the event bus. Each test gets a fresh backend and timed service in setUp, with
 * an event collector registered; tearDown unregisters the collector, winds down any activity still
 * held in controller and stops the backend. The urls() helper rebuilds the ordered request URLs
 * from the collected answer events, and the tests use it both to wait for a load to finish and to
 * check the query the screen built. Other helpers reach the fragment's list, its adapter, the
 * empty row and the search menu item, and write a one-sale data file so paging and the countdown
 * run on known numbers.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.SearchFiltersFragmentDefaultImpl;
import com.fentazo.auctions.TestHost;
import com.fentazo.auctions.adapter.lots.LotListRecyclerAdapter;
import com.fentazo.auctions.adapter.lots.LotListRecyclerAdapterHeadersImpl;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.SearchFilterParameters;
import com.edmodo.rangebar.RangeBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import de.greenrobot.event.EventBus;
import stubs.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuctionLotsActivityTest {
    /**
     * Some tests replace this with a restarted backend serving other data, so tearDown always
     * stops the current instance.
     */
    private StubBackend backend;
    /**
     * Set by start or openLots; left null when no activity was opened or when a test has already
     * destroyed it, so tearDown skips it.
     */
    private ActivityController<AuctionLotsActivity> controller;
    /**
     * Collects every event posted while registered, in posting order, and is shared by all helpers
     * of one test.
     */
    private final TestHost.Events events = new TestHost.Events();

    @Before
    public void setUp() throws Exception {
        backend = TestHost.startBackend();
        TestHost.bindTimedService();
        // Registered before any activity is opened, so the first lots answer is already recorded
        // when start waits for it.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() throws Exception {
        // Unregistering before the activity is destroyed means nothing posted during shutdown
        // lands in the collector.
        EventBus.getDefault().unregister(events);
        if (controller != null) {
            // Walks the activity down through the lifecycle in Android's order: pause, stop, then
            // destroy.
            controller.pause().stop().destroy();
        }
        backend.stop();
    }

    /** The request URL of each lots answer, in order. */
    private List<String> urls() {
        List<String> urls = new ArrayList<>();
        // Error answers count too, so a failed query still moves the count that start and apply
        // wait on.
        for (Object event : events.posted) {
            if (event instanceof LotQueryResponseEvent) {
                urls.add(((LotQueryResponseEvent) event).getRequestUrl());
            } else if (event instanceof LotQueryErrorEvent) {
                urls.add(((LotQueryErrorEvent) event).getUrl());
            }
        }
        return urls;
    }

    private AuctionLotsActivity start(String auctionId) throws Exception {
        controller = TestHost.openLots(auctionId);
        // Waits for exactly one answer, the initial load, so start must be called before any other
        // query has been answered.
        assertTrue(TestHost.waitFor(() -> urls().size() == 1, 5000));
        return controller.get();
    }

    private static RecyclerView list(AuctionLotsActivity activity) {
        // The list belongs to the fragment's view, so the fragment must be added and its view
        // created first.
        return activity.getLotQueryFragment().getView().findViewById(R.id.list);
    }

    private static LotListRecyclerAdapter adapter(AuctionLotsActivity activity) {
        return (LotListRecyclerAdapter) list(activity).getAdapter();
    }

    private static String lotNumbers(AuctionLotsActivity activity) {
        StringBuilder numbers = new StringBuilder();
        // Walks getCount, the loaded lots, not getItemCount, the rows shown; in live mode 12 lots
        // fill only 3 rows.
        for (int i = 0; i < adapter(activity).getCount(); i++) {
            numbers.append(adapter(activity).getItem(i).getLotNumber()).append(' ');
        }
        // Trimming drops the trailing space; an empty adapter gives an empty string.
        return numbers.toString().trim();
    }

    /** Data of one timed sale, 201, of this many lots with five minutes left. */
    private static Path sale(int count) throws Exception {
        // Builds the lots array by concatenation; for count 2 it holds ids 9001 and 9002 with lot
        // numbers 1 and 2, a comma written only before the second.
        String lots = "";
        for (int i = 1; i <= count; i++) {
            lots += (i > 1 ? "," : "") + "{\"id\":\"" + (9000 + i) + "\",\"lot_number\":\"" + i + "\"}";
        }
        // The sale started one hour ago and lasts one hour five minutes (ISO-8601 durations),
        // which leaves five minutes on the clock.
        String sale = "{\"categories\":[],\"auctions\":[{\"id\":\"201\",\"auction_type\":\"timed\","
                + "\"start_offset\":\"-PT1H\",\"duration\":\"PT1H5M\",\"lots\":[" + lots + "]}]}";
        // The lambda ignores the shipped file's content and returns this sale in its place.
        return TestHost.data("auctions.json", json -> sale);
    }

    /** Applies the filters and waits for the backend's answer; returns its request URL. */
    private String apply(AuctionLotsActivity activity, SearchFilterParameters params) throws Exception {
        // Counting answers first makes the wait below look for a new answer rather than an earlier
        // one.
        int answers = urls().size();
        activity.onSearchFiltersApplied(params);
        assertTrue(TestHost.waitFor(() -> urls().size() > answers, 5000));
        // The newest URL is taken as this call's answer, which holds only while no other query is
        // in flight.
        return urls().get(urls().size() - 1);
    }

    /** The message of the list's last row, the empty row. */
    private static String emptyMessage(AuctionLotsActivity activity) {
        RecyclerView list = list(activity);
        // Idling runs pending layout; the large scroll then brings the last row into view, and the
        // second idle lays it out so it has a view holder.
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        return TestHost.text(list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView,
                R.id.emptyMessage);
    }

    private static MenuItem search(AuctionLotsActivity activity) {
        // The menu is read from the toolbar with id action_bar, not from an options menu.
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(R.id.menu_search);
    }

    @Test
    public void showsTitleWithLotCountAndTheLotList() throws Exception {
        // Fetched straight from the backend to give the expected lot count for the title.
        AuctionSummaryEntry auction = TestHost.fetchAuction("101");

        // Opened without start, so the title and fragment are checked before any lots answer
        // arrives.
        controller = TestHost.openLots("101");
        AuctionLotsActivity activity = controller.get();

        String expected = activity.getString(R.string.activity_lots_title, auction.getLotCount());
        assertEquals(expected, activity.getTitle().toString());
        // Guards against the title check passing trivially on an empty auction.
        assertTrue(auction.getLotCount() > 0);
        LotQueryFragment fragment = activity.getLotQueryFragment();
        assertTrue(fragment.isAdded());
        assertTrue(fragment.getView().findViewById(R.id.list).isShown());
    }

    @Test
    public void pagesThroughTheLotsAndCountsDownTheTimeLeft() throws Exception {
        // A timed sale of 45 lots with five minutes left.
        backend = TestHost.restartBackend(backend, sale(45));
        AuctionLotsActivity activity = start("201");

        // The share actions stay visible until the view-lots button is clicked.
        assertTrue(activity.findViewById(R.id.layoutShareActions).isShown());
        activity.findViewById(R.id.btnViewLots).performClick();
        assertFalse(activity.findViewById(R.id.layoutShareActions).isShown());
        // The first page holds 20 lots; scrolling to position 18 loads offset 20 (40 in all), and
        // scrolling to 40 loads the last five, so 20 + 20 + 5 = 45.
        assertEquals(20, adapter(activity).getCount());
        list(activity).scrollToPosition(18);
        assertTrue(TestHost.waitFor(() -> adapter(activity).getCount() == 40, 5000));
        list(activity).scrollToPosition(40);
        assertTrue(TestHost.waitFor(() -> adapter(activity).getCount() == 45, 5000));
        // Answers 1 and 2 are the two page requests that followed the initial load.
        assertTrue(urls().get(1).contains("offset=20&n=20") && urls().get(2).contains("offset=40&n=20"));
        for (int i = 0; i < 45; i++) {
            assertEquals(String.valueOf(i + 1), adapter(activity).getItem(i).getLotNumber());
        }

        TextView timeLeft = activity.findViewById(R.id.lblAuctionTimeLeft);
        String before = timeLeft.getText().toString();
        // Advancing the main looper by one second must change the countdown, which with five
        // minutes left reads under ten minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(before.matches("Time left: 00:0\\d:\\d\\d") && !before.equals(timeLeft.getText().toString()));
        // Five more minutes take the sale past its end, after which the time-left label is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertFalse(timeLeft.isShown());
    }

    @Test
    public void listGridAndLiveModesShowTheirRows() throws Exception {
        TestHost.signIn("collector", "cellar501");
        AuctionLotsActivity activity = start("101");
        activity.onViewLotsButtonClicked();
        SearchFilterParameters params = new SearchFilterParameters();
        // View mode 1 is the grid, checked here as a four-column layout.
        params.setViewMode(1);
        apply(activity, params);
        assertEquals(4, ((GridLayoutManager) list(activity).getLayoutManager()).getSpanCount());

        // View mode 2 is live mode, whose query asks for live-bid-timed-count.
        params.setViewMode(2);
        assertTrue(apply(activity, params).contains("live-bid-timed-count"));
        assertEquals("1 2 3 4 7 8 9 10 11 12 13 14", lotNumbers(activity));
        assertEquals("3 12", adapter(activity).getItemCount() + " " + adapter(activity).getItemViewType(2));
        View row = list(activity).findViewHolderForAdapterPosition(0).itemView;
        // The quick-bid labels are filled after the row is bound, so the test waits until the
        // bottom one has text.
        assertTrue(TestHost.waitFor(() -> !TestHost.text(row, R.id.btnQuickBidBottom).isEmpty(), 5000));
        // The three quick bids rise in steps of 25, from 825 to 875.
        assertEquals("Bid GBP 825 Bid GBP 850 Bid GBP 875", TestHost.text(row, R.id.btnQuickBidTop) + " "
                + TestHost.text(row, R.id.btnQuickBidMiddle) + " " + TestHost.text(row, R.id.btnQuickBidBottom));
        // The row's nested image list holds two images, and tapping the thumbnail passes those
        // same two records to the image screen.
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        row.findViewById(R.id.imgThumbnail).performClick();
        Intent images = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageReviewActivity.class.getName(), images.getComponent().getClassName());
        assertEquals(2, ((List<?>) images.getSerializableExtra(ImageReviewActivity.ARG_IMAGE_RECORDS)).size());
    }

    @Test
    public void emptyStatesFollowTheChosenView() throws Exception {
        TestHost.signIn("collector", "cellar501");
        AuctionLotsActivity activity = start("102");
        activity.onViewLotsButtonClicked();
        SearchFilterParameters params = new SearchFilterParameters();
        params.setViewType(1);
        // Called directly rather than through apply, since the check here is the dialog shown at
        // once.
        activity.onSearchFiltersApplied(params);
        assertEquals(activity.getString(R.string.dialog_not_registered),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The empty row still reflects the bids view chosen above.
        assertEquals("No bids placed", emptyMessage(activity));

        params.setViewType(2);
        apply(activity, params);
        assertEquals("No watched lots", emptyMessage(activity));
        params.setViewType(0);
        params.setViewMode(1);
        // Setting both vintage bounds to 1970 leaves this auction with no matching lots.
        params.setMinVintageYear("1970");
        params.setMaxVintageYear("1970");
        apply(activity, params);
        assertEquals("No results", emptyMessage(activity));
        params.setViewMode(2);
        apply(activity, params);
        // For this auction, mode 2 with view type 0 puts the fragment in bidding-room mode.
        assertEquals(LotQueryFragment.MODE_BIDDING_ROOM, activity.getLotQueryFragment().getMode());
        assertEquals("No active lots", emptyMessage(activity));

        // With no lots registered, the list still lets go of the realtime service.
        assertTrue(TestHost.destroyUnbindsAll(controller));
        controller = null;
    }

    @Test
    public void filtersChosenOnTheirScreenReloadTheList() throws Exception {
        // The tenant's premium layout, with the live-mode view on.
        backend = TestHost.restartBackend(backend, TestHost.data("branding.json",
                json -> json.replace("\"core_lot_list_live_mode_view\": false", "\"core_lot_list_live_mode_view\": true")));
        // Branding is applied after the restart so the app reads the changed file.
        TestHost.applyBranding();
        AuctionLotsActivity activity = start("101");
        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        // The intent started for a result is kept, so that receiveResult below answers the same
        // request.
        Intent filters = shadowOf(activity).getNextStartedActivityForResult().intent;
        SearchFiltersActivity screen = Robolectric.buildActivity(SearchFiltersActivity.class, filters).setup().get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.filtersContainer)
                instanceof SearchFiltersFragmentDefaultImpl);
        RecyclerView sortBy = screen.findViewById(R.id.sortByRecyclerView);
        // Only rows already laid out are searched; the one labelled Lowest estimate is clicked.
        for (int i = 0; i < sortBy.getChildCount(); i++) {
            if (((TextView) sortBy.getChildAt(i)).getText().toString().equals("Lowest estimate")) {
                sortBy.getChildAt(i).performClick();
            }
        }
        ((RangeBar) screen.findViewById(R.id.rangebar_vintage)).setThumbIndices(4, 5);
        screen.findViewById(R.id.btnApplyFilters).performClick();
        // Hands the filters screen's result intent back to the lots activity, as if that screen
        // had returned.
        shadowOf(activity).receiveResult(filters, android.app.Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        // The second answer is the reload caused by the new filters.
        assertTrue(TestHost.waitFor(() -> urls().size() == 2, 5000));
        assertTrue(urls().get(1).contains("/auctions/101/lots?order_by=estimate_low&vintage_range_low=2000&"));
        // Ten lots pass the vintage filter, listed by lowest estimate.
        assertEquals("10 13 5 8 7 1 2 3 12 9", lotNumbers(activity));

        // Opened again, the filters show the chosen years.
        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        screen = Robolectric.buildActivity(SearchFiltersActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(screen.getString(R.string.searchfilters_vintage_range, "2000", "Present"),
                ((TextView) screen.findViewById(R.id.textview_vintage_range)).getText().toString());
    }

    @Test
    public void categoriesChosenOnTheFiltersScreenFilterTheList() throws Exception {
        TestHost.applyBranding();
        AuctionLotsActivity activity = start("101");
        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        Intent filters = shadowOf(activity).getNextStartedActivityForResult().intent;
        SearchFiltersActivity screen = Robolectric.buildActivity(SearchFiltersActivity.class, filters).setup().get();
        screen.findViewById(R.id.categoriesLayout).performClick();
        // The category chooser appears asynchronously, so the test waits for the dialog.
        assertTrue(TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Checking items 1 and 3 yields the two names joined by a comma.
        shadowOf(chooser).clickOnItem(1);
        shadowOf(chooser).clickOnItem(3);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Burgundy,Rhone", ((TextView) screen.findViewById(R.id.lblCategories)).getText().toString());
        screen.findViewById(R.id.btnApplyFilters).performClick();
        shadowOf(activity).receiveResult(filters, android.app.Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        assertTrue(TestHost.waitFor(() -> urls().size() == 2, 5000));
        // Only these four lots belong to the two chosen categories.
        assertEquals("3 7 8 13", lotNumbers(activity));
    }

    @Test
    public void eachFilterChoiceBuildsItsQuery() throws Exception {
        TestHost.signIn("collector", "cellar501");
        AuctionLotsActivity activity = start("101");
        String lots = "/auctions/101/lots?";
        SearchFilterParameters params = new SearchFilterParameters();
        // Indexed by sortBy value; for example, sortBy 3 must yield order_by=estimate_high+desc.
        String[] orders = {"lot_number", "artist_name", "estimate_low", "estimate_high+desc", "time_left_active",
                "vintage", "vintage+desc", "created+desc", "current_bid", "current_bid+desc"};
        for (int sortBy = 0; sortBy < orders.length; sortBy++) {
            params.setSortBy(sortBy);
            // Each apply waits for its own answer, so the ten queries run one after another.
            assertTrue(apply(activity, params).contains(lots + "order_by=" + orders[sortBy] + "&fieldset="));
        }
        params.setSortBy(0);
        params.setViewType(2);
        assertTrue(apply(activity, params).contains(lots + "is_watched_lot=always&order_by=lot_number&"));
        params.setViewType(1);
        assertTrue(apply(activity, params).contains(lots + "bid_status=all&order_by=bid_group,lot_number&"));
        params.setViewType(0);
        JsonParser json = JsonParser.getInstance();
        // Categories carry only an id here, and only those ids appear in the query.
        params.setCategories(Arrays.asList(json.fromJson("{\"id\":\"c2\"}", CategorySummaryEntry.class),
                json.fromJson("{\"id\":\"c7\"}", CategorySummaryEntry.class)));
        // With wines of no vintage included, both vintage bounds are sent as the literal null.
        params.setWinesWithNoVintage(true);
        assertTrue(apply(activity, params).contains(lots + "categories=c2,c7&order_by=lot_number&vintage_year_high=null&vintage_year_low=null&"));
        assertEquals("14", lotNumbers(activity));
        // A fresh parameters object resets sort, view type and categories.
        params = new SearchFilterParameters();
        params.setViewMode(2);
        assertTrue(apply(activity, params).contains(lots + "order_by=time_left_active&"));
        assertEquals(LotQueryFragment.MODE_AUCTION_LOT_LIVE_MODE, activity.getLotQueryFragment().getMode());
        // The search item is hidden while live mode is on.
        assertFalse(search(activity).isVisible());
        params.setViewType(2);
        apply(activity, params);
        // Choosing watched lots while in mode 2 moves the fragment back to plain lots mode.
        assertEquals(LotQueryFragment.MODE_AUCTION_LOTS, activity.getLotQueryFragment().getMode());
    }

    @Test
    public void refreshJumpToLotAndSearchFromTheActionBar() throws Exception {
        TestHost.applyBranding();
        AuctionLotsActivity activity = start("101");
        // Refresh re-runs the query, giving the second answer.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertTrue(TestHost.waitFor(() -> urls().size() == 2, 5000));

        shadowOf(activity).clickMenuItem(R.id.menu_jump_to_lot);
        SearchView search = (SearchView) search(activity).getActionView();
        assertTrue(search(activity).isActionViewExpanded());
        // Before the jump, row 11 is not laid out, so it has no holder.
        assertEquals(null, list(activity).findViewHolderForAdapterPosition(11));
        search.setQuery("12", true);
        // Two answers follow the jump; the second carries go_to_lot=12.
        assertTrue(TestHost.waitFor(() -> urls().size() == 4, 5000));
        assertTrue(urls().get(3).contains("go_to_lot=12"));
        shadowOf(Looper.getMainLooper()).idle();
        // Lot 12 sits at index 11, and its row is laid out and shown after the jump.
        assertEquals("12", adapter(activity).getItem(11).getLotNumber());
        assertTrue(list(activity).findViewHolderForAdapterPosition(11).itemView.isShown());

        // A term that is not a lot number opens catalog search for this auction instead.
        search.setQuery("claret", true);
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals("claret", results.getStringExtra(CatalogResultsActivity.ARG_SEARCH_TERM));
        assertEquals("101", ((AuctionSummaryEntry) results.getParcelableExtra(CatalogBaseActivity.ARG_AUCTION)).getId());

        // With no active network, refresh fails with the server I/O error, and the 14 lots already
        // loaded stay in the list.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestHost.shows(activity, activity.getString(R.string.error_title_serverIOException)));
        assertEquals(14, adapter(activity).getCount());
    }

    @Test
    public void jumpBeyondTheLoadedPageKeepsEveryLotOnceAndShowsTheLot() throws Exception {
        // Lot 23 lies beyond the first page of 20 in this 28-lot sale.
        backend = TestHost.restartBackend(backend, sale(28));
        AuctionLotsActivity activity = start("201");
        ((SearchView) search(activity).getActionView()).setQuery("23", true);
        // Lot 23 comes in with lots 1-23; the rest follow as the list pages on from the jump.
        assertTrue(TestHost.waitFor(() -> adapter(activity).getCount() == 28, 5000));
        // Every lot from 1 to 28 must appear once, in order, with no repeats from overlapping
        // pages.
        assertEquals(IntStream.rangeClosed(1, 28).mapToObj(String::valueOf).collect(Collectors.joining(" ")),
                lotNumbers(activity));
        LinearLayoutManager layout = (LinearLayoutManager) list(activity).getLayoutManager();
        // Some visible position must hold lot 23; positions without a lot yield null and are
        // skipped.
        assertTrue(IntStream.rangeClosed(layout.findFirstVisibleItemPosition(), layout.findLastVisibleItemPosition())
                .mapToObj(adapter(activity)::getItemAtPosition)
                .anyMatch(lot -> lot != null && "23".equals(((AuctionLotSummaryEntry) lot).getLotNumber())));
    }

    @Test
    public void sharesTheAuctionAndContactsTheTenant() throws Exception {
        TestHost.applyBranding();
        AuctionLotsActivity activity = start("101");
        // The shared text is the auction title, a newline, then the auction's URL on the backend.
        String text = "Fine & Rare Wines - Timed Sale\n" + backend.getBaseUrl() + "/auctions/101";
        // Each share button starts a chooser whose EXTRA_INTENT is the ACTION_SEND carrying that
        // text.
        for (int button : new int[]{R.id.btnShare, R.id.btnShareViaEmail, R.id.btnShareViaTwitter,
                R.id.btnShareViaGooglePlus, R.id.btnShareViaFacebook}) {
            activity.findViewById(button).performClick();
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND + " " + text, share.getAction() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        }
        activity.findViewById(R.id.btnContactUs).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // The dial intent carries the tenant's phone number as a tel: URI.
        assertEquals(Intent.ACTION_DIAL + " tel:+44 20 0000 0000", dial.getAction() + " " + dial.getData());
        activity.findViewById(R.id.btnContactUsEmail).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The email chooser's first recipient is the tenant's address.
        assertEquals("office@cellar-sales.test", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        activity.findViewById(R.id.btnTerms).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        // Terms open the web view with the page key passed as ARG_PAGE.
        assertEquals(WebViewActivity.class.getName() + " terms-and-conditions-root",
                terms.getComponent().getClassName() + " " + terms.getStringExtra(WebViewActivity.ARG_PAGE));
    }

    @Test
    public void watchedLotsOfSeveralAuctionsGoUnderAuctionHeaderRows() throws Exception {
        TestHost.signIn("collector", "cellar501");
        // Three lots from two auctions are watched through the API before the watched list opens.
        for (String lot : new String[]{"1002", "3002", "3003"}) {
            BaseApplication.getAppInstance().getApiService().watchLot(backend.getBaseUrl() + "/lots/" + lot + "/watch", true);
        }
        ActivityController<WatchedLotsActivity> watched = Robolectric.buildActivity(WatchedLotsActivity.class).setup();
        // One answer means the watched list has loaded.
        assertTrue(TestHost.waitFor(() -> urls().size() == 1, 5000));
        RecyclerView list = watched.get().getAdapter().getCurrentFragment().getView().findViewById(R.id.list);
        LotListRecyclerAdapterHeadersImpl headers = (LotListRecyclerAdapterHeadersImpl) list.getAdapter();
        // Five rows: a header at 0, lot 1002 at 1, a header at 2, then lots 3002 and 3003 at 3 and
        // 4.
        assertEquals("[0, 2] 5", headers.getHeaderPositions() + " " + headers.getItemCount());
        String titles = "";
        for (int position : headers.getHeaderPositions()) {
            // A holder of view type 2 is built for each header position and bound to read its
            // title.
            LotListRecyclerAdapter.LotViewHolder holder = headers.createViewHolder(list, 2);
            headers.bindViewHolder(holder, position);
            titles += TestHost.text(holder.itemView, R.id.lblAuctionTitle) + "|";
        }
        assertEquals("Fine & Rare Wines - Timed Sale|Collectors' Evening - Live Sale|", titles);
        // This controller is not the class field, so the test winds it down itself.
        watched.pause().stop().destroy();
    }
}
