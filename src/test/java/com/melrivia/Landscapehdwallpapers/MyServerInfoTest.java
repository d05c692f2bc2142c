/*
 * Checks what the app start and MyServerInfo's sync leave in the default preferences and in
 * MyApplication's ad settings, each test against the fresh server that AppTestBase starts and
 * syncs first. The first test reads what start-up left behind, the second makes the server hold a
 * newer version, and the third swaps in a local server whose replies aren't JSON. JUnit runs
 * AppTestBase's startApp before setUp, so the MyServerInfo that setUp gets is the singleton made
 * for this test's app.
 */
package com.melrivia.Landscapehdwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Arrays;

/**
 * The app start and the ad-entries and suggestions sync.
 */
public class MyServerInfoTest extends AppTestBase {

    private SharedPreferences prefs;
    private MyServerInfo serverInfo;
    /**
     * The id the ad entries are filed under: the package name plus _V2.
     */
    private String appId;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        serverInfo = MyServerInfo.getInstance(app);
        appId = app.getPackageName() + "_V2";
    }

    @Test
    public void firstStartStoresLocalEntriesAndPostsThemToAnEmptyServer() {
        assertSame(app, MyApplication.getInstance());
        // Version 1 and these lists come from the local entries stored at first start: banners
        // [admob], interstitials [admob, avocarrot].
        assertEquals(1, prefs.getInt("version", 0));
        assertEquals(Arrays.asList("admob"), app.bannerNetworks);
        assertEquals(Arrays.asList("admob", "avocarrot"), app.interstitialNetworks);

        // the server answered -1, so the local app and ads were posted to it
        assertEquals(1, serverInfo.getRemoteVersion());
        // The posted entries are now on the server, checked by looking for one network name in the
        // raw JSON.
        assertTrue(serverInfo.getRemoteJsonAdEntries().contains("\"network\":\"avocarrot\""));
        // its suggestions were still empty then
        assertFalse(prefs.contains(MyServerInfo.suggestionEntriesJsonKey));
    }

    @Test
    public void newerServerVersionIsStoredAndTheAdSettingsFollowIt() throws Exception {
        // Posting the app JSON bumped to version 2, with entries whose preferences put avocarrot
        // first, makes the server newer than the stored version 1.
        JSONObject appJson = serverInfo.localAppJson().put("version", 2);
        JSONArray entries = new JSONArray()
                .put(serverInfo.createAdEntry(appId, "avocarrot", "interstitial", 1))
                .put(serverInfo.createAdEntry(appId, "admob", "interstitial", 2));
        serverInfo.doPostOperation(MyServerInfo.phpBaseUrl + "save_app.php?json=" + URLEncoder.encode(appJson.toString(), "UTF-8"));
        serverInfo.doPostOperation(MyServerInfo.phpBaseUrl + "save_ads.php?json="
                + URLEncoder.encode(new JSONObject().put("adEntries", entries).toString(), "UTF-8"));

        // A new update must now fetch and store the server's entries; awaitSync waits for its
        // background tasks and then runs their results on the main thread.
        serverInfo.update();
        awaitSync();

        assertEquals(2, prefs.getInt("version", 0));
        // Preferences 1 and 2 order the interstitials [avocarrot, admob]; no banner entries were
        // posted, so the banner list is empty.
        assertEquals(Arrays.asList("avocarrot", "admob"), app.interstitialNetworks);
        assertEquals(Arrays.asList(), app.bannerNetworks);
        // the developer's app now stands in the suggestions
        assertTrue(prefs.getString(MyServerInfo.suggestionEntriesJsonKey, "").contains(app.getString(R.string.app_name)));
    }

    @Test
    public void replyThatIsNotJsonKeepsTheStoredEntriesAndVersion() throws Exception {
        String localEntries = prefs.getString(MyServerInfo.adEntriesJsonKey, null);
        // Port 0 lets the system pick a free loopback port, which is read back when phpBaseUrl is
        // built.
        HttpServer badServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        badServer.createContext("/", exchange -> {
            // get_version.php answers 5, newer than the stored 1, so the sync goes on to fetch
            // entries; every other path returns HTML that can't be parsed as JSON.
            byte[] body = (exchange.getRequestURI().getPath().endsWith("get_version.php")
                    ? "5" : "<html>not json, but long enough to pass the length check</html>").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        badServer.start();
        MyServerInfo.phpBaseUrl = "http://127.0.0.1:" + badServer.getAddress().getPort() + "/";
        try {
            serverInfo.update();
            awaitSync();
        } finally {
            badServer.stop(0);
        }

        // The failed parse must leave the version, the stored entries and the absent suggestions
        // key just as they were.
        assertEquals(1, prefs.getInt("version", 0));
        assertEquals(localEntries, prefs.getString(MyServerInfo.adEntriesJsonKey, null));
        assertFalse(prefs.contains(MyServerInfo.suggestionEntriesJsonKey));
    }
}
