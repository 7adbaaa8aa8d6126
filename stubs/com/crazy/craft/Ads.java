package com.crazy.craft;

import android.util.Log;

/**
 * Stand-in for the game's ad layer, an ad service that is not rebuilt here. It shows no ad: it
 * only logs each request under its own tag, so a run shows what was asked.
 */
public class Ads {
    private static final String TAG = "crazyAds";

    public static void showInterstitial(String name) {
        Log.d(TAG, "showInterstitial " + name);
    }

    public static void showRewardVideo() {
        Log.d(TAG, "showRewardVideo");
    }
}
