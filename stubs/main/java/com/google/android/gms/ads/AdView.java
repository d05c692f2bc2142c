package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

/**
 * Stand-in for the AdMob banner, an ad service that is not rebuilt here: a view that shows its
 * network's name, loads at once with no network and logs what it shows.
 */
public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setText("admob");
    }

    public void loadAd() {
        Log.i("AdStandIn", "admob banner shown");
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
