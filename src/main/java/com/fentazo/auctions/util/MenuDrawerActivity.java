package com.fentazo.auctions.util;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the top-level screens. The app has no drawer menu; only whether a screen offers it is
 * kept.
 */
public class MenuDrawerActivity extends AppCompatActivity {

    public enum MenuDrawerOption {
        UPCOMING_AUCTIONS(0);

        private final int mValue;

        MenuDrawerOption(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    private boolean mMenuDrawerEnabled = true;

    public void setMenuDrawerEnabled(boolean enabled) {
        mMenuDrawerEnabled = enabled;
    }
}
