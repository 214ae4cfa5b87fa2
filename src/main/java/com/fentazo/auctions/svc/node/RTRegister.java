/*
 * Carries a registration request. api_version, customer_id and client start with preset values,
 * and callers fill the auction, lot and per-auction lot lists through setters. No getters are
 * declared.
 */
package com.fentazo.auctions.svc.node;

import java.util.List;

public class RTRegister {

   private String api_version = "1";
   private String customer_id = "";
   private String client = "N4-exampleTenant-Android-1.0";
   /**
    * The three lists stay null until their setters run, and each setter keeps the caller's list
    * itself.
    */
   private List<String> auction_ids;
   private List<String> auction_lot_ids;
   private List<RTRegisterAuctionLotsMap> listen_auction_lots_map;

   public void setAuctionIds(List<String> ids) {

      this.auction_ids = ids;
   }

   public void setCustomerId(String customerId) {
      this.customer_id = customerId;
   }

   public void setAuctionLotIds(List<String> ids) {
      this.auction_lot_ids =  ids;
   }

   public void setListenAuctionLotsMap(List<RTRegisterAuctionLotsMap> mapList) {

      this.listen_auction_lots_map = mapList;
   }
}
