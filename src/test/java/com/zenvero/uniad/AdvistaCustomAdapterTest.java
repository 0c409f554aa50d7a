/*
 * Loads the adapter through the manifest's meta-data name and records, as plain strings in one
 * shared list, every callback that the adapter and each of its loaders emits. setUp resets the
 * adapter's static isInitialized flag and builds a fresh activity, because that flag outlives a
 * single test. Each test initialises an adapter (or leaves it uninitialised), asks it for a loader
 * per ad type, loads a slot, and drives the ad's views with clicks and looper time. It then
 * compares the recorded callbacks in order, and assertEvents empties the list so that each step
 * checks only its own callbacks.
 */
package com.zenvero.uniad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvero.advista.sdk.AdConfig;
import com.zenvero.advista.sdk.AdvistaSdk;

import io.dcloud.api.custom.UniAdCustomAdapter;
import io.dcloud.api.custom.base.UniAdPrivacyConfig;
import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.UniAdCustomBaseLoader;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The uni-ad custom adapter, driven the way the uni-ad runtime drives it: the adapter is created
 * from the class name the app's manifest gives, initialised with the ad network's settings and
 * asked for a loader per ad type (1 splash, 4 native, 9 rewarded video, 15 interstitial); the
 * test hears every callback in order. eachAdKindLoadsAndShows is the short example of the whole job.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvistaCustomAdapterTest {

    /**
     * Type 2 is not listed; eachAdKindLoadsAndShows shows that the adapter returns no loader for
     * it.
     */
    private static final int[] AD_TYPES = {1, 4, 9, 15};

    /**
     * The adapter and every loader add to this same list, so it holds one interleaved order of
     * their callbacks.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() {
        // The flag is static, so without this reset a test that never calls init could see the
        // state an earlier test left behind.
        AdvistaCustomAdapter.isInitialized = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Interstitial and rewarded ads add their views to this frame, so later tests find them
        // through content.getChildAt.
        content = activity.findViewById(android.R.id.content);
    }

    /** The runtime's part: creates the adapter the manifest names. */
    private UniAdCustomAdapter adapter() throws Exception {
        Context app = activity.getApplication();
        // The class name is the string under the application meta-data key uniad.custom.adapter.
        String name = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("uniad.custom.adapter");
        UniAdCustomAdapter adapter = (UniAdCustomAdapter) Class.forName(name).getDeclaredConstructor().newInstance();
        adapter.setEvents(events::add);
        return adapter;
    }

    private UniAdCustomAdapter initialisedAdapter() throws Exception {
        UniAdCustomAdapter adapter = adapter();
        adapter.init(activity, new JSONObject().put("appid", "app-1"));
        // The init callback is dropped so that a test's first assertEvents sees only load and show
        // callbacks.
        events.clear();
        return adapter;
    }

    @SuppressWarnings("unchecked")
    private <T extends UniAdCustomBaseLoader> T load(UniAdCustomAdapter adapter, int adType, UniAdSlot slot) {
        // The cast is unchecked, so only types the adapter serves may be passed: for type 2
        // getAdsByType returns null and setEvents would throw.
        T loader = (T) adapter.getAdsByType(adType);
        // Events are hooked up before load, because the tests check the load's callback right
        // after load returns.
        loader.setEvents(events::add);
        loader.load(activity, slot);
        return loader;
    }

    private static UniAdSlot slot(String slotId) {
        // The native test finds the 600 as the rendered view's layout width.
        return new UniAdSlot(slotId, "user-1", "extra", 600, 300);
    }

    private static void tapClose(View adView) {
        // On a splash this tagged view is the skip control, which reports skip; on the other kinds
        // it reports close.
        adView.findViewWithTag("close").performClick();
    }

    private static void waitSeconds(int seconds) {
        // Advances the main looper's clock, so delayed tasks such as the splash's self-close or
        // the end of the video run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void assertEvents(String... expected) {
        // The whole list is compared in order, so an extra, missing or reordered callback fails.
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    @Test
    public void initialisesWithItsConfig() throws Exception {
        // A plain adapter() is used here, not initialisedAdapter, so that a failing init can be
        // observed.
        UniAdCustomAdapter adapter = adapter();
        assertTrue(adapter instanceof AdvistaCustomAdapter);

        // With no appid the init fails with code -1 and the static flag stays false.
        adapter.init(activity, new JSONObject());
        assertEvents("initFail -1 appId is empty");
        assertFalse(AdvistaCustomAdapter.isInitialized);

        adapter.init(activity, new JSONObject().put("appid", "app-1"));
        assertEvents("initSuccess");
        // A second, fresh instance also reports initSuccess while the static flag stays true.
        adapter().init(activity, new JSONObject().put("appid", "app-1"));
        assertEvents("initSuccess");
        assertTrue(AdvistaCustomAdapter.isInitialized);
    }

    @Test
    public void privacySettingsReachTheSdk() throws Exception {
        UniAdCustomAdapter adapter = initialisedAdapter();
        adapter.setPersonalAd(false);
        assertFalse(AdvistaSdk.getInstance().getCustomParams().isUsePersonalRecommend());

        // Judging by the assertions below, the seven flags map in order to Android ID, IMEI, OAID,
        // app list, MAC, location and Wi-Fi state; the earlier personal-ad choice stays false.
        adapter.setPrivacyConfig(new UniAdPrivacyConfig(true, false, true, false, true, false, true));
        AdConfig params = AdvistaSdk.getInstance().getCustomParams();
        assertFalse(params.isUsePersonalRecommend());
        assertTrue(params.isCanGetAndroidId());
        assertFalse(params.isCanGetImei());
        assertTrue(params.isCanGetOaid());
        assertFalse(params.isCanGetAppList());
        assertTrue(params.isCanGetMac());
        assertFalse(params.isCanGetGeo());
        assertTrue(params.isCanGetWifiState());

        // A null config leaves the SDK's params object in place, as the same instance.
        adapter.setPrivacyConfig(null);
        assertSame(params, AdvistaSdk.getInstance().getCustomParams());

        // A later personal-ad choice keeps the privacy settings.
        adapter.setPersonalAd(true);
        // The params are read again because setPersonalAd may replace the object; the IMEI flag
        // staying false shows the privacy settings carried over.
        params = AdvistaSdk.getInstance().getCustomParams();
        assertTrue(params.isUsePersonalRecommend());
        assertFalse(params.isCanGetImei());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void eachAdKindLoadsAndShows() throws Exception {
        UniAdCustomAdapter adapter = initialisedAdapter();
        assertNull(adapter.getAdsByType(2));

        // Splash: shown in the runtime's container, tapped, then it closes by itself.
        AdvistaCustomSplashLoader splash = load(adapter, 1, slot("splash-1"));
        assertEvents("loaded");
        assertTrue(splash.isReady());
        FrameLayout container = new FrameLayout(activity);
        content.addView(container);
        splash.show(container);
        // Child 0 is the splash view the loader put into the container.
        container.getChildAt(0).performClick();
        // Five seconds of looper time lets the splash close itself, which reports close and
        // empties the container.
        waitSeconds(5);
        assertEvents("show", "click", "close");
        assertEquals(0, container.getChildCount());

        // Interstitial: shown over the activity, tapped, closed.
        AdvistaCustomInterstitialLoader interstitial = load(adapter, 15, slot("inter-1"));
        interstitial.show(activity);
        // Index 1 is used because the splash's now-empty container is still child 0 of content.
        View adView = content.getChildAt(1);
        adView.performClick();
        tapClose(adView);
        assertEvents("loaded", "show", "click", "close");
        assertEquals(1, content.getChildCount());

        // Rewarded video: watched to its end, rewarded, then closed.
        AdvistaCustomRewardLoader reward = load(adapter, 9, slot("reward-1"));
        reward.show(activity);
        adView = content.getChildAt(1);
        // Fifteen seconds of looper time plays the video to its end, giving playEnd and reward
        // before the close tap.
        waitSeconds(15);
        tapClose(adView);
        assertEvents("loaded", "show", "playEnd", "reward", "close");

        // Native: one ad, rendered, placed in the page at the slot's size, tapped, closed.
        AdvistaCustomNativeLoader nativeLoader = load(adapter, 4, slot("feed-1"));
        // "loaded 1" below reports the one ad this load yields.
        UniAdCustomNativeAd ad = nativeLoader.getAds().get(0);
        ad.render();
        View nativeView = ad.getNativeAd();
        assertEquals(600, nativeView.getLayoutParams().width);
        content.addView(nativeView);
        nativeView.performClick();
        tapClose(nativeView);
        assertEvents("loaded 1", "renderSuccess", "renderSuccess", "show", "click", "close");
    }

    @Test
    public void aSkippedSplashReportsASkip() throws Exception {
        AdvistaCustomSplashLoader splash = load(initialisedAdapter(), 1, slot("splash-1"));
        // Here the splash goes straight into content, so its view is child 0.
        splash.show(content);
        // Tapping the skip control ends the splash with skip, and the five seconds that follow add
        // no close.
        tapClose(content.getChildAt(0));
        waitSeconds(5);
        assertEvents("loaded", "show", "skip");
    }

    @Test
    public void aFailedShowReachesTheRuntime() throws Exception {
        AdvistaCustomRewardLoader reward = load(initialisedAdapter(), 9, slot("reward-1"));
        reward.show(activity);
        // After the close, a second show of the same ad reports playError 4001 instead of showing.
        tapClose(content.getChildAt(0));
        reward.show(activity);
        assertEvents("loaded", "show", "close", "playError 4001 the ad was closed");
    }

    @Test
    public void aBiddingSlotGetsItsPriceBeforeTheLoad() throws Exception {
        UniAdCustomAdapter adapter = initialisedAdapter();
        for (int adType : AD_TYPES) {
            UniAdCustomBaseLoader loader = adapter.getAdsByType(adType);
            loader.setEvents(events::add);
            // Bid type 1 makes the loader report its price (0 here) before loaded.
            loader.setBidType(1);
            loader.load(activity, slot("bid-" + adType));
            assertEquals("ad type " + adType, "bidPrice 0", events.get(0));
            // startsWith is used because the native loader appends its ad count, as in "loaded 1".
            assertTrue(events.get(1).startsWith("loaded"));
            events.clear();
        }
    }

    @Test
    public void noFillReachesTheRuntimeAsALoadFailure() throws Exception {
        // This adapter is never initialised, so each ad type fails its load with 204.
        UniAdCustomAdapter adapter = adapter();
        for (int adType : AD_TYPES) {
            load(adapter, adType, slot("slot-" + adType));
            assertEvents("loadFail 204 no fill: the SDK is not initialised");
        }
        // A show after a failed load adds no view, and the loader stays not ready.
        AdvistaCustomInterstitialLoader interstitial = load(adapter, 15, slot("inter-1"));
        interstitial.show(activity);
        assertFalse(interstitial.isReady());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void loadRefusesAFinishedActivityOrAnEmptySlot() throws Exception {
        UniAdCustomAdapter adapter = initialisedAdapter();
        for (int adType : AD_TYPES) {
            // An empty slot id counts as an empty unitId even though the appid is set.
            load(adapter, adType, slot(""));
            assertEvents("loadFail 0 Advista appId or unitId is empty.");
        }
        // Once the activity is finishing, even valid slots fail with "activity is null".
        activity.finish();
        for (int adType : AD_TYPES) {
            load(adapter, adType, slot("slot-" + adType));
            assertEvents("loadFail 0 activity is null");
        }
    }
}
