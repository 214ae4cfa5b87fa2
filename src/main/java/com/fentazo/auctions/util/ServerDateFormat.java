package com.fentazo.auctions.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Parses server dates such as "2026-12-17T13:00:00Z" or "2026-12-17T14:00:00+01:00". */
public class ServerDateFormat {

    public static final String PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private final SimpleDateFormat mFormat = new SimpleDateFormat(PATTERN, Locale.US);

    public ServerDateFormat() {
        mFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /** Null for null text; text that is not a server date throws IllegalArgumentException. */
    public Date parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return mFormat.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a server date: " + text, e);
        }
    }
}
