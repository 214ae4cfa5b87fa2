/*
 * Checks that an AuctionLotDetailEntry survives a Parcel round trip together with its nested
 * AuctionSummaryEntry. The lot and auction are parsed from JSON in which every field has a
 * non-default value, and assertEveryFieldSet proves this by reflection. A field the parcel code
 * drops or swaps then shows up when the serialised JSON of the original and the copy are compared.
 * Values derived from the auction are compared too.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.util.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuctionLotDetailEntryTest {

    /**
     * Sets every auction field to a value that is not null, zero or false, so the field check on
     * the parsed auction passes; fromJson turns the single quotes into double ones.
     */
    private static final String FULL_AUCTION = "{'id':'101','detail_url':'http://h/api/auctions/101',"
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
            + "'extended_end_time':'2026-12-19T13:05:00Z','extend_by_auction':true}";

    /**
     * Writes the entry, rewinds to position 0 so the creator reads from the start and not past the
     * written data, and recycles the parcel even when reading throws.
     */
    private static <T extends Parcelable> T roundTrip(T entry, Parcelable.Creator<T> creator) {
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
    private static void assertEveryFieldSet(Object entry, String... notParcelled) throws IllegalAccessException {
        // Walks up the class chain until Object, so inherited fields are checked as well.
        for (Class<?> c = entry.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields and the names passed in are skipped.
                if (Modifier.isStatic(field.getModifiers()) || Arrays.asList(notParcelled).contains(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(entry);
                // The field name is the failure message, naming the field left unset.
                assertTrue(field.getName(), value != null && !value.equals(0) && !value.equals(false));
            }
        }
    }

    @Test
    public void parcelRoundTripKeepsEveryFieldOfTheLotAndItsAuction() throws Exception {
        AuctionLotDetailEntry entry = AuctionSummaryEntryTest.fromJson("{'id':'1001',"
                + "'detail_url':'http://h/api/lots/1001','auction':" + FULL_AUCTION + ","
                + "'lot_number':'12A','title':'Chateau Margaux 1990','artist_name':'Margaux',"
                + "'production_date':'1990','description':'Twelve bottles','truncated_description':'Twelve',"
                + "'condition':'Good','designation':'Premier cru','watch_url':'http://h/api/lots/1001/watch',"
                + "'youtube_videos':[{'id':'v1','title':'Cellar','url':'http://v/1'}],"
                + "'thumbnail_url':'http://h/t.png','images':[{'thumbnail_url':'http://h/t1.png','url':'http://h/1.png'}],"
                + "'estimate_low':'800','estimate_high':'1200','starting_price':'500','status':'active',"
                + "'sold_price':'900','winning_bid_id':'b9','time_end':'2026-12-19T13:00:00Z',"
                + "'extended_end_time':'2026-12-19T13:03:00Z','timed_auction_bid':{'id':'b9','amount':'900',"
                + "'percentage_amount':'90','customer_id':'501','bid_count':4,'created':'2026-12-18T10:00:00Z'},"
                + "'live_bid_timed_count':2,'is_watched':true,'highlight':true,'bid_entry':{'id':'b9','lot_id':'1001',"
                + "'auction_id':'101','amount':'900','max_bid':'1000','percentage_max_bid':'100','group_id':'g1',"
                + "'status':'winning','created':'2026-12-18T10:00:00Z'},'bid_value':'900',"
                + "'360_images':[{'url':'http://h/360/1','frame_count':36}],'printer':'Atelier','medium':'Glass',"
                + "'signature':'Signed','provenance':'Private cellar','exhibited':'Bordeaux 2001','literature':'Parker',"
                + "'lot_location':'Paris','tasting_notes':'Cassis','changelog':'Estimate raised','nda':'none',"
                + "'categories':[{'id':'c1','name':'Red wine','lot_count':8}]}", AuctionLotDetailEntry.class);
        // Both objects are checked before the round trip, so a field lost by the parcel code
        // becomes a JSON difference and not null on both sides.
        assertEveryFieldSet(entry);
        AuctionSummaryEntry auction = entry.getAuction();
        // _registrationEntry is excluded from the check.
        assertEveryFieldSet(auction, "_registrationEntry");

        AuctionLotDetailEntry copy = roundTrip(entry, AuctionLotDetailEntry.CREATOR);

        // Comparing the serialised JSON covers every serialised field of the lot and its auction
        // in one assertion.
        assertEquals(JsonParser.getInstance().toJson(entry), JsonParser.getInstance().toJson(copy));
        // The end time is derived from the extended end time and extend_by_auction, so this also
        // checks that those came through.
        assertEquals(auction.getEndTime(), copy.getAuction().getEndTime());
        // With the table {0: 0.25, 1000: 0.2}, 2000 falls in the 1000 tier: 20 % is 400, so both
        // should give 2400.0, the price plus the premium.
        assertEquals(auction.getPremiumBidValueFromPrice("2000"), copy.getAuction().getPremiumBidValueFromPrice("2000"));
    }
}
