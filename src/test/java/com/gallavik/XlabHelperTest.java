/*
 * Runs XlabHelper's static entry points under Robolectric and checks what they log: each test
 * calls the helper, reads the captured android.util.Log output back through ShadowLog, and
 * compares the messages, and their order across the helper, ad-layer and native tags, with exact
 * expected lines. Delayed work posted to the main looper is driven by advancing that looper's
 * clock with idleFor, so timing is checked to the millisecond. Because the request counters are
 * static, a test's expected output depends on no other test having made counted requests first.
 */
package com.gallavik;

import static java.util.Arrays.asList;
import static java.util.Collections.nCopies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * One test for each job of XlabHelper, called as the game calls it. The banner and interstitial
 * counters are static, so each is used by one test method alone.
 */
@RunWith(RobolectricTestRunner.class)
public class XlabHelperTest {
    /**
     * Tag the helper logs under; lines(HELPER) returns its messages without a prefix.
     */
    private static final String HELPER = "crazyXlabHelper";
    /**
     * Tag of the ad layer; a line under it means the request went past the helper's own logging to
     * an ad call.
     */
    private static final String ADS = "crazyAds";
    /**
     * Tag of the native side; the reward test expects "rewarded true" under it before each video.
     */
    private static final String NATIVE = "gameNative";

    /**
     * Loads "gamenative" once before any test in the class, so calls that reach the native side
     * find the library present.
     */
    @BeforeClass
    public static void loadNativeStandIn() {
        System.loadLibrary("gamenative");
    }

    /** The messages logged under the given tags, each as "tag: message" when more than one tag is asked. */
    private static List<String> lines(String... tags) {
        // Filters the whole captured log, keeping its order, so lines of different tags can be
        // compared as one interleaved sequence.
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (asList(tags).contains(item.tag)) {
                // With one tag only the message is kept, e.g. lines(HELPER) gives "initSDK"; with
                // two or more each line carries its tag, e.g. "crazyAds: showInterstitial
                // interMenu".
                lines.add(tags.length == 1 ? item.msg : item.tag + ": " + item.msg);
            }
        }
        return lines;
    }

    @Test
    public void eventsAndStartUpLogWhatTheyGot() {
        XlabHelper.initSDK(RuntimeEnvironment.getApplication());
        XlabHelper.log("hello");
        XlabHelper.onEventPurchase();
        XlabHelper.onEventRegister();
        XlabHelper.onEventActivation();
        XlabHelper.onEventCustom("e1");
        XlabHelper.onEventCustom("e2", "k", "v");
        XlabHelper.onEventCustom(3, "e3", "k", "v");
        XlabHelper.onEventCustom(2, "e4");
        XlabHelper.sendGameSpot("spot");
        XlabHelper.setInGameScene(true);
        XlabHelper.setGameActivityName("Main");
        // The exact list means each call logs exactly one helper line; onEventCustom fills type 0
        // and an empty key and value when they are not passed.
        assertEquals(asList("initSDK", "log, hello", "onEventPurchase", "onEventRegister", "onEventActivation",
                "onEventCustom,type=0,eventID=e1,key=,value=",
                "onEventCustom,type=0,eventID=e2,key=k,value=v",
                "onEventCustom,type=3,eventID=e3,key=k,value=v",
                "onEventCustom,type=2,eventID=e4,key=,value=",
                "sendGameSpot=spot", "setInGameScene inGameScene: true", "setGameActivityName=Main"), lines(HELPER));
    }

    @Test
    public void queriesGiveTheCodesAnswers() {
        assertEquals("bytedance", XlabHelper.getChannelName());
        // The control-parameters query is expected to return its argument unchanged.
        assertEquals("a=1", XlabHelper.getControlParameters("a=1"));
        assertFalse(XlabHelper.isRemoveAllAd());
        assertTrue(XlabHelper.GetConnectNet(false));
        assertTrue(XlabHelper.notInShieldedArea());
        assertFalse(XlabHelper.appExitWithCallBack());
        assertTrue(XlabHelper.isInterstitialAdLoaded());
        assertTrue(XlabHelper.isRewardVideoAdLoaded());
        assertTrue(XlabHelper.isRewardVideoAdLoaded(false));
        assertEquals(0, XlabHelper.payCallBack());
        assertEquals(0, XlabHelper.rewardInterstitialCallBack());
        assertEquals(0, XlabHelper.rewardVideoCallBack());
        // None of these queries, not even the "loaded" checks, may reach the ad layer.
        assertTrue(lines(ADS).isEmpty());
    }

    /**
     * Only the eleven-argument banner form is counted; the first counted request logs alone, and
     * each later one is followed by an interMenu interstitial.
     */
    @Test
    public void bannerRequestsAreCountedAndFromTheSecondAskForInterMenu() {
        // Not counted: these only log, so the first counted request below is still the first.
        XlabHelper.showBannerAd(1, 2f);
        XlabHelper.show2BannerAd(1);
        XlabHelper.hideBannerAd();
        XlabHelper.hideBannerAd(1f);
        XlabHelper.moveBanner(1, 5);
        // First counted request: 2.9 is logged as gravity 2 and, being first, brings no interMenu
        // line.
        XlabHelper.showBannerAd(2.9);
        XlabHelper.showBannerAd(1, 0, 1);
        // The middle argument becomes delay=2 in the logged line.
        XlabHelper.showBannerAd(1.0, 2.0, 1.0);
        // The fourth to sixth values appear as needUiDialog=true, ui=2 and Uitype=3.
        XlabHelper.showBannerAd(1.0, 0.0, 1.0, 1.0, 2.0, 3.0, 0.0);
        XlabHelper.showBannerAd(1, 0, 1, "u", "t");
        XlabHelper.showBannerAd(3, 1, 2, false, "u", "t", true, 1, 2, 3, 4);
        String interMenu = ADS + ": showInterstitial interMenu";
        // Six counted requests give five interMenu lines, one after each request from the second
        // on.
        assertEquals(asList(
                HELPER + ": showBannerAd gravity: 1, delay: 2.0",
                HELPER + ": showBanner2Ad",
                HELPER + ": hideBannerAd",
                HELPER + ": hideBannerAd delay: 1.0",
                HELPER + ": moveBanner gravity: 1, verticalMargin: 5",
                HELPER + ": showBannerAd,2,delay=0,type=1,needUiDialog=false,ui=,Uitype=,needPosition=false,x=0,y=0,w=0,h=0",
                HELPER + ": showBannerAd,1,delay=0,type=1,needUiDialog=false,ui=,Uitype=,needPosition=false,x=0,y=0,w=0,h=0",
                interMenu,
                HELPER + ": showBannerAd,1,delay=2,type=1,needUiDialog=false,ui=,Uitype=,needPosition=false,x=0,y=0,w=0,h=0",
                interMenu,
                HELPER + ": showBannerAd,1,delay=0,type=1,needUiDialog=true,ui=2,Uitype=3,needPosition=false,x=0,y=0,w=0,h=0",
                interMenu,
                HELPER + ": showBannerAd,1,delay=0,type=1,needUiDialog=true,ui=u,Uitype=t,needPosition=false,x=0,y=0,w=0,h=0",
                interMenu,
                HELPER + ": showBannerAd,3,delay=1,type=2,needUiDialog=false,ui=u,Uitype=t,needPosition=true,x=1,y=2,w=3,h=4",
                interMenu), lines(HELPER, ADS));
    }

    @Test
    public void everySecondInterstitialRequestShowsInterGame1500msLater() {
        // Posted tasks run only as this shadow looper's clock is advanced, which lets the test
        // check the delay exactly.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        XlabHelper.showInterstitialAd();
        main.idleFor(Duration.ofMillis(1500));
        // Even after the full delay, request one has posted nothing.
        assertTrue("the first request posts nothing", lines(ADS).isEmpty());

        XlabHelper.showInterstitialAd("level", "1");
        // At 1499 ms the posted show is still pending; one more millisecond makes it due.
        main.idleFor(Duration.ofMillis(1499));
        assertTrue("not shown before 1500 ms", lines(ADS).isEmpty());
        main.idleFor(Duration.ofMillis(1));
        assertEquals(asList("showInterstitial interGame"), lines(ADS));

        // Of these calls only the five showInterstitialAd forms are counted, as requests three to
        // seven, so requests four and six each post a show; the half-screen, interval and feed
        // calls only log.
        XlabHelper.showInterstitialAd(true, "e", "v", true, "u", "t");
        XlabHelper.showInterstitialAd(true);
        XlabHelper.showInterstitialAd(3);
        XlabHelper.showInterstitialAd(2.9f);
        XlabHelper.showInterstitialAd(1.5);
        XlabHelper.showHalfInsertScreen();
        XlabHelper.showHalfInsertScreen(1f);
        XlabHelper.showHalfInsertScreenAd();
        XlabHelper.showHalfInsertScreenAd(2f);
        XlabHelper.halfIntervalInterstitialAd(30, true);
        XlabHelper.intervalInterstitialAd(60, false);
        XlabHelper.showFeedInterstitialAd();
        // Both posts were made at the same looper time, so both fall due within this 1500 ms step.
        main.idleFor(Duration.ofMillis(1500));
        // Three shows in all: request two from before, plus requests four and six.
        assertEquals(nCopies(3, "showInterstitial interGame"), lines(ADS));

        List<String> logged = lines(HELPER);
        assertTrue(logged.containsAll(asList(
                "showInterstitialAd,needEvent=false,eventName=,eventValue=,needUiDialog=false,ui=,uiType=",
                "showInterstitialAd,needEvent=true,eventName=level,eventValue=1,needUiDialog=false,ui=,uiType=",
                "showInterstitialAd useInterval: true", "showInterstitialAd delay: 2", "showInterstitialAd delay: 1500",
                "showHalfInsertScreenAd", "halfIntervalInterstitialAd intervalSecond: 30, doNotShowInGameScene: true",
                "intervalInterstitialAd intervalSecond: 60, doNotShowInGameScene: false", "showFeedInterstitialAd")));
        // Each of the seven forms reaches the six-argument form once.
        assertEquals(7, logged.stream().filter(line -> line.startsWith("showInterstitialAd,")).count());
    }

    @Test
    public void rewardIsReportedToTheNativeSideAndTheActionBeforeTheVideo() {
        // The action logs under its own tag so its call shows up at its place in the ordered log;
        // toString supplies the "game" the helper prints.
        XlabHelper.Action game = new XlabHelper.Action() {
            @Override
            public void onReward(boolean isOk) {
                Log.d("test", "onReward " + isOk);
            }

            @Override
            public String toString() {
                return "game";
            }
        };
        // For each of these three calls the expected order is helper line, native "rewarded true",
        // the action's onReward for the action form, then the video, so the reward is reported
        // before the video is shown.
        XlabHelper.showRewardVideoAdImpl();
        XlabHelper.showRewardVideoAdImpl(2.0);
        XlabHelper.showRewardVideoAd(game);
        // These only log.
        XlabHelper.showRewardVideoAd();
        XlabHelper.showRewardVideoAd(4.0);
        // The action form with a number logs "type:5" with a colon, unlike the "type=4" of the
        // plain form.
        XlabHelper.showRewardVideoAd(game, 5.0);
        assertEquals(asList(
                HELPER + ": showRewardVideoAdImpl,type=1", NATIVE + ": rewarded true", ADS + ": showRewardVideo",
                HELPER + ": showRewardVideoAdImpl,type=2", NATIVE + ": rewarded true", ADS + ": showRewardVideo",
                HELPER + ": showRewardVideoAd action: game", NATIVE + ": rewarded true", "test: onReward true",
                ADS + ": showRewardVideo",
                HELPER + ": showRewardVideoAd",
                HELPER + ": showRewardVideoAd,type=4",
                HELPER + ": showRewardVideoAd action: game,type:5"), lines(HELPER, NATIVE, "test", ADS));
    }

    @Test
    public void nativeSquareAndXlabAdsLogWithDefaultsFilled() {
        XlabHelper.showNativeAd(1, "p");
        XlabHelper.showNativeAd(2.0);
        // Whatever the number types, these forms are expected to log full lines with unset fields
        // defaulted, as the listed lines show.
        XlabHelper.showNativeAd(1, 2);
        XlabHelper.showNativeAd(1, 2f);
        XlabHelper.showNativeAd(1, 0, 2);
        XlabHelper.showNativeAd(1.0, 0.0, 2.0);
        XlabHelper.showNativeAd(1.0, 0.0, 1.0, 1.0, 2.0, 3.0, 0.0);
        XlabHelper.showNativeAd(1, 0, 1, "u", "t");
        XlabHelper.showNativeAd(1, 0, 1, false, "u", "t", true, 1, 2, 3, 4);
        XlabHelper.showNativeAd(1, 2f, 3, 4);
        XlabHelper.showNativeAd(1, 2, 3, 4);
        XlabHelper.hideNativeAd();
        XlabHelper.hideNativeAd(1f);
        XlabHelper.hideNativeAd(1f, "p");
        XlabHelper.intervalNativeAd(1.5, true);
        XlabHelper.intervalNativeAd(1, 2, true);
        XlabHelper.intervalNativeAd(1, 2, true, 3, 4);
        XlabHelper.intervalNativeAd(1, false);
        XlabHelper.showNativeBannerAd(1, 0f, "p");
        XlabHelper.showNativeInterAd(1, 0f, "p");
        XlabHelper.showNativeSquareAd(1, 0f, "p");
        XlabHelper.showSquareAd(1.0, 0.0, 1.0, 0.0, 0.0, 5.0, 5.0);
        XlabHelper.hideSquareAd();
        XlabHelper.showXlabAd(4);
        XlabHelper.showXlabAd(4, 1, 2f, 3f);
        List<String> logged = lines(HELPER);
        // showNativeAd(double) logs once itself and once through the eleven-argument form.
        assertEquals(26, logged.size());
        assertTrue(logged.containsAll(asList(
                "showNativeAd gravity: 2.0",
                "showNativeAd,2,delay=0,type=1,needUiDialog=false,ui=,Uitype=,needPosition=false,x=0,y=0,w=0,h=0",
                "showNativeAd,1,delay=0,type=1,needUiDialog=true,ui=2,Uitype=3,needPosition=false,x=0,y=0,w=0,h=0",
                "showNativeAd,1,delay=0,type=1,needUiDialog=true,ui=u,Uitype=t,needPosition=false,x=0,y=0,w=0,h=0",
                "showSquareAd=1,delay=0,type=1",
                "showXlabAd,AdType=4,AdGravity=3,delayShow=0.0,delayClose=0.0",
                "showXlabAd,AdType=4,AdGravity=1,delayShow=2.0,delayClose=3.0")));
        // No native or square request reaches the ad layer.
        assertTrue(lines(ADS).isEmpty());
    }

    @Test
    public void otherRequestsOnlyLogAndTakeNoPayment() {
        // Fails the test if any request calls the action back.
        XlabHelper.Action noPayment = isOk -> fail("nothing is called back");
        XlabHelper.showToast("hi");
        XlabHelper.showToast("hi", 2L);
        XlabHelper.playSound("bgm", true);
        XlabHelper.stopSound();
        // Without a callback argument the line shows 0 in its place; the double form's 1.0 is
        // logged as 1.
        XlabHelper.showTextBut(1, "pic");
        XlabHelper.showTextBut(1.0, "pic", "cb");
        XlabHelper.hideTextBut("pic");
        XlabHelper.showPay("gold", "6", "cb");
        XlabHelper.showPay("gold", "6", "cb", noPayment);
        XlabHelper.showPayImpl("gold", "6", "cb");
        XlabHelper.showAuthenticationDialog();
        XlabHelper.showAntiAddictionTips();
        XlabHelper.appExit();
        List<String> logged = lines(HELPER);
        // Index 8 is skipped: the payment call that takes an action logs a line this test does not
        // check.
        assertEquals(asList("showToast( hi)", "showToast( hi,2)", "playSound,name=bgmisLoop=true", "stopSound",
                "showTextBut( 1,pic,0)", "showTextBut( 1,pic,cb)", "hideTextBut pic",
                "showPay,goods=gold,price=6,type=cb"), logged.subList(0, 8));
        // showPayImpl logs the same text as showPay, at index 9.
        assertEquals(asList("showPay,goods=gold,price=6,type=cb", "showAuthenticationDialog",
                "showAntiAddictionTips", "appExit"), logged.subList(9, 13));
        // None of these requests reach the ad layer or the native side.
        assertTrue(lines(ADS, NATIVE).isEmpty());
    }
}
