/*
 * Checks values AuctionSummaryEntry derives from parsed JSON. These are the end time and the
 * started and closed states, which depend on extend_by_auction; the buyer's premium added to a
 * price from a threshold table with a minimum; and the bid table in server order. Times are built
 * relative to now, so the tests hold on any day.
 */
package com.fentazo.auctions.svc.node;

import com.fentazo.auctions.util.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuctionSummaryEntryTest {
    private static final long HOUR = 3600000L;

    /**
     * Accepts JSON written with single quotes by turning every single quote into a double one,
     * apostrophes in text included; AuctionLotDetailEntryTest uses it too.
     */
    static <T> T fromJson(String json, Class<T> type) {
        return JsonParser.getInstance().fromJson(json.replace('\'', '"'), type);
    }

    /**
     * Formats now plus the offset in UTC, to whole seconds, with a zone suffix.
     */
    private static String at(long millisFromNow) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + millisFromNow));
    }

    private static AuctionSummaryEntry auction(String start, String duration) {
        return fromJson("{'id':'7','time_start':'" + start + "','duration':'" + duration + "'}",
                AuctionSummaryEntry.class);
    }

    private static AuctionSummaryEntry withPremium(String premium, String minimum) {
        return fromJson("{'id':'7','default_buyers_premium':" + premium + ",'minimum_buyers_premium':'" + minimum + "'}",
                AuctionSummaryEntry.class);
    }

    @Test
    public void endTimeClosedAndStartedFollowExtendByAuction() {
        AuctionSummaryEntry entry = auction(at(-2 * HOUR), "PT1H");
        // Built from the parsed start and not from now, so the milliseconds at() drops cannot make
        // the dates differ.
        Date plainEnd = new Date(entry.getStartTime().getTime() + HOUR);

        // Without extend-by-auction an extended end time is ignored: start plus duration, passed.
        entry.setExtendedEndTime(at(HOUR));
        assertEquals(plainEnd, entry.getEndTime());
        assertTrue(entry.isStarted());
        assertTrue(entry.isAuctionClosed());

        // With it, the extended end time counts and keeps the auction open.
        entry.setExtendByAuction(true);
        assertEquals(entry.getExtendedEndTime(), entry.getEndTime());
        assertTrue(entry.getEndTime().after(new Date()));
        assertFalse(entry.isAuctionClosed());

        // With it but no extended end time yet, start plus duration again.
        entry.setExtendedEndTime(null);
        assertEquals(plainEnd, entry.getEndTime());
        assertTrue(entry.isAuctionClosed());

        // Starts an hour from now: not yet started, and not closed.
        AuctionSummaryEntry upcoming = auction(at(HOUR), "PT1H");
        assertFalse(upcoming.isStarted());
        assertFalse(upcoming.isAuctionClosed());
    }

    @Test
    public void premiumUsesTheHighestThresholdBelowThePriceAndTheMinimum() {
        AuctionSummaryEntry entry = withPremium("{'0':'0.25','500':'0.2','1000':'0.15'}", "50");
        // No threshold lies strictly below the price.
        assertEquals("0", entry.getPremiumBidValueFromPrice("0"));
        // 25% of 100 is less than the minimum 50.
        assertEquals("150.0", entry.getPremiumBidValueFromPrice("100"));
        // 1000 is not below the threshold 1000, so the 500 tier applies.
        assertEquals("1200.0", entry.getPremiumBidValueFromPrice("1000"));
        // Thresholds compare as numbers: 1000 is the highest below 2000, though "500" sorts after it.
        assertEquals("2300.0", entry.getPremiumBidValueFromPrice("2000"));

        // A null or empty premium table returns the price unchanged and unformatted, with no
        // minimum added.
        assertEquals("1000", withPremium("null", "50").getPremiumBidValueFromPrice("1000"));
        assertEquals("1000", withPremium("{}", "50").getPremiumBidValueFromPrice("1000"));
    }

    @Test
    public void bidTableHasOneEntryPerKeyInServerOrder() {
        // Keys arrive as a JSON object; each becomes one entry, kept in the order given.
        BidTableEntry[] table = fromJson("{'bid_table':{'0':['10'],'100':['25','50'],'1000':['100']}}",
                AuctionSummaryEntry.class).getBidTable();
        assertEquals(3, table.length);
        assertArrayEquals(new String[]{"0", "100", "1000"},
                Arrays.stream(table).map(BidTableEntry::getKey).toArray());
        assertEquals(Arrays.asList("25", "50"), table[1].getValues());

        // An absent or null bid_table yields null, not an empty array.
        assertNull(fromJson("{'id':'7'}", AuctionSummaryEntry.class).getBidTable());
        assertNull(fromJson("{'bid_table':null}", AuctionSummaryEntry.class).getBidTable());
    }
}
