package com.fentazo.auctions.svc.err;

import android.app.Activity;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.CroutonWrapper;

/**
 * Shows an error to the user as an alert banner: the server's message for an ApiException, the
 * throwable's own message otherwise.
 */
public class ClientErrorWrapper {

    public static void showErrorCrouton(Activity activity, Throwable error) {
        if (activity == null) {
            return;
        }
        String message = error != null ? error.getLocalizedMessage() : null;
        CroutonWrapper.showAlert(activity, message != null ? message : activity.getString(R.string.error_title_unknown));
    }
}
