package com.fentazo.auctions.svc.node;

/** The signed-in user with the auction registrations. */
public class UserProfileEntry {

    protected String id;
    protected RegistrationEntry[] registrations;

    public String getId() {
        return id;
    }

    public RegistrationEntry[] getRegistrations() {
        return registrations;
    }
}
