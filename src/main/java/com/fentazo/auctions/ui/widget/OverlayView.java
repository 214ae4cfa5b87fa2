package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Status label drawn over a lot thumbnail (sold, unsold, closed, winning).
 */
public class OverlayView extends TextView {

    public OverlayView(Context context) {
        super(context);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given status text on the given background color.
     */
    public void setState(int textResId, int colorResId) {
        setText(textResId);
        setBackgroundColor(getResources().getColor(colorResId));
        setVisibility(VISIBLE);
    }

    /**
     * Removes any status, so getText() is empty.
     */
    public void clearState() {
        setText("");
        setVisibility(GONE);
    }
}
