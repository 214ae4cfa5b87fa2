package com.fentazo.auctions.svc.node;

/** An either-or bid group of a registration, with the number of lots in it. */
public class GroupEntry {

    protected String id;
    protected String name;
    protected int lot_count;

    public GroupEntry(String name, String id, int lotCount) {
        this.name = name;
        this.id = id;
        this.lot_count = lotCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLotCount() {
        return lot_count;
    }

    public void setLotCount(int lotCount) {
        lot_count = lotCount;
    }
}
