/*
 * Checks how PagerActivity uses MyAdController: the interstitial that appears when the user
 * leaves, and the banner placed in banner_layout. Each test starts from a fresh app and sync done
 * by AppTestBase, so the ad settings come from the entries stored at start unless a test stores
 * others. Which ad was shown is read from the last message logged under the AdStandIn tag.
 */
package com.melrivia.Landscapehdwallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The interstitial on leaving and the banner.
 */
public class MyAdControllerTest extends AppTestBase {

    /**
     * Takes the newest message under that tag; it throws when nothing was logged, so it is only
     * called where an ad must have shown.
     */
    private static String lastAdShown() {
        return ShadowLog.getLogsForTag("AdStandIn").get(ShadowLog.getLogsForTag("AdStandIn").size() - 1).msg;
    }

    @Test
    public void fourthOpeningShowsTheInterstitialOnBackAndStays() {
        // The first openings leave normally: back and the home item both finish the activity, and
        // back also sets push_up_in as the enter animation.
        PagerActivity first = PagerActivityTest.open(1);
        first.onBackPressed();
        assertTrue(first.isFinishing());
        assertEquals(R.anim.push_up_in, shadowOf(first).getPendingTransitionEnterAnimationResourceId());

        PagerActivity second = PagerActivityTest.open(1);
        shadowOf(second).clickMenuItem(android.R.id.home);
        assertTrue(second.isFinishing());
        // This third opening is not left at all; what counts for the next one is only that the
        // screen was opened.
        PagerActivityTest.open(1);

        PagerActivity fourth = PagerActivityTest.open(1);
        // On the fourth opening back keeps the activity running and shows admob's interstitial,
        // admob being first in the interstitial order stored at start.
        fourth.onBackPressed();
        assertFalse(fourth.isFinishing());
        assertEquals("admob interstitial shown", lastAdShown());
    }

    @Test
    public void bannerOfThePreferredNetworkLandsInBannerLayout() {
        // With the order stored at start, banner networks are [admob], so exactly one AdView lands
        // in the layout, showing its network's name.
        RelativeLayout bannerLayout = PagerActivityTest.open(1).findViewById(R.id.banner_layout);

        assertEquals(1, bannerLayout.getChildCount());
        assertTrue(bannerLayout.getChildAt(0) instanceof AdView);
        assertEquals("admob", ((TextView) bannerLayout.getChildAt(0)).getText().toString());
    }

    @Test
    public void storedPreferenceOrderChoosesTheInterstitialNetwork() throws Exception {
        MyServerInfo serverInfo = MyServerInfo.getInstance(app);
        String appId = app.getPackageName() + "_V2";
        // Preferences 1, 3 and 2 sort to [unknown, avocarrot, admob]; the unknown name is passed
        // over and avocarrot wins, so the preference value decides, not the place in the array.
        JSONArray entries = new JSONArray()
                .put(serverInfo.createAdEntry(appId, "unknown", "interstitial", 1))
                .put(serverInfo.createAdEntry(appId, "admob", "interstitial", 3))
                .put(serverInfo.createAdEntry(appId, "avocarrot", "interstitial", 2));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(MyServerInfo.adEntriesJsonKey, new JSONObject().put(MyServerInfo.adEntriesJsonKey, entries).toString())
                .apply();
        // Reloading after storing makes the settings follow these entries without another sync;
        // there are no banner entries, so the banner list becomes empty.
        app.updateObjectFromServerData();
        // the stored count of an earlier third opening arms the next one
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putLong("ClickCount", 2).apply();

        PagerActivity activity = PagerActivityTest.open(1);
        activity.onBackPressed();

        // The interstitial keeps the activity open instead of finishing it.
        assertFalse(activity.isFinishing());
        assertEquals("avocarrot interstitial shown", lastAdShown());
        // With no banner networks, displayBannerInLayout adds nothing.
        assertEquals(0, ((RelativeLayout) activity.findViewById(R.id.banner_layout)).getChildCount());
    }
}
