package com.fentazo.auctions.util;

import android.content.Context;

public class ResourceUtils {

    /**
     * The string resource named key, or null when there is none.
     */
    public static String getTranslatedString(Context context, String key) {
        if (key == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }
}
