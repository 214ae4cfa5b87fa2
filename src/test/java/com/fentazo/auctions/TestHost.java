package com.fentazo.auctions;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.timed.TimedAuctionService;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.CatalogBaseActivity;
import com.fentazo.auctions.ui.widget.smartrecyclerview.SmartPaginationRecyclerAdapter;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.SearchFilterParameters;
import com.fentazo.auctions.util.TimedResponseCache;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import stubs.StubBackend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for tests: the stub backend in-process with the app pointed at it, the
 * timed service handed to bindService as Android would, signing in and opening the lots screen as
 * the app does, waiting for asynchronous answers, and reading what the screens show.
 */
public final class TestHost {

    private TestHost() {
    }

    /**
     * Gives the test what a fresh process has, as Robolectric keeps static state between tests: a new
     * default bus (one kept from an earlier test may hold a main-thread delivery that the looper reset
     * dropped, which stops all its later ones), an empty realtime cache and no pending croutons.
     */
    public static void resetStatics() throws ReflectiveOperationException {
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        defaultBus.set(null, null);
        TimedResponseCache cache = TimedResponseCache.getInstance();
        cache.setServiceStarted(false);
        cache.getRTTimedBidList().clear();
        cache.getRTOutbidList().clear();
        cache.getRTAuctionEndList().clear();
        cache.getRTAuctionLotEndList().clear();
        cache.getRTAuctionLotGroupExtendedEndTimeList().clear();
        Crouton.cancelAllCroutons();
    }

    public static StubBackend startBackend() throws Exception {
        return startBackend(null);
    }

    /**
     * Starts a test as a fresh process (resetStatics) with the backend on free ports, serving
     * dataDir's files over the default data (null: the default data alone).
     */
    public static StubBackend startBackend(Path dataDir) throws Exception {
        resetStatics();
        return serve(dataDir);
    }

    /** Serves dataDir's files in place of the running backend, within the same test. */
    public static StubBackend restartBackend(StubBackend running, Path dataDir) throws Exception {
        running.stop();
        return serve(dataDir);
    }

    private static StubBackend serve(Path dataDir) throws Exception {
        StubBackend backend = StubBackend.start(0, 0, dataDir);
        AuctionsApiURLs.setBaseUrl(backend.getBaseUrl());
        return backend;
    }

    /** A data folder holding the default data file as edit rewrites it. */
    public static Path data(String file, UnaryOperator<String> edit) throws Exception {
        Path dir = Files.createTempDirectory("stubs-data");
        Path written = Files.writeString(dir.resolve(file), edit.apply(Files.readString(Paths.get("stubs/data", file))));
        dir.toFile().deleteOnExit();
        written.toFile().deleteOnExit();
        return dir;
    }

    /** Robolectric hands bindService a null binder unless the service is mapped. */
    public static TimedAuctionService bindTimedService() {
        Application app = RuntimeEnvironment.getApplication();
        TimedAuctionService service = Robolectric.buildService(TimedAuctionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TimedAuctionService.class), service.onBind(null));
        return service;
    }

    public static AuctionSummaryEntry fetchAuction(String auctionId) throws Exception {
        return BaseApplication.getAppInstance().getApiService().getAuction(auctionId).response;
    }

    /** The lot as the backend has it for the signed-in user. */
    public static AuctionLotSummaryEntry lot(String lotId) {
        try {
            return BaseApplication.getAppInstance().getApiService().getLotDetails(AuctionsApiURLs.getLotUrl(lotId)).response;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The lots screen of the auction, set up as a caller starts it. */
    public static ActivityController<AuctionLotsActivity> openLots(String auctionId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuctionLotsActivity.class)
                .putExtra(CatalogBaseActivity.ARG_AUCTION, fetchAuction(auctionId));
        return Robolectric.buildActivity(AuctionLotsActivity.class, intent).setup();
    }

    /** Chooses live mode on the lots screen's filters, as the filters screen answers. */
    public static void chooseLiveMode(AuctionLotsActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_filter);
        Intent request = shadowOf(activity).getNextStartedActivity();
        SearchFilterParameters params = request.getParcelableExtra(SearchFiltersFragment.ARG_PARAMS);
        params.setViewMode(2);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(SearchFiltersFragment.ARG_PARAMS, params));
    }

    public static void signIn(String user, String password) throws InterruptedException {
        UserController users = BaseApplication.getAppInstance().getUserController();
        users.login(user, password);
        assertTrue(waitFor(() -> users.getUserProfile() != null, 10000));
    }

    /** The tenant's branding, as the start-up screen applies it. */
    public static void applyBranding() throws Exception {
        BaseApplication app = BaseApplication.getAppInstance();
        app.getBrandingController().init(app.getApiService().getBranding());
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The registration the service last asked to send, as JSON. */
    public static String registration(TimedAuctionService service) {
        try {
            Field field = TimedAuctionService.class.getDeclaredField("mRegisterMessage");
            field.setAccessible(true);
            return new Gson().toJson(field.get(service));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys the screen; true when it bound the services and unbound every connection it bound. */
    public static boolean destroyUnbindsAll(ActivityController<?> screen) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<ServiceConnection> bound = new ArrayList<>(app.getBoundServiceConnections());
        screen.pause().stop().destroy();
        return !bound.isEmpty() && app.getUnboundServiceConnections().containsAll(bound);
    }

    /** The next activity started, waited for; null after the timeout. */
    public static Intent nextStartedActivity(long timeoutMillis) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                timeoutMillis);
        return next[0];
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** True when a shown view in the activity's window has exactly this text (e.g. a crouton). */
    public static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().anyMatch(view -> text.equals(((TextView) view).getText().toString()));
    }

    /** The lot's row, scrolled into view; null while the list does not hold the lot. */
    public static View row(RecyclerView list, String lotId) {
        SmartPaginationRecyclerAdapter<?> adapter = (SmartPaginationRecyclerAdapter<?>) list.getAdapter();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            Object item = adapter.getItemAtPosition(position);
            if (item instanceof AuctionLotSummaryEntry && lotId.equals(((AuctionLotSummaryEntry) item).getId())) {
                list.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    /** Keeps every event posted on the buses it is registered on, as the main thread receives them. */
    public static class Events {
        public final List<Object> posted = new CopyOnWriteArrayList<>();

        public void onEventMainThread(Object event) {
            posted.add(event);
        }

        public <T> List<T> of(Class<T> type) {
            return posted.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
        }
    }
}
