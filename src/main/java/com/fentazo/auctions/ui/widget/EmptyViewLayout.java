/*
 * Inflates its image, two texts and button from a layout into itself and fills them from an
 * EmptyResultsInfo. The nested Helper maps each named state to its string and drawable ids and an
 * optional button label, where 0 means no button. Each Helper display also makes the layout
 * visible, and hide makes it GONE. Button taps are passed to the layout's own click handling, so
 * whoever owns the layout sets one listener on it.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;

/**
 * Empty or error state of a list: image, message, explanation and an action button. The button
 * forwards its click to this layout, so the layout's own click listener handles both.
 */
public class EmptyViewLayout extends LinearLayout {
    /**
     * These four are found in the inflated children by id once, in the constructor.
     */
    private final ImageView mImage;
    private final TextView mMessage;
    private final TextView mExplanation;
    private final Button mButton;

    public EmptyViewLayout(Context context) {
        this(context, null);
    }

    public EmptyViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // attachToRoot true adds the inflated views as children of this layout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_empty_layout, this, true);
        mImage = findViewById(R.id.emptyImage);
        mMessage = findViewById(R.id.emptyMessage);
        mExplanation = findViewById(R.id.emptyExplanation);
        mButton = findViewById(R.id.emptyButton);
        // performClick runs the layout's OnClickListener, so one listener on the layout covers
        // button taps too, for example a retry.
        mButton.setOnClickListener(v -> performClick());
    }

    /**
     * Shows the layout with the info's image and texts.
     */
    public void setInfo(EmptyResultsInfo info) {
        // setImageResource, setText and the visibility change all happen here, so every Helper
        // state also shows the layout.
        mImage.setImageResource(info.getImageResId());
        mMessage.setText(info.getMessageTextResId());
        mExplanation.setText(info.getExplanationTextResId());
        setVisibility(VISIBLE);
    }

    public void setButtonText(int resId) {
        mButton.setText(resId);
    }

    public void setButtonVisible(boolean visible) {
        mButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The standard empty and error states.
     */
    public static class Helper {

        /**
         * buttonText 0 means the state has no button.
         */
        private static void display(EmptyViewLayout layout, int message, int explanation, int image,
                                    int buttonText) {
            layout.setInfo(new EmptyResultsInfo(message, explanation, image));
            // The label is set only for a real id, because TextView.setText(0) throws a
            // resource-not-found error.
            if (buttonText != 0) {
                layout.setButtonText(buttonText);
            }
            // Zero hides the button. For example, displayZeroLotItems passes 0 and gets no button,
            // while displayUnknownError passes btn_retry and shows a button with that label.
            layout.setButtonVisible(buttonText != 0);
        }

        public static void displayEmptySearchResults(EmptyViewLayout layout) {
            display(layout, R.string.empty_zero_search_results, R.string.empty_zero_search_results_more,
                    R.drawable.ico_nodata_search, 0);
        }

        public static void displayZeroLotItems(EmptyViewLayout layout) {
            display(layout, R.string.empty_zero_lots, R.string.empty_zero_lots_more,
                    R.drawable.ico_nodata_search, 0);
        }

        public static void displayZeroWonLotItems(EmptyViewLayout layout) {
            // Won and lost share the same bids image and the same watched-lots button label.
            display(layout, R.string.empty_zero_won_lots, R.string.empty_zero_won_lots_more,
                    R.drawable.ico_nodata_bids, R.string.empty_zero_watched_lots_button);
        }

        public static void displayZeroLostLotItems(EmptyViewLayout layout) {
            display(layout, R.string.empty_zero_lost_lots, R.string.empty_zero_lost_lots_more,
                    R.drawable.ico_nodata_bids, R.string.empty_zero_watched_lots_button);
        }

        public static void displayNoPlacedBids(EmptyViewLayout layout) {
            display(layout, R.string.empty_no_placed_bids, R.string.empty_no_placed_bids_more,
                    R.drawable.ico_nodata_bids, R.string.empty_no_placed_bids_button);
        }

        public static void displayNoPastBids(EmptyViewLayout layout) {
            display(layout, R.string.empty_no_past_bids, R.string.empty_no_past_bids_more,
                    R.drawable.ico_nodata_bids, 0);
        }

        public static void displayUnknownError(EmptyViewLayout layout) {
            display(layout, R.string.empty_unknown_error, R.string.empty_unknown_error_more,
                    R.drawable.ico_nodata_gears, R.string.btn_retry);
        }

        /**
         * Only hides the layout. The texts stay as they were until the next setInfo overwrites
         * them.
         */
        public static void hide(EmptyViewLayout layout) {
            layout.setVisibility(GONE);
        }
    }
}
