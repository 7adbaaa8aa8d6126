package com.gallavik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The example: does the game's part under Robolectric and prints the log.
 * Run it with: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    @Test
    public void play() {
        System.loadLibrary("gamenative");
        ShadowLog.stream = System.out;

        XlabHelper.initSDK(RuntimeEnvironment.getApplication());
        XlabHelper.setGameActivityName("com.gallavik.GameActivity");
        XlabHelper.onEventActivation();
        XlabHelper.onEventCustom("level_start");
        XlabHelper.setInGameScene(true);

        System.out.println("channel: " + XlabHelper.getChannelName()
                + ", ads removed: " + XlabHelper.isRemoveAllAd());

        XlabHelper.showBannerAd(2);
        XlabHelper.showBannerAd(2, 0, 1, "menu", "1");
        XlabHelper.showInterstitialAd();
        XlabHelper.showInterstitialAd("level_end", "1");
        XlabHelper.showRewardVideoAdImpl(1);

        // The second interstitial request shows "interGame" 1500 ms later on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
