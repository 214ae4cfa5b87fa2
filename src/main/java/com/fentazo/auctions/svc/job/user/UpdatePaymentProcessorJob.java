/*
 * Fetches the payment processor answer and copies its Stripe and NMI tokens into the branding
 * controller's ConfigurationManager; when built with downloadBranding, it then fetches the
 * branding and posts it in BrandingDownloadSuccessEvent.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.automation.BrandingDownloadErrorEvent;
import com.fentazo.auctions.automation.BrandingDownloadSuccessEvent;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Fetches the payment processor tokens into the ConfigurationManager and, when asked, downloads
 * the branding (BrandingDownloadSuccessEvent / BrandingDownloadErrorEvent).
 */
public class UpdatePaymentProcessorJob extends BaseJob {

    private final boolean mDownloadBranding;

    public UpdatePaymentProcessorJob(boolean downloadBranding) {
        super(new Params(1000).requireNetwork());
        mDownloadBranding = downloadBranding;
    }

    @Override
    public void onRun() throws Throwable {
        AuctionsApiServiceAdapter.PaymentProcessorResponse tokens = getApiService().getPaymentProcessor();
        ConfigurationManager manager = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager();
        // Tokens are set before the branding request, so they stay stored even if the branding
        // download then fails.
        manager.setStripeToken(tokens.getStripeToken());
        manager.setNmiToken(tokens.getNmiToken());
        if (mDownloadBranding) {
            EventBus.getDefault().post(new BrandingDownloadSuccessEvent(getApiService().getBranding()));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // With branding off, no event is posted on failure; with it on, a failed token request
        // also surfaces as BrandingDownloadErrorEvent, since both requests share this handler.
        if (mDownloadBranding) {
            EventBus.getDefault().post(new BrandingDownloadErrorEvent(throwable));
        }
        return false;
    }
}
