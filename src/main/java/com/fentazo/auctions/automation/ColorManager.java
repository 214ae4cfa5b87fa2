/*
 * Resolves the four tenant colours once, at construction, from the response's colour strings into
 * ARGB ints. Each colour starts at a built-in default. A null response, a null colours block, a
 * null string, or a string that Color.parseColor rejects leaves that default in place.
 */
package com.fentazo.auctions.automation;

import android.content.Context;
import android.graphics.Color;

/**
 * Tenant colours from the branding response; a missing or malformed colour keeps its default.
 */
public class ColorManager extends Manager {

    private int mThemeColor = 0xFF1E5AA8;
    private int mBtnTextColor = Color.WHITE;
    private int mJoinAuctionColor = 0xFFC62828;
    private int mWatchStarColor = 0xFFFFA000;

    public ColorManager(Context context, BrandingResponse brandingResponse) {
        super(context, brandingResponse);
        BrandingResponse.Colors colors = brandingResponse != null ? brandingResponse.getColors() : null;
        if (colors != null) {
            mThemeColor = parse(colors.getThemeColor(), mThemeColor);
            mBtnTextColor = parse(colors.getBtnTextColor(), mBtnTextColor);
            mJoinAuctionColor = parse(colors.getJoinAuctionColor(), mJoinAuctionColor);
            mWatchStarColor = parse(colors.getWatchStarColor(), mWatchStarColor);
        }
    }

    /**
     * Example: "#FF0000" parses to opaque red. "red" also parses, since parseColor accepts some
     * colour names, while "#GGG" throws and returns the fallback.
     */
    private static int parse(String color, int fallback) {
        try {
            return color != null ? Color.parseColor(color) : fallback;
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    public int getThemeColor() {
        return mThemeColor;
    }

    public int getBtnTextColor() {
        return mBtnTextColor;
    }

    public int getJoinAuctionColor() {
        return mJoinAuctionColor;
    }

    public int getWatchStarColor() {
        return mWatchStarColor;
    }
}
