package com.fentazo.auctions.ui.widget;

/**
 * What an EmptyViewLayout shows: message and explanation string ids and an image drawable id.
 */
public class EmptyResultsInfo {
    private final int mMessageTextResId;
    private final int mExplanationTextResId;
    private final int mImageResId;

    public EmptyResultsInfo(int messageTextResId, int explanationTextResId, int imageResId) {
        mMessageTextResId = messageTextResId;
        mExplanationTextResId = explanationTextResId;
        mImageResId = imageResId;
    }

    public int getMessageTextResId() {
        return mMessageTextResId;
    }

    public int getExplanationTextResId() {
        return mExplanationTextResId;
    }

    public int getImageResId() {
        return mImageResId;
    }
}
