/*
 * Loads one page of the tenant's site into a full-screen WebView. The site base comes from the
 * branding configuration's client base URL, or from the API base URL when that is empty. An up
 * arrow is shown only when the caller marks the screen as not top level, and pressing it finishes
 * the activity.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.util.BaseApplication;

/**
 * Shows the page ARG_PAGE of the tenant's site (the configured client base URL, else the API base
 * URL).
 */
public class WebViewActivity extends AppCompatActivity {

    public static final String ARG_PAGE = "com.fentazo.auctions.ui.WebViewActivity.page";
    public static final String ARG_TOP_LEVEL = "com.fentazo.auctions.ui.WebViewActivity.topLevel";
    // The app has no drawer menu: callers pass these two, nothing reads them.
    public static final String ARG_MENU_DRAWER_ENABLED = "com.fentazo.auctions.ui.WebViewActivity.menuDrawerEnabled";
    public static final String ARG_MENU_DRAWER_OPTION = "com.fentazo.auctions.ui.WebViewActivity.menuDrawerOption";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true, so callers that leave the extra out get no up arrow.
        if (!getIntent().getBooleanExtra(ARG_TOP_LEVEL, true) && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String base = BaseApplication.getAppInstance().getBrandingController()
                .getConfigurationManager().getClientBaseUrlString();
        // Treats both null and empty as not configured.
        if (TextUtils.isEmpty(base)) {
            base = AuctionsApiURLs.getBaseUrl();
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        // The page is appended after a slash. For example, base B and page "saved-searches" load
        // B/saved-searches.
        webView.loadUrl(base + "/" + getIntent().getStringExtra(ARG_PAGE));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing returns to whichever screen started this one, not to a declared parent.
        finish();
        return true;
    }
}
