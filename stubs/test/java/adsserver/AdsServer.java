/*
 * Runs an HTTP server on the loopback address, on a port the system picks, and keeps app records
 * and ad-entry arrays in memory, keyed by appid. Requests are handled one at a time and answered
 * from those maps. An unknown page, or an answer that throws a JSONException or
 * NullPointerException, gets status 400 with an empty body.
 */
package adsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ads-config server behind MyServerInfo.phpBaseUrl, which can't be had here. It
 * listens on this machine's loopback, takes POSTs with the parameters in the query string, starts
 * empty and answers only from what was posted to it.
 */
public class AdsServer {

    public static final String path = "/AppsRelated/android/";

    private final HttpServer server;
    private final Map<String, JSONObject> apps = new HashMap<>();
    private final Map<String, JSONArray> adEntries = new HashMap<>();

    public AdsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(path, this::handle);
        server.start();
    }

    /**
     * The value for MyServerInfo.phpBaseUrl *
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String page = exchange.getRequestURI().getPath().substring(path.length());
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }

        String reply;
        try {
            reply = answer(page, params);
        } catch (JSONException | NullPointerException e) {
            reply = null;
        }
        byte[] body = (reply == null ? "" : reply).getBytes("UTF-8");
        exchange.sendResponseHeaders(reply == null ? 400 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String page, Map<String, String> params) throws JSONException {
        switch (page) {
            case "save_app.php": {
                //stores or replaces the app's record
                JSONObject app = new JSONObject(params.get("json"));
                apps.put(app.getString("appid"), app);
                return "1";
            }
            case "save_ads.php": {
                //replaces the ad entries of the app named in them
                JSONArray entries = new JSONObject(params.get("json")).getJSONArray("adEntries");
                adEntries.put(entries.getJSONObject(0).getString("appid"), entries);
                return "1";
            }
            case "get_version.php": {
                JSONObject app = apps.get(params.get("appid"));
                return app == null ? "-1" : String.valueOf(app.getInt("version"));
            }
            case "get_ads_in_json.php": {
                JSONArray entries = adEntries.get(params.get("appid"));
                return new JSONObject().put("adEntries", entries == null ? new JSONArray() : entries).toString();
            }
            case "get_suggestions_in_json.php": {
                //the apps of the developer named before the ".." separator
                String developer = params.get("developer_store_id").split("\\.\\.")[0];
                JSONArray suggestions = new JSONArray();
                for (JSONObject app : apps.values()) {
                    if (developer.equals(app.optString("developername"))) {
                        suggestions.put(app);
                    }
                }
                return new JSONObject().put("suggestionEntries", suggestions).toString();
            }
            default:
                return null;
        }
    }
}
