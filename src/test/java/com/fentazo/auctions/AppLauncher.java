/*
 * Drives the app end to end under Robolectric and prints each screen's visible texts and image
 * sizes. The stub backend and timed service come up first. Branding is set up, and the intent it
 * starts is used to run the splash. The lots screen is then opened and the test waits for rows.
 * The backend is stopped on every path.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.BrandingActivity;
import com.fentazo.auctions.ui.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.StubBackend;

/**
 * Starts the app with Robolectric as its host, doing the host's part and no more: the stub backend,
 * the launcher activity until the splash opens, then the lots screen of the backend's timed
 * auction 101. Prints what each screen shows. Run: mvn -B -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubBackend backend = TestHost.startBackend();
        TestHost.bindTimedService();
        try {
            System.out.println("backend: " + backend.getBaseUrl());
            ActivityController<BrandingActivity> branding = Robolectric.buildActivity(BrandingActivity.class).setup();
            print("BrandingActivity", branding.get());
            // Waits up to 20 seconds for branding to start its next activity. Null means it never
            // did, so branding is printed again and the run ends.
            Intent next = TestHost.nextStartedActivity(20000);
            if (next == null) {
                print("BrandingActivity (no splash)", branding.get());
                return;
            }
            print("BrandingActivity", branding.get());
            // The splash is built from the very intent branding started, so it gets whatever
            // extras branding put in.
            Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, next).setup().get();
            print("SplashScreenActivity", splash);

            Activity activity = TestHost.openLots("101").get();
            RecyclerView list = activity.findViewById(R.id.list);
            // A missing list makes the wait fail rather than throw, because the null check comes
            // first. The result is not checked, so a timeout still prints whatever is shown.
            TestHost.waitFor(() -> list != null && list.getChildCount() > 1, 20000);
            print("AuctionLotsActivity", activity);
        } finally {
            backend.stop();
        }
    }

    private static void print(String screen, Activity activity) {
        System.out.println("== " + screen + ": title \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped along with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty text views and bitmap-backed images print; other views print nothing but
        // are still walked for their children.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable image = (BitmapDrawable) ((ImageView) view).getDrawable();
            System.out.println(indent + "[image " + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight() + "]");
        }
        if (view instanceof RecyclerView) {
            System.out.println(indent + "list rows:");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children of a list get an extra "  - " marker, so each row's texts appear under
            // "list rows:".
            String childIndent = view instanceof RecyclerView ? indent + "  - " : indent;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), childIndent);
            }
        }
    }
}
