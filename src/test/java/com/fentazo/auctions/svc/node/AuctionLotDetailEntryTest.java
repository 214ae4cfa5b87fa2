package com.fentazo.auctions.svc.node;

import com.fentazo.auctions.util.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AuctionLotDetailEntryTest {

    @Test
    public void parcelRoundTripKeepsEveryFieldOfTheLotAndItsSummary() throws Exception {
        AuctionLotDetailEntry entry = AuctionSummaryEntryTest.fromJson("{'id':'1001',"
                + "'detail_url':'http://h/api/lots/1001','auction':" + AuctionSummaryEntryTest.FULL_AUCTION + ","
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
        AuctionSummaryEntryTest.assertEveryFieldSet(entry);

        AuctionLotDetailEntry copy = AuctionSummaryEntryTest.roundTrip(entry, AuctionLotDetailEntry.CREATOR);

        assertEquals(JsonParser.getInstance().toJson(entry), JsonParser.getInstance().toJson(copy));
    }
}
