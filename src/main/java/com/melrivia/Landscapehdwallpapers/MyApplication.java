package com.melrivia.Landscapehdwallpapers;

import android.app.Application;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the server sync and holds the ad settings that MyAdController follows.
 */
public class MyApplication extends Application {

    private static MyApplication mInstance = null;

    /**
     * Ad settings: network names of each ad type, in the order of their preference *
     */
    public List<String> bannerNetworks = new ArrayList<>();
    public List<String> interstitialNetworks = new ArrayList<>();

    public static MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        //sync the ad entries with the server
        MyServerInfo.getInstance(this).update();

        //load the ad settings from the stored ad entries
        try {
            updateObjectFromServerData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the ad entries stored under MyServerInfo.adEntriesJsonKey into the ad settings.
     */
    public void updateObjectFromServerData() throws JSONException {
        String adEntriesJsonString = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(MyServerInfo.adEntriesJsonKey, "{}");
        JSONArray adEntries = new JSONObject(adEntriesJsonString).optJSONArray(MyServerInfo.adEntriesJsonKey);

        bannerNetworks = networksByPreference(adEntries, "banner");
        interstitialNetworks = networksByPreference(adEntries, "interstitial");
    }

    private List<String> networksByPreference(JSONArray adEntries, String type) throws JSONException {
        List<JSONObject> entries = new ArrayList<>();
        for (int i = 0; adEntries != null && i < adEntries.length(); i++) {
            JSONObject entry = adEntries.getJSONObject(i);
            if (type.equals(entry.optString("type"))) {
                entries.add(entry);
            }
        }
        entries.sort((a, b) -> a.optInt("preference") - b.optInt("preference"));

        List<String> networks = new ArrayList<>();
        for (JSONObject entry : entries) {
            networks.add(entry.getString("network"));
        }
        return networks;
    }
}
