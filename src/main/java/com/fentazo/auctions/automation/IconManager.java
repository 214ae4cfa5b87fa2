package com.fentazo.auctions.automation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;

import java.io.File;

/**
 * The tenant logos, kept as files in the app's files dir.
 */
public class IconManager extends Manager {

    private static final String TAG = IconManager.class.getSimpleName();

    public interface IconManagerCallback {
        void onSuccess();

        void onError();
    }

    public IconManager(Context context, BrandingResponse brandingResponse) {
        super(context, brandingResponse);
    }

    public File getLogoFile() {
        return new File(mContext.getFilesDir(), "logo.png");
    }

    public File getSplashScreenLogoFile() {
        return new File(mContext.getFilesDir(), "splash_logo.png");
    }

    /**
     * Downloads both logos off the main thread and reports on the main thread. On failure both
     * files are removed, so the next start fetches them again.
     */
    public void prefetchLogoImages(final IconManagerCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                BaseApplication.getAppInstance().getApiService()
                        .downloadFile(mBrandingResponse.getLogoUrl(), getLogoFile());
                BaseApplication.getAppInstance().getApiService()
                        .downloadFile(mBrandingResponse.getSplashLogoUrl(), getSplashScreenLogoFile());
                mainHandler.post(callback::onSuccess);
            } catch (Exception e) {
                LogUtil.LOGE(TAG, e, "Logo download failed");
                getLogoFile().delete();
                getSplashScreenLogoFile().delete();
                mainHandler.post(callback::onError);
            }
        }, "IconManager").start();
    }
}
