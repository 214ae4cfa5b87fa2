package com.fentazo.auctions;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.timed.TimedAuctionService;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import stubs.StubBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for tests: the stub backend in-process with the app pointed at it, the
 * timed service handed to bindService as Android would, and waiting for asynchronous answers.
 */
public final class TestHost {

    private TestHost() {
    }

    public static StubBackend startBackend() throws Exception {
        // A fresh process has a fresh default bus. One kept from an earlier test may hold a
        // main-thread delivery that the looper reset dropped, which stops all its later ones.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        defaultBus.set(null, null);
        StubBackend backend = StubBackend.start(0);
        AuctionsApiURLs.setBaseUrl(backend.getBaseUrl());
        return backend;
    }

    /** Robolectric hands bindService a null binder unless the service is mapped. */
    public static void bindTimedService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TimedAuctionService.class),
                Robolectric.buildService(TimedAuctionService.class).create().get().onBind(null));
    }

    public static AuctionSummaryEntry fetchAuction(String auctionId) throws Exception {
        return BaseApplication.getAppInstance().getApiService().getAuction(auctionId).response;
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
}
