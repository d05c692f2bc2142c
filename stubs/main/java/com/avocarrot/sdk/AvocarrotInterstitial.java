package com.avocarrot.sdk;

import android.util.Log;

/**
 * Stand-in for the Avocarrot interstitial, an ad service that is not rebuilt here: it loads at
 * once with no network and logs when it is shown.
 */
public class AvocarrotInterstitial {

    private boolean loaded = false;

    public void loadAd() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i("AdStandIn", "avocarrot interstitial shown");
    }
}
