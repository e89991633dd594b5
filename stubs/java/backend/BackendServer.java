/*
 * Stand-in for the app's backend, which can't be had here: a small working replacement that
 * answers the app's POSTs (form parameters with a "cmd") to /user, /foundation and /campaign,
 * and its image requests under /assets/, on port 80 (http) and 443 (https) of this machine. One
 * shared state stands behind all the host names that the app calls; a hosts file maps them here
 * (stubs/hosts). Its foundations, campaigns and filter categories come from backend/data.json.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {

    /** How near (in metres) a campaign must be to a location fix to be offered. */
    private static final double NEAR_METRES = 1000;

    private static HttpServer http;
    private static HttpsServer https;

    /** Set by a test: plain http is then refused (403), as by a server that takes https only. */
    public static volatile boolean httpsOnly;

    private static JSONObject data;
    private static final List<Account> accounts = new ArrayList<>();

    private static final class Account {
        JSONObject record;
        String password;
        String accountType;
        String accountId;
        final List<String> accepted = new ArrayList<>();
    }

    private BackendServer() {
    }

    /** Starts the server unless it is running; the accounts outlive a stop. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        if (data == null) {
            data = new JSONObject(new String(read(BackendServer.class.getResourceAsStream("data.json")), StandardCharsets.UTF_8));
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        };
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        http.createContext("/", handler);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        https.createContext("/", handler);
        https.start();
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        if (httpsOnly && !(exchange instanceof HttpsExchange)) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type;
        int status = 200;
        if (path.startsWith("/assets/")) {
            body = read(BackendServer.class.getResourceAsStream("placeholder.png"));
            type = "image/png";
        } else {
            Map<String, String> params = form(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            Object answer;
            try {
                synchronized (BackendServer.class) {
                    answer = answer(path, params);
                }
            } catch (JSONException | RuntimeException e) {
                answer = error("bad request: " + e.getMessage());
            }
            if (answer == null) {
                status = 404;
                answer = error("not found: " + path);
            }
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object answer(String path, Map<String, String> params) throws JSONException {
        String cmd = String.valueOf(params.get("cmd"));
        switch (path) {
            case "/user":
                return user(cmd, params);
            case "/foundation":
                return foundation(cmd, params);
            case "/campaign":
                return campaign(cmd, params);
            default:
                return null;
        }
    }

    private static Object user(String cmd, Map<String, String> p) throws JSONException {
        switch (cmd) {
            case "login":
                return login(p);
            case "register":
                if (findByMail(p.get("mail")) != null) {
                    return error("mail already registered");
                }
                return create(p).record;
        }
        Account account = findById(p.get("userId"));
        if (account == null) {
            return error("unknown user");
        }
        switch (cmd) {
            case "updateUser":
                for (String key : new String[]{"name", "mail", "gender", "pushId", "platform"}) {
                    if (p.containsKey(key)) {
                        account.record.put(key, p.get(key));
                    }
                }
                if (p.containsKey("age")) {
                    account.record.put("age", Integer.parseInt(p.get("age")));
                }
                return account.record;
            case "updateFilter":
                account.record.put("filter", new JSONObject(p.get("filter")));
                return account.record;
            case "payout":
                return takeBits(account, Integer.parseInt(p.get("amount")));
            default:
                return error("unknown cmd " + cmd);
        }
    }

    private static Object login(Map<String, String> p) throws JSONException {
        String accountType = p.get("accountType");
        for (Account account : accounts) {
            if (!account.accountType.equals(accountType)) {
                continue;
            }
            if ("facebook".equals(accountType) ? account.accountId.equals(p.get("accountId"))
                    : account.record.getString("mail").equals(p.get("mail")) && account.password.equals(p.get("password"))) {
                return account.record;
            }
        }
        if ("facebook".equals(accountType) && p.get("accountId") != null && !p.get("accountId").isEmpty()) {
            // the app has no other way to register a Facebook account
            return create(p).record;
        }
        return error("no account with these credentials");
    }

    private static Account create(Map<String, String> p) throws JSONException {
        Account account = new Account();
        account.password = p.getOrDefault("password", "");
        account.accountType = p.getOrDefault("accountType", "default");
        account.accountId = p.getOrDefault("accountId", "");

        JSONObject filter = new JSONObject();
        JSONObject categories = data.getJSONObject("categories");
        for (Iterator<String> it = categories.keys(); it.hasNext(); ) {
            String category = it.next();
            boolean selected = Boolean.parseBoolean(p.get(category));
            JSONObject items = new JSONObject();
            JSONArray keys = categories.getJSONArray(category);
            for (int i = 0; i < keys.length(); i++) {
                items.put(keys.getString(i), selected);
            }
            filter.put(category, items);
        }

        JSONObject record = new JSONObject();
        record.put("_id", UUID.randomUUID().toString());
        record.put("name", p.getOrDefault("name", ""));
        record.put("mail", p.getOrDefault("mail", ""));
        record.put("gender", p.getOrDefault("gender", ""));
        record.put("age", Integer.parseInt(p.getOrDefault("age", "18")));
        record.put("bits", 0);
        record.put("verified", false);
        record.put("filter", filter);
        record.put("platform", p.getOrDefault("platform", ""));
        record.put("pushId", p.getOrDefault("pushId", ""));
        account.record = record;
        accounts.add(account);
        return account;
    }

    private static Object foundation(String cmd, Map<String, String> p) throws JSONException {
        JSONArray foundations = data.getJSONArray("foundations");
        switch (cmd) {
            case "getFoundations":
                return foundations;
            case "donate":
                Account account = findById(p.get("userId"));
                if (account == null) {
                    return error("unknown user");
                }
                if (find(foundations, p.get("foundationId")) == null) {
                    return error("unknown foundation");
                }
                return takeBits(account, Integer.parseInt(p.get("amount")));
            default:
                return error("unknown cmd " + cmd);
        }
    }

    private static Object campaign(String cmd, Map<String, String> p) throws JSONException {
        JSONArray campaigns = data.getJSONArray("campaigns");
        if (cmd.equals("getCampaign")) {
            JSONObject campaign = find(campaigns, p.get("campaignId"));
            return campaign != null ? campaign : error("unknown campaign");
        }
        Account account = findById(p.get("userId"));
        if (account == null) {
            return error("unknown user");
        }
        switch (cmd) {
            case "getCampaignsOfUser":
                JSONArray accepted = new JSONArray();
                for (String id : account.accepted) {
                    accepted.put(find(campaigns, id));
                }
                return accepted;
            case "acceptCampaign":
                JSONObject campaign = find(campaigns, p.get("campaignId"));
                if (campaign == null) {
                    return error("unknown campaign");
                }
                if (account.accepted.contains(campaign.getString("_id"))) {
                    return error("campaign already accepted");
                }
                account.accepted.add(campaign.getString("_id"));
                account.record.put("bits", account.record.getInt("bits") + campaign.getInt("bits"));
                return account.record;
            case "updateLocation":
                JSONObject nearest = nearest(account, campaigns, Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lng")));
                return nearest != null ? nearest : error("no campaign nearby");
            default:
                return error("unknown cmd " + cmd);
        }
    }

    /** The nearest campaign within NEAR_METRES that the account's filter selects and it has not accepted. */
    private static JSONObject nearest(Account account, JSONArray campaigns, double lat, double lng) throws JSONException {
        JSONObject filter = account.record.getJSONObject("filter");
        JSONObject nearest = null;
        double nearestMetres = NEAR_METRES;
        for (int i = 0; i < campaigns.length(); i++) {
            JSONObject campaign = campaigns.getJSONObject(i);
            JSONObject location = campaign.getJSONObject("location");
            double metres = distance(lat, lng, location.getDouble("lat"), location.getDouble("lng"));
            if (metres <= nearestMetres && selects(filter.optJSONObject(campaign.getString("category")))
                    && !account.accepted.contains(campaign.getString("_id"))) {
                nearest = campaign;
                nearestMetres = metres;
            }
        }
        return nearest;
    }

    /** A category is selected when any of its items is. */
    private static boolean selects(JSONObject items) {
        if (items != null) {
            for (Iterator<String> it = items.keys(); it.hasNext(); ) {
                if (items.optBoolean(it.next())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Object takeBits(Account account, int amount) throws JSONException {
        int bits = account.record.getInt("bits");
        if (amount <= 0 || amount > bits) {
            return error("not enough bits");
        }
        account.record.put("bits", bits - amount);
        return account.record;
    }

    private static Account findById(String userId) {
        for (Account account : accounts) {
            if (account.record.optString("_id").equals(userId)) {
                return account;
            }
        }
        return null;
    }

    private static Account findByMail(String mail) {
        for (Account account : accounts) {
            if (mail != null && !mail.isEmpty() && account.record.optString("mail").equalsIgnoreCase(mail)) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray array, String id) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString("_id").equals(id)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject error(String message) {
        JSONObject error = new JSONObject();
        try {
            error.put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return error;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
