/*
 * Startup screen that waits for branding data before moving on to the splash screen. On each
 * resume it asks the user controller to refresh payment processor information and subscribes to
 * the EventBus. A success event initializes the branding controller, re-fetches logo images when
 * needed, opens the splash screen and starts App Center. An error event switches the bound view
 * model to show a retry button, whose reload handler resets the view and repeats the refresh.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.fentazo.auctions.BR;
import com.fentazo.auctions.R;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.BrandingDownloadErrorEvent;
import com.fentazo.auctions.automation.BrandingDownloadSuccessEvent;
import com.fentazo.auctions.automation.BrandingResponse;
import com.fentazo.auctions.automation.IconManager;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.databinding.ActivityBrandingBinding;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.distribute.Distribute;

import de.greenrobot.event.EventBus;

public class BrandingActivity extends AppCompatActivity {

    /**
     * Created in onCreate and bound to the layout; the error handler and the reload path change
     * its fields, which updates the view.
     */
    private BrandingViewModel mBrandingViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBrandingViewModel = new BrandingViewModel();

        ActivityBrandingBinding binding =
                DataBindingUtil.setContentView(this, R.layout.activity_branding);

        binding.setBrandingViewModel(mBrandingViewModel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refreshing payment processor information
        BaseApplication.getAppInstance().getUserController().updatePaymentProcessorInformation(this, true);
        // Subscribes only while resumed, so events posted while paused do not reach the handlers
        // below.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the register call in onResume so each resume cycle registers exactly once.
        EventBus.getDefault().unregister(this);

    }

    /**
     * EventBus picks this handler by its name and runs it on the main thread. A null response
     * skips init and prefetch and opens the splash screen with whatever branding the controller
     * already holds.
     */
    public void onEventMainThread(BrandingDownloadSuccessEvent event) {
        BrandingResponse response = event.getBrandingResponse();
        BrandingController controller = BaseApplication.getAppInstance().getBrandingController();
        UserController userController = BaseApplication.getAppInstance().getUserController();
        if (response != null) {
            controller.init(response);
        }
        IconManager iconManager = controller.getIconManager();

        // Files are re-downloaded only for a non-null response where any of three holds: the
        // stored entry is older, the splash logo file is missing, or the logo file is missing; for
        // example, a current entry with both files present goes straight to the splash screen.
        if (response != null && (controller.isBrandingOld(userController.getBrandingEntry()) ||
                // if the branding is old or if have no any image
                !iconManager.getSplashScreenLogoFile().exists() || !iconManager.getLogoFile().exists())) {
            // We need to re-download some files
            iconManager.prefetchLogoImages(new IconManager.IconManagerCallback() {
                @Override
                public void onSuccess() {
                    startSplashActivity();
                }

                @Override
                public void onError() {
                    // Posts an error event so a failed prefetch ends in the same retry state as a
                    // failed branding download.
                    EventBus.getDefault().post(new BrandingDownloadErrorEvent(new Throwable()));
                }
            });
        } else {
            // we don't need to update data now. we've all required data for splashscreen activity.
            startSplashActivity();
        }

        // Runs as soon as the branch is chosen, so App Center can start before an asynchronous
        // prefetch completes.
        enableAppCenterApp();
    }

    public void onEventMainThread(BrandingDownloadErrorEvent event) {
        mBrandingViewModel.setButtonVisible(true);
        mBrandingViewModel.setProgressVisible(false);
        mBrandingViewModel.setInfo("Downloading data failed... Try again");
    }

    private void startSplashActivity() {
        final Intent intent = new Intent(BrandingActivity.this, SplashScreenActivity.class);
        // CLEAR_TOP together with finish() keeps this screen out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

        // init Analytics
        AnalyticsUtils.init(BrandingActivity.this);
    }

    private void enableAppCenterApp() {
        String hockeyAppKey = BaseApplication.getAppInstance().getBrandingController()
                .getConfigurationManager().getHockeyAppKey();
        // App Center starts only when the configuration supplies a non-empty key, with the
        // crashes, distribution and analytics modules.
        if (hockeyAppKey != null && !TextUtils.isEmpty(hockeyAppKey)) {
            // initialize App Center
            LogUtil.LOGI("Branding activity", "Init App center");
            AppCenter.start(getApplication(), hockeyAppKey, Crashes.class, Distribute.class, Analytics.class);
        }
    }

    /**
     * Declared as an inner class so it can call getString and pass the activity to the refresh
     * call.
     */
    public class BrandingViewModel extends BaseObservable {
        /**
         * Starts with the progress shown, the button hidden and the init text, the same state that
         * cleanState restores.
         */
        private boolean isProgressVisible = true;
        private boolean isButtonVisible;
        private String info;

        public BrandingViewModel() {
            info = getString(R.string.init_app);
        }

        @Bindable
        public boolean isProgressVisible() {
            return isProgressVisible;
        }

        public void setProgressVisible(boolean progressVisible) {
            isProgressVisible = progressVisible;
            // Notifies the binding for this one property so only the views tied to it refresh.
            notifyPropertyChanged(BR.progressVisible);
        }

        @Bindable
        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
            notifyPropertyChanged(BR.info);
        }

        @Bindable
        public boolean isButtonVisible() {
            return isButtonVisible;
        }

        public void setButtonVisible(boolean buttonVisible) {
            isButtonVisible = buttonVisible;
            notifyPropertyChanged(BR.buttonVisible);
        }

        /**
         * Takes a View so it can act as a click handler; it resets the view before starting a new
         * refresh.
         */
        public void onReload(View v) {
            cleanState();
            // refreshing payment processor information
            BaseApplication.getAppInstance().getUserController()
                    .updatePaymentProcessorInformation(BrandingActivity.this, true);
        }

        public void cleanState() {
            setButtonVisible(false);
            setProgressVisible(true);
            setInfo(getString(R.string.init_app));
        }
    }
}
