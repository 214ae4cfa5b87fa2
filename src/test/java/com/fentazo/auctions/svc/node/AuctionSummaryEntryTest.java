package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.util.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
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

    static final String FULL_AUCTION = ("{'id':'101','detail_url':'http://h/api/auctions/101',"
            + "'time_start':'2026-12-17T13:00:00Z','duration':'P2D','effective_end_time':'2026-12-19T13:05:00Z',"
            + "'auction_code':'A101','auction_type':'timed','title':'Fine wines','cover_thumbnail':'http://h/c.png',"
            + "'location_name':'Paris','location_description':'Hall 2','lot_count':12,'sold_lot_count':3,"
            + "'total_sold_value':'4500','truncated_description':'Wines','viewing_information':'By appointment',"
            + "'lot_url':'http://h/api/auctions/101/lots','publication_status':'full','realtime_server_url':'ws://h/rt',"
            + "'currency_code':'EUR','bid_table':{'0':['10'],'100':['25','50']},'timezone':'Europe/Paris',"
            + "'default_buyers_premium':{'0':'0.25','1000':'0.2'},'minimum_buyers_premium':'50',"
            + "'time_start_live_auction':'2026-12-19T18:00:00Z','time_start_proxy_bidding':'2026-12-16T13:00:00Z',"
            + "'contact_notes':'Call us','contact_condition_report_email':'cr@h','percentage_bidding':true,"
            + "'auction_spot_prices':[{'metal':'gold','price':'1900','currency_code':'USD'}],"
            + "'extended_end_time':'2026-12-19T13:05:00Z','extend_by_auction':true}").replace('\'', '"');

    static <T> T fromJson(String json, Class<T> type) {
        return JsonParser.getInstance().fromJson(json.replace('\'', '"'), type);
    }

    static <T extends Parcelable> T roundTrip(T entry, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            entry.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Every field of the class and its superclasses holds a value other than null, 0 or false. */
    static void assertEveryFieldSet(Object entry, String... notParcelled) throws IllegalAccessException {
        for (Class<?> c = entry.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Arrays.asList(notParcelled).contains(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(entry);
                assertTrue(field.getName(), value != null && !value.equals(0) && !value.equals(false));
            }
        }
    }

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
    public void parcelRoundTripKeepsEveryField() throws Exception {
        AuctionSummaryEntry entry = JsonParser.getInstance().fromJson(FULL_AUCTION, AuctionSummaryEntry.class);
        assertEveryFieldSet(entry, "_registrationEntry");

        AuctionSummaryEntry copy = roundTrip(entry, AuctionSummaryEntry.CREATOR);

        assertEquals(JsonParser.getInstance().toJson(entry), JsonParser.getInstance().toJson(copy));
        assertEquals(entry.getEndTime(), copy.getEndTime());
        assertEquals(entry.getPremiumBidValueFromPrice("2000"), copy.getPremiumBidValueFromPrice("2000"));
    }

    @Test
    public void endTimeClosedAndStartedFollowExtendByAuction() {
        AuctionSummaryEntry entry = auction(at(-2 * HOUR), "PT1H");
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

        assertEquals("1000", withPremium("null", "50").getPremiumBidValueFromPrice("1000"));
        assertEquals("1000", withPremium("{}", "50").getPremiumBidValueFromPrice("1000"));
    }

    @Test
    public void bidTableHasOneEntryPerKeyInServerOrder() {
        BidTableEntry[] table = fromJson("{'bid_table':{'0':['10'],'100':['25','50'],'1000':['100']}}",
                AuctionSummaryEntry.class).getBidTable();
        assertEquals(3, table.length);
        assertArrayEquals(new String[]{"0", "100", "1000"},
                Arrays.stream(table).map(BidTableEntry::getKey).toArray());
        assertEquals(Arrays.asList("25", "50"), table[1].getValues());

        assertNull(fromJson("{'id':'7'}", AuctionSummaryEntry.class).getBidTable());
        assertNull(fromJson("{'bid_table':null}", AuctionSummaryEntry.class).getBidTable());
    }
}
