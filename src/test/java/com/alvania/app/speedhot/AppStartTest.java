/*
 * Robolectric tests of the app's start: MyApplication's start work and install-referrer rules,
 * LauncherActivity's consent overlay and delayed hand-off, the remote host list and the
 * notification channels. Results are read from ShadowLog lines under the AnalyticsLogger and
 * AdCore tags, from the all_info_data preferences and from Robolectric's record of started
 * activities. The runner gives each test a new application. AdCore's flags, adIds and
 * MainActivity.serverHosts are static, though, and outlive a test, so each test that changes them
 * puts them back.
 */
package com.alvania.app.speedhot;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ads.AdCore;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The cast holds only if the manifest names MyApplication. Its onCreate has already run once
     * the application is obtained, which the first test relies on.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /**
     * Returns only the message texts for one tag, in log order. The other test classes use it too.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private SharedPreferences info() {
        // Mode 0 is MODE_PRIVATE. The file name must match the one the app writes to.
        return app.getSharedPreferences("all_info_data", 0);
    }

    @After
    public void resetAdFlags() {
        // The referrer rules set these static flags, which would otherwise carry over into later
        // tests in the same JVM.
        AdCore.nativeEnabled = false;
        AdCore.maskDisabled = false;
    }

    @Test
    public void startInitialisesAnalyticsAndAdsAndQueriesTheReferrerWithoutStoringIt() {
        assertTrue(logs("AnalyticsLogger").contains("initialized for com.alvania.app.speedhot"));
        assertTrue(logs("AdCore").stream().anyMatch(m -> m.startsWith("init")));
        // The referrer client is created at start, but no referrer has been applied yet, so the
        // stored value is still 0.
        assertNotNull(app.referrerClient);
        assertEquals(0, app.getInlVal());
    }

    @Test
    public void playStoreInstallRegistersAdIdsAndOtherInstallersAreLogged() {
        // Any installer other than the Play Store package is only logged, as an installname event.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.example.store");
        // onCreate is called again by hand because the installer is read during it.
        app.onCreate();
        assertTrue(logs("AnalyticsLogger").contains("installname item_name=com.example.store"));

        // adIds is static and may still hold ids from earlier starts. Clearing it first means the
        // counts show this start alone: three ids each for slots 3 and 5.
        AdCore.adIds.clear();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        app.onCreate();
        assertEquals(3, AdCore.adIds.get(3).size());
        assertEquals(3, AdCore.adIds.get(5).size());
    }

    @Test
    public void referrerRules() {
        // An empty referrer changes nothing.
        app.applyReferrer("");
        assertEquals(0, app.getInlVal());

        // A referrer that contains adsplayload sets the stored value to 1 and leaves native ads
        // off.
        app.applyReferrer("adsplayload&utm_source=x");
        assertEquals(1, app.getInlVal());
        assertFalse(AdCore.nativeEnabled);

        // Any other utm_source turns native ads on and does not disable the mask.
        app.applyReferrer("utm_source=x");
        assertTrue(AdCore.nativeEnabled);
        assertFalse(AdCore.maskDisabled);

        // Native ads are switched off by hand first, so the google-play case shows that it
        // disables the mask without turning them on.
        AdCore.nativeEnabled = false;
        app.applyReferrer("utm_source=google-play");
        assertTrue(AdCore.maskDisabled);
        assertFalse(AdCore.nativeEnabled);
    }

    @Test
    public void firstRunAcceptStoresTheFlagAndOpensMainAfterTheDelay() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View overlay = launcher.findViewById(R.id.lh_wl);
        // With no WlVal stored, as on a first run, the consent overlay is shown.
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Accepting stores WlVal as 1 and hides the overlay.
        launcher.findViewById(R.id.lh_ac_btn).performClick();
        assertEquals(1, info().getInt("WlVal", 0));
        assertEquals(View.GONE, overlay.getVisibility());

        // The hand-off fires at exactly 6000 ms of looper time: after 5999 ms nothing has started,
        // and one more millisecond starts MainActivity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5999));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // The launcher finishes itself and asks for the interstitial at the "luncher" place.
        assertTrue(launcher.isFinishing());
        assertTrue(logs("AdCore").contains("interstitial luncher"));
    }

    @Test
    public void privacySharesTheStoreLinkAndCloseFinishes() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Tapping the privacy text shares the store link through a chooser. The share intent
        // itself sits inside the chooser under EXTRA_INTENT.
        launcher.findViewById(R.id.lh_pri_txt).performClick();
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.alvania.app.speedhot",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Close finishes the launcher and starts no activity.
        launcher.findViewById(R.id.lh_close_btn).performClick();
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void laterRunsSkipTheOverlayAndOpenMain() {
        // commit() writes synchronously, so the launcher built next already sees consent as given
        // and skips the overlay.
        info().edit().putInt("WlVal", 1).commit();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(View.GONE, launcher.findViewById(R.id.lh_wl).getVisibility());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingOrRotatingDuringTheDelayOpensMainAtMostOnce() {
        info().edit().putInt("WlVal", 1).commit();
        ActivityController<LauncherActivity> rotated = Robolectric.buildActivity(LauncherActivity.class).setup();
        // recreate() destroys and rebuilds the launcher during the delay. Starts are read from the
        // application's record because the instance changes, and exactly one start of the main
        // screen must be there.
        rotated.recreate();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedActivity());

        ActivityController<LauncherActivity> left = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Backing out and destroying the launcher during the delay must leave nothing to start
        // when the 6 seconds pass.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void remoteHostListReplacesTheBuiltInHosts() {
        // The built-in array is kept so the test can check that it is the very same object and can
        // restore it afterwards.
        String[] builtIn = MainActivity.serverHosts;
        try {
            Robolectric.buildActivity(LauncherActivity.class).setup();
            shadowOf(getMainLooper()).idle();
            // With no remote.servers property, the field still holds the same array object, not a
            // copy.
            assertSame(builtIn, MainActivity.serverHosts);

            // A dash-joined list in remote.servers replaces the array with its parts in order: two
            // hosts give two elements.
            System.setProperty("remote.servers", "127.0.0.1-127.0.0.2");
            Robolectric.buildActivity(LauncherActivity.class).setup();
            shadowOf(getMainLooper()).idle();
            assertArrayEquals(new String[]{"127.0.0.1", "127.0.0.2"}, MainActivity.serverHosts);
        } finally {
            // This runs in finally so that a failed assertion cannot leak the property or the
            // replaced hosts into later tests.
            System.clearProperty("remote.servers");
            MainActivity.serverHosts = builtIn;
        }
    }

    @Test
    public void notificationChannelsAreCreatedWithTheirNames() {
        // The whole id-to-name map is compared, so an extra or missing channel fails as well as a
        // wrong name.
        app.createNotificationChannels();
        Map<String, String> names = new HashMap<>();
        for (NotificationChannel channel : app.getSystemService(NotificationManager.class).getNotificationChannels()) {
            names.put(channel.getId(), channel.getName().toString());
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("openvpn_bg", app.getString(R.string.channel_name_background));
        expected.put("openvpn_newstat", app.getString(R.string.channel_name_status));
        expected.put("openvpn_userreq", app.getString(R.string.channel_name_userreq));
        assertEquals(expected, names);
    }
}
