/*
 * Pairs one auction id with the lot ids for that auction; RTRegister holds a list of these in
 * listen_auction_lots_map.
 */
package com.fentazo.auctions.svc.node;

import java.util.List;

public class RTRegisterAuctionLotsMap{

   private String auction_id;
   private List<String> lot_ids;

   public String getAuctionId() {
      return auction_id;
   }

   public void setAuctionId(String id) {
      this.auction_id = id;
   }

   public List<String> getLotIds() {
      return lot_ids;
   }

   public void setLotIds(List<String> ids) {
      this.lot_ids = ids;
   }
}
