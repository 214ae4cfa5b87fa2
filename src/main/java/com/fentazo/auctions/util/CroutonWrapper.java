/*
 * Shows a text message as an alert-styled Crouton banner inside the given activity's layout.
 */
package com.fentazo.auctions.util;

import android.app.Activity;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * In-screen banners (Crouton).
 */
public class CroutonWrapper {

    public static void showAlert(Activity activity, String message) {
        Crouton.makeText(activity, message, Style.ALERT).show();
    }
}
