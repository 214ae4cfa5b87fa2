// Stand-in for the auction platform's server: starts its HTTP API, realtime websocket and timers on 127.0.0.1.
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Usage: StubBackend [httpPort (8642; 0 = free)] [websocketPort (0 = free)] [dataDir (stubs/data)].
 * Tests: StubBackend.start(0, 0, dataDir or null), getBaseUrl(), getRealtimeUrl(), stop().
 */
public class StubBackend {

    private static final long HEARTBEAT_MILLIS = 5000;

    final Store store = new Store();
    HttpServer http;
    Realtime realtime;
    final ScheduledExecutorService timer = Executors.newScheduledThreadPool(1, r -> {
        Thread t = new Thread(r, "stub-backend-timer");
        t.setDaemon(true);
        return t;
    });

    public static void main(String[] args) throws Exception {
        StubBackend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642,
                args.length > 1 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? Paths.get(args[2]) : null);
        System.out.println(b.getBaseUrl());
        System.out.println("realtime " + b.getRealtimeUrl());
    }

    /** Files missing from dataDir are read from the default data dir (stubs/data). */
    public static StubBackend start(int port, int websocketPort, Path dataDir) throws Exception {
        Path defaults = Paths.get(System.getProperty("stubs.dir", "stubs"), "data");
        StubBackend b = new StubBackend();
        b.store.load(dataDir != null ? dataDir : defaults, defaults);
        b.realtime = new Realtime(websocketPort, b.store);
        b.realtime.start();
        b.realtime.started.await(10, TimeUnit.SECONDS);
        if (b.realtime.getPort() == 0) throw new IOException("websocket server did not start");
        b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.http.createContext("/api", b::handle);
        b.http.createContext("/terms-and-conditions-root", b::page);
        b.http.createContext("/saved-searches", b::page);
        b.http.setExecutor(Executors.newFixedThreadPool(4));
        b.http.start();
        b.store.base = "http://127.0.0.1:" + b.http.getAddress().getPort() + "/api";
        b.store.realtimeUrl = "ws://127.0.0.1:" + b.realtime.getPort() + "/rt";
        b.store.realtime = b.realtime;
        b.timer.scheduleWithFixedDelay(() -> {
            try {
                b.store.tick();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 0, 200, TimeUnit.MILLISECONDS);
        b.timer.scheduleAtFixedRate(b.realtime::heartbeat, HEARTBEAT_MILLIS, HEARTBEAT_MILLIS, TimeUnit.MILLISECONDS);
        return b;
    }

    public String getBaseUrl() {
        return store.base;
    }

    public String getRealtimeUrl() {
        return store.realtimeUrl;
    }

    public void stop() throws InterruptedException {
        timer.shutdownNow();
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
        realtime.stop(1000);
    }

    // ---- HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            String[] s = ex.getRequestURI().getRawPath().substring("/api/".length()).split("/");
            String route = ex.getRequestMethod() + " " + s[0]
                    + (s.length > 1 ? s[0].matches("auctions|lots|images") ? "/*" : "/" + s[1] : "")
                    + (s.length > 2 ? "/" + String.join("/", Arrays.copyOfRange(s, 2, s.length)) : "");
            if (route.equals("GET images/*") && s[1].matches("[0-9a-fA-F]{6}-\\d{1,3}\\.png")) {
                int size = Integer.parseInt(s[1].substring(7, s[1].length() - 4));
                send(ex, 200, "image/png", png(s[1].substring(0, 6), size, size));
                return;
            }
            if (route.equals("GET branding/logo.png") || route.equals("GET branding/splash_logo.png")) {
                boolean splash = s[1].startsWith("splash");
                String color = Store.str(store.branding, splash ? "splash_logo_color" : "logo_color");
                send(ex, 200, "image/png", png(color.replace("#", ""), splash ? 192 : 240, splash ? 192 : 64));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            JsonObject in = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            String json;
            synchronized (store) {
                store.tick();
                json = Store.GSON.toJson(route(ex, route, s, in));
            }
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Store.ApiError e) {
            sendError(ex, e.status, e.code, e.getMessage());
        } catch (RuntimeException e) {
            sendError(ex, 400, "bad_request", String.valueOf(e.getMessage()));
        }
    }

    JsonElement route(HttpExchange ex, String route, String[] s, JsonObject in) throws Store.ApiError {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Store.User user = auth != null && auth.startsWith("Bearer ") ? store.tokens.get(auth.substring(7)) : null;
        String url = store.base.replaceAll("/api$", "") + ex.getRequestURI().getRawPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        switch (route) {
            case "GET branding":
                return store.brandingJson();
            case "GET categories":
                return wrap(store.categoriesJson());
            case "GET payment-processor":
                return store.branding.get("payment_processor");
            case "POST auth/login":
                return store.login(Store.str(in, "username"), Store.str(in, "password"));
            case "GET users/me":
                return store.profile(signedIn(user));
            case "POST users/me/saved-searches":
                return wrap(store.saveSearch(signedIn(user), in));
            case "GET auctions/*":
                return wrap(store.auctionJson(Store.found(store.auctions, s[1])));
            case "GET auctions/*/lots":
                return store.lotQuery(Store.found(store.auctions, s[1]), params(rawQuery), user, url, rawQuery);
            case "POST auctions/*/registrations":
                return wrap(store.register(signedIn(user), Store.found(store.auctions, s[1])));
            case "PUT auctions/*/registrations/me":
                return wrap(store.setMaxSpendable(signedIn(user), Store.found(store.auctions, s[1]), in.get("max_spendable")));
            case "GET lots":
                return store.lotQuery(null, params(rawQuery), user, url, rawQuery);
            case "GET lots/*":
                return wrap(store.lotJson(Store.found(store.lots, s[1]), user, true));
            case "POST lots/*/bids":
                return store.bid(signedIn(user), Store.found(store.lots, s[1]), Store.str(in, "amount"), true);
            case "POST lots/*/watch":
            case "DELETE lots/*/watch": {
                Store.Lot l = Store.found(store.lots, s[1]);
                if (route.startsWith("POST")) l.watchers.add(signedIn(user).id);
                else l.watchers.remove(signedIn(user).id);
                return wrap(store.lotJson(l, user, false));
            }
            default:
                throw new Store.ApiError(404, "not_found", "No route " + route);
        }
    }

    /** The tenant's web pages that WebViewActivity opens under the client base URL. */
    void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), html;
        synchronized (store) {
            html = path.equals("/terms-and-conditions-root") ? store.termsPage()
                    : path.equals("/saved-searches") ? store.savedSearchesPage() : null;
        }
        if (html == null) sendError(ex, 404, "not_found", "No page " + path);
        else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static Store.User signedIn(Store.User user) throws Store.ApiError {
        if (user == null) throw Store.unauthorized();
        return user;
    }

    static JsonObject wrap(JsonElement response) {
        return Store.obj("response", response);
    }

    static Map<String, String> params(String rawQuery) {
        Map<String, String> p = new HashMap<>();
        if (rawQuery == null) return p;
        for (String kv : rawQuery.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    static byte[] png(String hex, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(hex, 16);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void sendError(HttpExchange ex, int status, String code, String message) throws IOException {
        byte[] body = Store.obj("error", Store.obj("code", code, "message", message)).toString().getBytes(StandardCharsets.UTF_8);
        send(ex, status, "application/json; charset=utf-8", body);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
