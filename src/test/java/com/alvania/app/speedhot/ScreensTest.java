/*
 * Robolectric tests of the secondary screens. They cover the success screen's locale details,
 * banner and five-star rating prompt, the menu leading to FAQ and Proxy, the back behaviour of
 * each screen, and MainActivity's double-back exit. Drawables are checked through the resource id
 * they were created from. Ads are checked through the AdCore log lines that AppStartTest.logs
 * reads.
 */
package com.alvania.app.speedhot;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Each call pops the next started activity, so consecutive calls see consecutive starts.
     */
    private static String startedClass(Activity screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Stars below the index filled must use the filled drawable and the rest the empty one. For
     * example, filled 3 means star_1 to star_3 are filled and star_4 and star_5 are empty.
     */
    private static void assertStars(SucActivity screen, int filled) {
        int[] stars = {R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5};
        for (int i = 0; i < stars.length; i++) {
            ImageView star = screen.findViewById(stars[i]);
            assertEquals(i < filled ? R.drawable.xingxing_pingjia : R.drawable.xingxing_weipingjia,
                    shadowOf(star.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Each call builds a new instance, which reads the stored GdVal afresh.
     */
    private static SucActivity success() {
        return Robolectric.buildActivity(SucActivity.class).setup().get();
    }

    @Test
    public void successScreenShowsLocaleTimeZoneAndBannerAndBackCloses() {
        SucActivity screen = success();
        Locale locale = Locale.getDefault();
        // Language, display country and country code all come from the default Locale; for en_US
        // these are en, United States and US.
        assertEquals(locale.getLanguage(), text(screen, R.id.reg_txt));
        assertEquals(locale.getDisplayCountry(), text(screen, R.id.city_txt));
        assertEquals(locale.getCountry(), text(screen, R.id.cuy_txt));
        // The zone is shown by its short name with daylight set to true, because getDisplayName is
        // called with true.
        assertEquals(TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT), text(screen, R.id.tizo_txt));
        // guid_bg is the rating prompt, which shows while GdVal is not stored.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.guid_bg).getVisibility());
        assertTrue(AppStartTest.logs("AdCore").contains("native banner 1 in suc_adbg"));

        // System back finishes the screen and asks for the "sucback" interstitial.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(AppStartTest.logs("AdCore").contains("interstitial sucback"));
    }

    @Test
    public void ratingRules() {
        SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("all_info_data", 0);
        SucActivity screen = success();
        View overlay = screen.findViewById(R.id.guid_bg);
        // Submitting with no star chosen keeps the prompt open.
        screen.findViewById(R.id.sub_btn).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // With 3 stars, submit hides the prompt, stores GdVal as 1 and opens no store page. The
        // next success screen then no longer shows the prompt.
        screen.findViewById(R.id.star_3).performClick();
        assertStars(screen, 3);
        screen.findViewById(R.id.sub_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(1, info.getInt("GdVal", 0));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(View.GONE, success().findViewById(R.id.guid_bg).getVisibility());

        // Clearing the preferences brings the prompt back. With 5 stars, submit opens the store
        // page through the market scheme, pinned to the com.android.vending package.
        info.edit().clear().commit();
        screen = success();
        screen.findViewById(R.id.star_5).performClick();
        assertStars(screen, 5);
        screen.findViewById(R.id.sub_btn).performClick();
        shadowOf(getMainLooper()).idle();
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.alvania.app.speedhot", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());

        info.edit().clear().commit();
        // Close and Later both hide the prompt without storing GdVal, so the prompt would show
        // again next time.
        for (int button : new int[]{R.id.close_btn, R.id.later_btn}) {
            screen = success();
            screen.findViewById(button).performClick();
            assertEquals(View.GONE, screen.findViewById(R.id.guid_bg).getVisibility());
            assertEquals(0, info.getInt("GdVal", 0));
        }
    }

    @Test
    public void menuOpensFaqAndProxyAndBackCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu button opens SysActivity, which is then built from that same intent.
        main.findViewById(R.id.main_sysbtn).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SysActivity.class.getName(), open.getComponent().getClassName());

        SysActivity menu = Robolectric.buildActivity(SysActivity.class, open).setup().get();
        // startedClass pops each intent, so the FAQ start and the Proxy start are checked in turn.
        menu.findViewById(R.id.sys_faqbtn).performClick();
        assertEquals(FaqActivity.class.getName(), startedClass(menu));
        menu.findViewById(R.id.sys_proxybtn).performClick();
        assertEquals(ProxyActivity.class.getName(), startedClass(menu));
        menu.findViewById(R.id.sys_backbtn).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void faqAndProxyClose() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        // The back buttons and Proxy's system back all finish their screen, and none of these
        // three asks for an interstitial.
        faq.findViewById(R.id.faq_backbtn).performClick();
        assertTrue(faq.isFinishing());
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class).setup().get();
        proxy.findViewById(R.id.proxy_backbtn).performClick();
        assertTrue(proxy.isFinishing());
        proxy = Robolectric.buildActivity(ProxyActivity.class).setup().get();
        proxy.onBackPressed();
        assertTrue(proxy.isFinishing());
        assertFalse(AppStartTest.logs("AdCore").stream().anyMatch(m -> m.startsWith("interstitial")));

        faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        // Only FAQ's system back asks for an interstitial, at the "faqback" place.
        faq.onBackPressed();
        assertTrue(faq.isFinishing());
        assertTrue(AppStartTest.logs("AdCore").contains("interstitial faqback"));
    }

    @Test
    public void backTwiceExitsOnlyWhenNotConnected() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen puts native banner slot 1 into main_adbg when it is created.
        assertTrue(AppStartTest.logs("AdCore").contains("native banner 1 in main_adbg"));
        // The first back only shows a toast. The second back finishes the screen.
        main.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The toast count of 1 is the toast from the first instance. So in state 1, neither back
        // press shows a toast, and the screen does not finish.
        MainActivity.setConnectionState(main, 1);
        main.onBackPressed();
        main.onBackPressed();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }
}
