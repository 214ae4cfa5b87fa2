package com.fentazo.auctions.svc.node;

/** Outgoing registration: {"type":"register","message":RTRegister}; message is left out when unset. */
public class RTRegisterMessage {

    private final String type = "register";
    private RTRegister message;

    public void setMessage(RTRegister message) {
        this.message = message;
    }
}
