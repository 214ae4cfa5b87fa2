package com.fentazo.auctions.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** ISO-8601 durations in weeks, days, hours, minutes and seconds, e.g. "P7D", "P1DT2H30M". */
public final class DurationUtils {

    private static final Pattern ISO_DURATION =
            Pattern.compile("P(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+(?:\\.\\d+)?)S)?)?");

    private DurationUtils() {
    }

    /** Throws IllegalArgumentException for text that is not such a duration. */
    public static long getDurationInMillis(String duration) {
        Matcher m = ISO_DURATION.matcher(duration);
        if (!m.matches() || duration.equals("P") || duration.endsWith("T")) {
            throw new IllegalArgumentException("Not an ISO-8601 duration: " + duration);
        }
        long days = number(m.group(1)) * 7 + number(m.group(2));
        long minutes = ((days * 24) + number(m.group(3))) * 60 + number(m.group(4));
        double seconds = m.group(5) == null ? 0 : Double.parseDouble(m.group(5));
        return minutes * 60000 + Math.round(seconds * 1000);
    }

    private static long number(String group) {
        return group == null ? 0 : Long.parseLong(group);
    }
}
