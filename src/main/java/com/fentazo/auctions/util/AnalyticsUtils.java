/*
 * Records usage events and screen views. Each call is first written to the debug log. It is then
 * forwarded to App Center Analytics only when App Center reports itself configured, so calls made
 * before that are logged but not sent. One lazily created instance serves all callers.
 */
package com.fentazo.auctions.util;

import android.content.Context;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Usage tracking: always logged, and sent to App Center Analytics once App Center is started
 * (only with a tenant key, see BrandingActivity).
 */
public class AnalyticsUtils {

    private static final String TAG = AnalyticsUtils.class.getSimpleName();
    private static AnalyticsUtils sInstance;

    /**
     * The context is not used; the call only makes sure the shared instance exists.
     */
    public static void init(Context context) {
        getInstance();
    }

    public static synchronized AnalyticsUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsUtils();
        }
        return sInstance;
    }

    public void trackEvent(String category, String action, String label, Long value) {
        LogUtil.LOGD(TAG, "event %s/%s/%s/%s", category, action, label, value);
        if (AppCenter.isConfigured()) {
            Map<String, String> properties = new HashMap<>();
            properties.put("category", category);
            properties.put("label", label);
            // A null value is sent as the text "null", because String.valueOf receives the Long as
            // an Object.
            properties.put("value", String.valueOf(value));
            Analytics.trackEvent(action, properties);
        }
    }

    public void trackView(String screenName) {
        LogUtil.LOGD(TAG, "view %s", screenName);
        if (AppCenter.isConfigured()) {
            Analytics.trackEvent("View", Collections.singletonMap("screen", screenName));
        }
    }
}
