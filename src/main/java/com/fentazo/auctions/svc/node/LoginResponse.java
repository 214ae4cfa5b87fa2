package com.fentazo.auctions.svc.node;

/** Answer of POST auth/login. */
public class LoginResponse {
    public String token;
    public UserProfileEntry user;
}
