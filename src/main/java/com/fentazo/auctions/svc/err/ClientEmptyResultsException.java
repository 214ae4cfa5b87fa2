package com.fentazo.auctions.svc.err;

/** A query answered with no results. */
public class ClientEmptyResultsException extends Exception {

    public ClientEmptyResultsException() {
        super("No results");
    }
}
