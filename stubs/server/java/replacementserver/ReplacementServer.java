// Stand-in for the app's own servers (base_address, content_base_address and analytics_base_address), which
// cannot be had: a small working replacement on loopback, serving the API the app calls from its own store
// and the seed data in stubs/server/data.
package replacementserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The HTTP side: binds 127.0.0.1, matches each request to a route and writes the answer. What the
 * routes do lives in {@link Store} (accounts, devices, feedback, analytics) and {@link Catalog}
 * (the seed data).
 */
public class ReplacementServer {
    static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").disableHtmlEscaping().create();

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    private final Catalog catalog;

    public static void main(String[] args) throws IOException {
        ReplacementServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8585);
        System.out.println("Replacement server on http://127.0.0.1:" + server.port() + "/");
    }

    /** Starts on the given port of 127.0.0.1; port 0 takes a free one. */
    public static ReplacementServer start(int port) throws IOException {
        return new ReplacementServer(port);
    }

    private ReplacementServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            catalog = new Catalog("http://127.0.0.1:" + port() + "/");
        } catch (IOException e) {
            server.stop(0);
            throw e;
        }
        store = new Store();
        addRoutes();
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the server has stored, for tests. */
    public Store store() {
        return store;
    }

    /** The seed data it answers from, for tests that change a value such as the constants. */
    public Catalog catalog() {
        return catalog;
    }

    private void addRoutes() {
        // MadarshoClient (base_address)
        route("POST", "/oauth2/Token", r -> store.token(r.form));
        route("POST", "/security/profile/login", r -> store.websiteLogin(r.json().getAsJsonObject()));
        route("POST", "/api/account/register", r -> store.register(r.json().getAsJsonObject()));
        route("GET", "/api/account/exists", r -> store.exists(r.query("username")));
        route("GET", "/api/account/info", r -> store.info(r.bearer()));
        route("POST", "/api/account/verify", r -> store.verify(r.bearer(), r.query("code")));
        route("POST", "/api/account/resend", r -> store.resend(r.bearer()));
        route("POST", "/api/account/forgot/verify", r -> store.verifyForgot(r.query("phone"), r.query("code")));
        route("POST", "/api/account/forgot", r -> store.forgotPassword(r.query("mail")));
        route("POST", "/api/account/forgot/phone", r -> store.forgotPasswordWithPhone(r.query("phone")));
        route("POST", "/api/account/update", r -> store.updateProfile(r.bearer(), r.json().getAsJsonObject()));
        route("POST", "/api/account/device", r -> store.addDevice(r.bearer(), r.json().getAsJsonObject()));
        route("POST", "/api/account/device/remove", r -> store.removeDevice(r.query("macAddress")));
        route("GET", "/api/data/constants", r -> Reply.json(catalog.constants()));
        route("GET", "/api/data/fixed", r -> Reply.json(catalog.fixed()));
        route("GET", "/api/data/pregnant/*", r -> catalog.pregnantWeek(r.intParam(0), r.intQuery("count")));
        route("GET", "/api/data/ttc/*", r -> catalog.cyclePhase("ttc", r.intParam(0), r.intQuery("count")));
        route("GET", "/api/data/none/*", r -> catalog.cyclePhase("none", r.intParam(0), r.intQuery("count")));
        route("GET", "/api/data/tips", r -> Reply.json(catalog.tips(store.userOf(r.bearer()))));
        route("GET", "/api/data/videos", r -> Reply.json(catalog.videos(r.intQuery("count"), r.intQuery("isMale"))));
        route("GET", "/api/data/provinces", r -> Reply.json(catalog.provinces()));
        route("GET", "/api/data/cities", r -> Reply.json(catalog.cities(Long.parseLong(r.query("provinceId")))));
        // SearchClient (base_address)
        route("GET", "/api/search", r -> Reply.json(catalog.search(r.query("text"))));
        // ContentClient (content_base_address)
        route("GET", "/api/madarsho/data", r -> catalog.data(r.longQuery("wantedTabId"), false));
        route("GET", "/api/v2/madarsho/data", r -> catalog.data(r.longQuery("wantedTabId"), true));
        route("GET", "/api/madarsho/data/empty", r -> Reply.json(catalog.emptyTabs()));
        route("GET", "/api/madarsho/data/empty/tebyan", r -> Reply.json(catalog.emptyTabs()));
        route("GET", "/api/madarsho/data/changes", r -> Reply.json(catalog.changes()).header("x-foreign-promo", catalog.foreignPromo()));
        route("GET", "/api/madarsho/data/category", r -> Reply.json(catalog.fromCategory(r.longQuery("categoryId"), r.longQuery("lastLoadedContentId"), r.intQuery("count"), true, false)));
        route("GET", "/api/v2/madarsho/data/category", r -> Reply.json(catalog.fromCategory(r.longQuery("categoryId"), r.longQuery("lastLoadedContentId"), r.intQuery("count"), true, true)));
        route("GET", "/api/madarsho/data/category/notRandom", r -> Reply.json(catalog.fromCategory(r.longQuery("categoryId"), r.longQuery("lastLoadedContentId"), r.intQuery("count"), false, false)));
        route("GET", "/api/v2/madarsho/data/category/notRandom", r -> Reply.json(catalog.fromCategory(r.longQuery("categoryId"), r.longQuery("lastLoadedContentId"), r.intQuery("count"), false, true)));
        route("GET", "/api/madarsho/data/getAuthorWorks/*", r -> Reply.json(catalog.authorWorks(Long.parseLong(r.params.get(0)))));
        route("GET", "/api/madarsho/data/getAuthor/*", r -> catalog.author(Long.parseLong(r.params.get(0))));
        route("GET", "/api/madarsho/data/today", r -> Reply.json(new JsonPrimitive(Catalog.today())));
        route("GET", "/api/madarsho/data/categoryfromtab", r -> Reply.json(catalog.categoriesOfTab(r.longQuery("tabId"))));
        route("POST", "/api/madarsho/data/fromid", r -> Reply.json(catalog.fromIds(r.json().getAsJsonArray())));
        route("POST", "/api/madarsho/data/fromtitle", r -> Reply.json(catalog.fromTitles(r.json().getAsJsonArray())));
        route("GET", "/api/qna/all2", r -> Reply.json(catalog.qna()));
        route("GET", "/api/tutorials/all", r -> Reply.json(catalog.tutorials()));
        route("POST", "/api/fb", r -> store.postFeedback(r.json().getAsJsonObject()));
        route("GET", "/api/fb", r -> Reply.json(store.feedbacksBody(r.query("fcmToken"))));
        route("POST", "/api/fb/remove", r -> store.removeFeedback(r.intQuery("Id"), r.query("fcmToken")));
        route("GET", "/api/husband/tip", r -> catalog.husbandTip(r.intQuery("week")));
        // AnalyticsClient (analytics_base_address)
        route("POST", "/api/analytics/log", r -> Reply.json(new JsonPrimitive(store.log(r.json().getAsJsonObject()))));
    }

    private void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.substring(1).split("/"), handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = new Req(exchange);
            reply = dispatch(exchange.getRequestMethod(), req);
        } catch (Exception e) {
            // Bodies or parameters that do not parse are the caller's error.
            reply = Reply.error(400, "Bad request: " + e);
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status
                + (reply.status >= 400 && reply.body != null ? " " + new String(reply.body, StandardCharsets.UTF_8) : ""));
        for (Map.Entry<String, String> h : reply.headers.entrySet())
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        if (reply.body == null) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private Reply dispatch(String method, Req req) throws Exception {
        String path = req.path.replaceAll("/+$", "");
        // Pictures named in the seed data and the app's fixed image paths get a plain generated image.
        if (method.equals("GET") && path.matches(".*\\.(jpg|jpeg|png|webp)"))
            return Reply.image(path);
        String[] segments = path.isEmpty() ? new String[0] : path.substring(1).split("/");
        boolean pathKnown = false;
        for (Route route : routes) {
            List<String> params = route.match(segments);
            if (params == null)
                continue;
            pathKnown = true;
            if (route.method.equals(method)) {
                req.params = params;
                return route.handler.handle(req);
            }
        }
        if (pathKnown)
            return Reply.error(405, "Method not allowed");
        // The web pages the app shows in its WebView (WebActivity).
        JsonObject page = method.equals("GET") ? catalog.page(path) : null;
        return page != null ? Reply.page(page) : Reply.error(404, "No such path: " + path);
    }

    interface Handler {
        Reply handle(Req req) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String[] pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }

        /** The segments that stand for "*", or null when the path is not this route's. */
        List<String> match(String[] segments) {
            if (segments.length != pattern.length)
                return null;
            List<String> params = new ArrayList<>();
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].equals("*"))
                    params.add(segments[i]);
                else if (!pattern[i].equals(segments[i]))
                    return null;
            }
            return params;
        }
    }

    /** One request: path, query, form fields, body and the bearer token. */
    static class Req {
        final String path;
        final Map<String, String> query;
        final Map<String, String> form;
        final String body;
        final String authorization;
        List<String> params;

        Req(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            query = decode(exchange.getRequestURI().getRawQuery());
            body = read(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            form = contentType != null && contentType.startsWith("application/x-www-form-urlencoded") ? decode(body) : new HashMap<String, String>();
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
        }

        String query(String name) {
            return query.get(name);
        }

        int intQuery(String name) {
            return Integer.parseInt(query.get(name));
        }

        long longQuery(String name) {
            return Long.parseLong(query.get(name));
        }

        int intParam(int index) {
            return Integer.parseInt(params.get(index));
        }

        JsonElement json() {
            return new JsonParser().parse(body);
        }

        /** The token of an "Authorization: Bearer ..." header, or null. */
        String bearer() {
            return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : null;
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        private static Map<String, String> decode(String raw) throws UnsupportedEncodingException {
            Map<String, String> map = new HashMap<>();
            if (raw == null || raw.isEmpty())
                return map;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            return map;
        }
    }

    /** One answer: status, headers and an optional body. */
    static class Reply {
        final int status;
        final byte[] body;
        String contentType = "application/json; charset=utf-8";
        final Map<String, String> headers = new HashMap<>();

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        static Reply json(JsonElement element) {
            return new Reply(200, GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(int status, JsonElement element) {
            return new Reply(status, GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
        }

        /** A success without a body (the app's Call<Void> calls). */
        static Reply none() {
            return new Reply(204, null);
        }

        /** An error body: a JSON object with a message. */
        static Reply error(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("message", message);
            return json(status, error);
        }

        /** An error body that is a JSON array of messages (Verify's form). */
        static Reply errors(int status, String... messages) {
            JsonArray array = new JsonArray();
            for (String message : messages)
                array.add(message);
            return json(status, array);
        }

        /** A web page of the seeded title and (HTML) text. */
        static Reply page(JsonObject page) {
            String title = page.get("title").getAsString();
            String text = page.has("text") ? page.get("text").getAsString() : "";
            Reply reply = new Reply(200, ("<!DOCTYPE html><html dir=\"rtl\" lang=\"fa\"><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>"
                    + "<body><h1>" + title + "</h1>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8));
            reply.contentType = "text/html; charset=utf-8";
            return reply;
        }

        static Reply image(String path) throws IOException {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.35f, 0.95f);
            for (int x = 0; x < 64; x++)
                for (int y = 0; y < 64; y++)
                    image.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            Reply reply = new Reply(200, out.toByteArray());
            reply.contentType = "image/png";
            return reply;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
