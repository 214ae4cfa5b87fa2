/*
 * Performs every auctions API request synchronously over HttpURLConnection. Each public method
 * picks an HTTP method, a URL from AuctionsApiURLs, an optional body, and whether to send the
 * bearer token. call then opens the connection, reads the whole answer as UTF-8 and parses it with
 * JsonParser into the requested class. open sends the JSON body and turns any status of 400 or
 * more into an ApiException, so callers get either a parsed result or an IOException. Answers
 * wrapped under a response key are unwrapped through small private holder classes.
 */
package com.fentazo.auctions.svc.api.auctions;

import com.fentazo.auctions.automation.BrandingResponse;
import com.fentazo.auctions.svc.node.AuctionDetailResponse;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.svc.node.LoginResponse;
import com.fentazo.auctions.svc.node.LotDetailResponse;
import com.fentazo.auctions.svc.node.LotQueryResponse;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.svc.node.UserProfileEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Blocking calls to the auctions API (JSON over HTTP); run them from jobs. Error answers throw
 * ApiException.
 */
public class AuctionsApiServiceAdapter {

    /**
     * Used as both the connect and the read timeout, so each phase can block about 15 seconds
     * before it fails with an IOException.
     */
    private static final int TIMEOUT_MS = 15000;

    public BrandingResponse getBranding() throws IOException {
        return call("GET", AuctionsApiURLs.getBrandingUrl(), null, true, BrandingResponse.class);
    }

    public PaymentProcessorResponse getPaymentProcessor() throws IOException {
        return call("GET", AuctionsApiURLs.getPaymentProcessorUrl(), null, true, PaymentProcessorResponse.class);
    }

    public LoginResponse login(String username, String password) throws IOException {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("username", username);
        body.put("password", password);
        // Login goes out without the token, since auth is false.
        return call("POST", AuctionsApiURLs.getLoginUrl(), body, false, LoginResponse.class);
    }

    public UserProfileEntry getUserProfile() throws IOException {
        return call("GET", AuctionsApiURLs.getUserProfileUrl(), null, true, UserProfileEntry.class);
    }

    public List<CategorySummaryEntry> getCategories() throws IOException {
        // Fetched without the token, and the list is taken from the holder's response field.
        return call("GET", AuctionsApiURLs.getCategoriesUrl(), null, false, CategoriesResponse.class).response;
    }

    public AuctionDetailResponse getAuction(String auctionId) throws IOException {
        // Builds the URL from the id and reuses getAuctionDetails, so both share one request path.
        return getAuctionDetails(AuctionsApiURLs.getAuctionUrl(auctionId));
    }

    public AuctionDetailResponse getAuctionDetails(String detailsUrl) throws IOException {
        return call("GET", detailsUrl, null, true, AuctionDetailResponse.class);
    }

    /**
     * useSession sends the user's token, so the answer carries the user's bids and watches.
     */
    public LotQueryResponse getLots(String url, boolean useSession) throws IOException {
        return call("GET", url, null, useSession, LotQueryResponse.class);
    }

    public LotDetailResponse getLotDetails(String detailUrl) throws IOException {
        return call("GET", detailUrl, null, true, LotDetailResponse.class);
    }

    public BidResponse submitBid(String lotId, String amount) throws IOException {
        // Example: lotId 42 posts the one-key map with amount to the base URL plus /lots/42/bids;
        // the amount stays the string that was given.
        return call("POST", AuctionsApiURLs.getLotUrl(lotId) + "/bids",
                Collections.singletonMap("amount", amount), true, BidResponse.class);
    }

    /**
     * Watches (POST) or unwatches (DELETE) a lot; returns the lot as the server now has it.
     */
    public AuctionLotSummaryEntry watchLot(String watchUrl, boolean watch) throws IOException {
        return call(watch ? "POST" : "DELETE", watchUrl, null, true, LotResponse.class).response;
    }

    public void registerToAuction(String auctionId) throws IOException {
        // Passes an empty map instead of null so that open still writes a JSON body and sets
        // Content-Type; the answer is parsed as Object and discarded.
        call("POST", AuctionsApiURLs.getRegistrationsUrl(auctionId), Collections.emptyMap(), true, Object.class);
    }

    public void updateMaxSpendable(String auctionId, String amount) throws IOException {
        call("PUT", AuctionsApiURLs.getRegistrationsUrl(auctionId) + "/me",
                Collections.singletonMap("max_spendable", amount), true, Object.class);
    }

    public void saveSearch(SavedSearchEntry entry) throws IOException {
        // The entry object itself is serialized as the request body.
        call("POST", AuctionsApiURLs.getSavedSearchesUrl(), entry, true, Object.class);
    }

    /**
     * Stores the body of url in file (e.g. a logo image).
     */
    public void downloadFile(String url, File file) throws IOException {
        // Sent without a token. An error status throws from open before the FileOutputStream is
        // created, so no file is touched in that case.
        HttpURLConnection connection = open("GET", url, null, false);
        // Both streams are closed before the finally block disconnects.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        } finally {
            connection.disconnect();
        }
    }

    private <T> T call(String method, String url, Object body, boolean auth, Class<T> type) throws IOException {
        // open has already rejected error statuses, so the stream read here is a success body.
        HttpURLConnection connection = open(method, url, body, auth);
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.getInstance().fromJson(read(in), type);
        } finally {
            // Runs on success and on failure alike, releasing the connection once the stream has
            // been closed.
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String method, String url, Object body, boolean auth) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("Accept", "application/json");
        // The token is read anew for every request; if auth is asked for but no token is stored,
        // the request goes out without the header instead of failing.
        String token = AuthController.getInstance().getToken();
        if (auth && token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            // HttpURLConnection needs doOutput set before getOutputStream is called.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // Serializes the body to JSON and writes UTF-8 bytes, which match the charset
                // declared above.
                out.write(JsonParser.getInstance().toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        }
        // Sends the request if it has not gone yet, and blocks until the status line arrives.
        int status = connection.getResponseCode();
        if (status >= 400) {
            ErrorResponse error = null;
            InputStream in = connection.getErrorStream();
            try {
                // getErrorStream can be null when there is no error body. A RuntimeException while
                // parsing is swallowed and leaves error null, but an IOException from read still
                // escapes without an ApiException.
                error = in != null ? JsonParser.getInstance().fromJson(read(in), ErrorResponse.class) : null;
            } catch (RuntimeException e) {
                // not a JSON error body
            } finally {
                // Disconnects here because on this path the connection is never handed back to
                // call.
                connection.disconnect();
            }
            String message = error != null && error.error != null ? error.error.message : null;
            // Example: a 404 whose body has no error.message yields ApiException(404, "HTTP 404").
            throw new ApiException(status, message != null ? message : "HTTP " + status);
        }
        return connection;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // Collects all the bytes first and decodes them once, so a multi-byte UTF-8 character
        // split across two reads still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Loops until read returns -1 at the end of the stream, writing exactly the n bytes read
        // on each pass.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }

    /** Answer of GET /payment-processor. */
    public static class PaymentProcessorResponse {
        /**
         * Field names mirror the JSON keys, and the getters expose them in camel case.
         */
        private String stripe_token;
        private String nmi_token;

        public String getStripeToken() {
            return stripe_token;
        }

        public String getNmiToken() {
            return nmi_token;
        }
    }

    /** Answer of POST /lots/{id}/bids. */
    public static class BidResponse {
        private BidEntry bid;
        private TimedAuctionBidEntry timed_auction_bid;

        public BidEntry getBid() {
            return bid;
        }

        public TimedAuctionBidEntry getTimedAuctionBid() {
            return timed_auction_bid;
        }
    }

    /**
     * Holders for answers whose payload sits under a response key; the public methods return just
     * that field.
     */
    private static class LotResponse {
        AuctionLotSummaryEntry response;
    }

    private static class CategoriesResponse {
        List<CategorySummaryEntry> response;
    }

    /**
     * Matches error bodies with a nested error.message; any other shape leaves the fields null,
     * and the HTTP status message is used instead.
     */
    private static class ErrorResponse {
        ErrorBody error;
    }

    private static class ErrorBody {
        String message;
    }
}
