/*
 * Puts up the banner and loads and shows interstitials for the ad networks in MyApplication's
 * settings, following each list's order. displayBannerInLayout adds a banner only for the admob
 * name. prepareInterstitial loads an interstitial for each known name. showInterstitial shows only
 * an ad that was made and has loaded, so it needs prepareInterstitial first to show anything. The
 * banner field is shared with onResume, onPause and onDestroy, which pass the activity's lifecycle
 * on to it and do nothing while no banner exists.
 */
package com.melrivia.Landscapehdwallpapers;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.avocarrot.sdk.AvocarrotInterstitial;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the banner and interstitials of the ad networks in the order of MyApplication's ad
 * settings. A network name it does not know is skipped.
 */
public class MyAdController {

    /**
     * Context for the banner view; the interstitials are built without it.
     */
    private Activity activity;

    /**
     * Stays null until displayBannerInLayout meets admob, which is why each lifecycle method
     * checks it first.
     */
    private AdView admobBanner = null;
    private InterstitialAd admobInterstitial = null;
    private AvocarrotInterstitial avocarrotInterstitial = null;

    public MyAdController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Banner Ads *
     */
    public void displayBannerInLayout(RelativeLayout bannerLayout) {
        // Walks the banner networks in preference order and acts on the first admob entry only;
        // with an empty list or no admob name, bannerLayout stays empty.
        for (String network : MyApplication.getInstance().bannerNetworks) {
            if (network.equals("admob")) {
                admobBanner = new AdView(activity);
                bannerLayout.addView(admobBanner);
                admobBanner.loadAd();
                // Returning here keeps a repeated admob entry from adding a second banner.
                return;
            }
        }
    }

    public void onResume() {
        if (admobBanner != null) {
            admobBanner.resume();
        }
    }

    public void onPause() {
        if (admobBanner != null) {
            admobBanner.pause();
        }
    }

    public void onDestroy() {
        if (admobBanner != null) {
            admobBanner.destroy();
        }
    }

    /**
     * Interstitial Ads *
     */
    public void prepareInterstitial() {
        // Every known network is loaded, not just the first, so showInterstitial can fall back
        // when the preferred one isn't ready; a repeated name replaces the earlier ad object.
        for (String network : MyApplication.getInstance().interstitialNetworks) {
            if (network.equals("admob")) {
                admobInterstitial = new InterstitialAd();
                admobInterstitial.loadAd();
            } else if (network.equals("avocarrot")) {
                avocarrotInterstitial = new AvocarrotInterstitial();
                avocarrotInterstitial.loadAd();
            }
        }
    }

    /**
     * Shows the first loaded interstitial in preference order; returns whether one was shown.
     */
    public boolean showInterstitial() {
        // Same order as prepareInterstitial: with [unknown, avocarrot, admob] the unknown name is
        // passed over and avocarrot is shown if loaded, else admob. The null checks cover a call
        // made before prepareInterstitial.
        for (String network : MyApplication.getInstance().interstitialNetworks) {
            if (network.equals("admob") && admobInterstitial != null && admobInterstitial.isLoaded()) {
                admobInterstitial.show();
                return true;
            } else if (network.equals("avocarrot") && avocarrotInterstitial != null && avocarrotInterstitial.isLoaded()) {
                avocarrotInterstitial.show();
                return true;
            }
        }
        // No listed network had a loaded ad, which includes an empty list.
        return false;
    }
}
