/*
 * Wraps a push message's event type and the id of the affected lot so it can travel in an Intent
 * as a Parcelable. The public constructor builds it from the incoming push, and CREATOR rebuilds
 * it on the receiving side.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A push message, sent as an ordered broadcast whose action is this class's name, with the
 * notification under ARG_NOTIFICATION.
 */
public class PushNotification implements Parcelable {

    public static final String ARG_NOTIFICATION = "notification";
    /**
     * The event_type value of an outbid message. getEventType returns the raw string, so compare
     * it with equals.
     */
    public static final String MSG_OUTBID_NOTIFICATION = "outbid";

    protected String event_type;
    protected String affected_row_id;

    public PushNotification(String eventType, String affectedRowId) {
        event_type = eventType;
        affected_row_id = affectedRowId;
    }

    /**
     * Reads event_type and then affected_row_id, the order in which writeToParcel writes them.
     */
    protected PushNotification(Parcel in) {
        event_type = in.readString();
        affected_row_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(event_type);
        dest.writeString(affected_row_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PushNotification> CREATOR = new Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel in) {
            return new PushNotification(in);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };

    public String getEventType() {
        return event_type;
    }

    /** The id of the lot the message is about. */
    public String getAffectedRowId() {
        return affected_row_id;
    }
}
