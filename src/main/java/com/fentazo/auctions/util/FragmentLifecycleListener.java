package com.fentazo.auctions.util;

import android.support.v4.app.Fragment;

/**
 * Optionally implemented by a host activity that wants to know when its fragments pause or resume.
 */
public interface FragmentLifecycleListener {
    void onPauseFragment(Fragment fragment);

    void onResumeFragment(Fragment fragment);
}
