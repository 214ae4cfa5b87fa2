package com.fentazo.auctions.util;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the top-level screens. The app has no drawer menu, so there is nothing to turn on or off.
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

    public void setMenuDrawerEnabled(boolean enabled) {
    }
}
