/*
 * Paints a view's background with the ColorManager theme colour, and does nothing when either the
 * view or the manager is null.
 */
package com.fentazo.auctions.automation.adapter;

import android.view.View;

import com.fentazo.auctions.automation.ColorManager;

/**
 * Static binding adapters for tenant colours.
 */
public class ColorBindingAdapter {

    public static void setThemedBackground(View view, ColorManager colorManager) {
        if (view != null && colorManager != null) {
            view.setBackgroundColor(colorManager.getThemeColor());
        }
    }
}
