/*
 * Common base for fragments. On every resume it reports the subclass's screen name to
 * AnalyticsUtils. It also gives short access to the application's controllers, to views and to the
 * soft keyboard. The view and keyboard helpers return null or do nothing when there is no view,
 * activity or focused view, so they can be called at any point in the lifecycle.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.controller.UserController;

/**
 * Base of the app's fragments: screen tracking and shortcuts. Subclasses register on the event
 * buses themselves.
 */
public abstract class BaseFragment extends Fragment {

    /** Name tracked when the fragment resumes; null tracks nothing. */
    protected abstract String getAnalyticsScreenName();

    @Override
    public void onResume() {
        // Runs on every resume, so returning to the fragment tracks the screen again.
        super.onResume();
        String screenName = getAnalyticsScreenName();
        if (screenName != null) {
            AnalyticsUtils.getInstance().trackView(screenName);
        }
    }

    public BaseApplication getBaseApplication() {
        return BaseApplication.getAppInstance();
    }

    public UserController getUserController() {
        return getBaseApplication().getUserController();
    }

    public LotController getLotController() {
        return getBaseApplication().getLotController();
    }

    public View findViewById(int id) {
        // Null before the fragment has a view and after its view is destroyed.
        return getView() != null ? getView().findViewById(id) : null;
    }

    public void hideKeyboard() {
        View focus = getActivity() != null ? getActivity().getCurrentFocus() : null;
        if (focus != null) {
            inputMethodManager().hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        View focus = getActivity() != null ? getActivity().getCurrentFocus() : null;
        if (focus != null) {
            inputMethodManager().showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private InputMethodManager inputMethodManager() {
        // Only reached after hideKeyboard or showKeyboard has found an activity, so
        // requireActivity does not throw there.
        return (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
