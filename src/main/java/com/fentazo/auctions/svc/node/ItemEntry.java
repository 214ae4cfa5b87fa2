package com.fentazo.auctions.svc.node;

import android.os.Parcel;

/**
 * Base of server items: the id and the URL that loads the full item. Subclasses parcel these
 * first.
 */
public class ItemEntry {

    protected String id;
    protected String detail_url;

    protected ItemEntry() {
    }

    protected ItemEntry(Parcel in) {
        id = in.readString();
        detail_url = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(detail_url);
    }

    public String getId() {
        return id;
    }

    public String getDetailUrl() {
        return detail_url;
    }
}
