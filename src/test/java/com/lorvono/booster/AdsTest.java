/*
 * Robolectric tests of which ad each screen keeps: the boost done screen's card keeps only the
 * Facebook native ad, the battery schedule screen keeps only the Facebook banner, and a premium
 * user gets neither an ad view nor a visible container. MainActivity.mIsPremium is static, so
 * setUp and tearDown both clear it, keeping a premium test from leaking into the next one. Each
 * test destroys its activities when it is done.
 */
package com.lorvono.booster;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.assistivetouchteam.cleaner.R;
import com.lorvono.booster.activity.BatteryScheduleActivity;
import com.lorvono.booster.activity.MainActivity;
import com.lorvono.booster.activity.PhoneBoostDoneActivity;
import com.lorvono.booster.util.AdmobNativeAdvanceUtils;
import com.lorvono.booster.util.AppLovinUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() {
        MainActivity.mIsPremium = false;
    }

    @After
    public void tearDown() {
        MainActivity.mIsPremium = false;
    }

    /**
     * setup drives create, start and resume; the 5 s idle then advances the main looper's clock
     * past every posted delay, so the ad card's tasks have all run.
     */
    private ActivityController<PhoneBoostDoneActivity> boostDoneAfterAnimations() {
        ActivityController<PhoneBoostDoneActivity> controller =
                Robolectric.buildActivity(PhoneBoostDoneActivity.class).setup();
        // Ring (2 s), tick animation, then the 500 ms delay before the ad card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return controller;
    }

    private ActivityController<BatteryScheduleActivity> schedule() {
        // The mode list is passed as the string "[]", an empty array.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatteryScheduleActivity.class)
                .putExtra("INTENT_EXTRA_MODE_LIST", "[]");
        ActivityController<BatteryScheduleActivity> controller =
                Robolectric.buildActivity(BatteryScheduleActivity.class, intent).setup();
        // Runs only what is already due, without advancing the clock, unlike the idleFor above.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void doneScreenShowsTheFacebookNativeAdInItsCardInsteadOfTheOthers() {
        ActivityController<PhoneBoostDoneActivity> controller = boostDoneAfterAnimations();
        PhoneBoostDoneActivity activity = controller.get();

        assertTrue(activity.findViewById(R.id.phone_boost_done_ads_container).isShown());
        ViewGroup nativeAds = activity.findViewById(R.id.native_ads_container);
        // One child means exactly one Facebook ad view was added to the card.
        assertEquals(1, nativeAds.getChildCount());
        assertTrue(nativeAds.isShown());
        assertEquals("Ad", ((TextView) nativeAds.findViewById(R.id.native_ad_title)).getText().toString());
        assertEquals("Open", ((TextView) nativeAds.findViewById(R.id.native_ad_call_to_action)).getText().toString());
        // The Facebook ad replaces the AdMob native ad and the AppLovin MREC, loaded as well.
        assertTrue(AdmobNativeAdvanceUtils.isNativeAdsLoaded);
        assertTrue(AppLovinUtil.isMrectLoaded);
        // Both other slots are GONE even though their ads loaded, which is what replacing them
        // means here.
        assertEquals(View.GONE, activity.findViewById(R.id.admob_native_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.applovin_mrec_container).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void scheduleScreenShowsTheFacebookBannerInsteadOfTheAdmobOne() {
        ActivityController<BatteryScheduleActivity> controller = schedule();
        BatteryScheduleActivity activity = controller.get();

        ViewGroup banner = activity.findViewById(R.id.adViewContainer);
        assertTrue(banner.isShown());
        assertEquals(1, banner.getChildCount());
        // The label is the first child of the banner's single child view.
        TextView ad = (TextView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        assertEquals("Ad", ad.getText().toString());
        ViewGroup admobBanner = activity.findViewById(R.id.admob_banner_container);
        // The AdMob banner view was still added, as one child, but its container is not shown
        // because the Facebook banner won.
        assertEquals(1, admobBanner.getChildCount());
        assertFalse(admobBanner.isShown());
        controller.pause().stop().destroy();
    }

    @Test
    public void premiumUserGetsNoAdRequestAndNoAdContainer() {
        // Set before either screen is built, so both start out premium.
        MainActivity.mIsPremium = true;

        ActivityController<BatteryScheduleActivity> schedule = schedule();
        BatteryScheduleActivity scheduleActivity = schedule.get();
        assertFalse(scheduleActivity.findViewById(R.id.adViewContainer).isShown());
        assertFalse(scheduleActivity.findViewById(R.id.admob_banner_container).isShown());
        // No children in either container means no banner view was ever added, so no request was
        // made.
        assertEquals(0, ((ViewGroup) scheduleActivity.findViewById(R.id.adViewContainer)).getChildCount());
        assertEquals(0, ((ViewGroup) scheduleActivity.findViewById(R.id.admob_banner_container)).getChildCount());
        schedule.pause().stop().destroy();

        ActivityController<PhoneBoostDoneActivity> done = boostDoneAfterAnimations();
        PhoneBoostDoneActivity doneActivity = done.get();
        assertFalse(doneActivity.findViewById(R.id.phone_boost_done_ads_container).isShown());
        assertEquals(0, ((ViewGroup) doneActivity.findViewById(R.id.native_ads_container)).getChildCount());
        // AppLovinUtil.loadMrect adds an AdView to this container, so zero children shows it never
        // ran.
        assertEquals(0, ((ViewGroup) doneActivity.findViewById(R.id.applovin_mrec_container)).getChildCount());
        done.pause().stop().destroy();
    }
}
