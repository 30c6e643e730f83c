/*
 * Robolectric tests of the connect flow, from MainActivity through LaunchVPN to OpenVPNService and
 * back. connect() plays Android's part: it runs LaunchVPN over the paused main screen and delivers
 * the service intent it started by hand. State is read from the status text, from which of the
 * three buttons is visible, and from ProfileStore and the app's files. VpnStatus is static, so
 * @After returns it to NOPROCESS before the next test.
 */
package com.alvania.app.speedhot;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.evmelor.oplib.main.ConnectionStatus;
import com.evmelor.oplib.main.LaunchVPN;
import com.evmelor.oplib.main.OpenVPNService;
import com.evmelor.oplib.main.VpnProfile;
import com.evmelor.oplib.main.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.Arrays;

import ads.AdCore;
import sdk.vpn.core.service.ProfileStore;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created before MainActivity so that its binder is already registered when the screen binds
     * to the service.
     */
    private ServiceController<OpenVPNService> service;
    private ActivityController<MainActivity> main;

    /** Android's part: the service's binder goes to the app's bindService. */
    @Before
    public void startMainScreen() {
        service = Robolectric.buildService(OpenVPNService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.get().onBind(new Intent(OpenVPNService.START_SERVICE)));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the posted bind callbacks so the screen holds its service connection before any
        // tap.
        shadowOf(getMainLooper()).idle();
        // Drops the services started during setup, so getNextStartedService later returns only the
        // one LaunchVPN starts.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void endTunnel() {
        // Without this reset, the next test's main screen would start in the leftover level.
        VpnStatus.updateState("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        AdCore.maskDisabled = false;
    }

    private String status() {
        return ((TextView) main.get().findViewById(R.id.main_contxt)).getText().toString();
    }

    /**
     * Exactly one of the three connection buttons may be visible. The other two must be GONE, not
     * INVISIBLE.
     */
    private void assertOnlyShown(int button) {
        for (int id : new int[]{R.id.main_noctbtn, R.id.main_ctingbtn, R.id.main_ctedbtn}) {
            assertEquals(id == button ? View.VISIBLE : View.GONE, main.get().findViewById(id).getVisibility());
        }
    }

    /** Taps connect and returns the LaunchVPN intent that MainActivity started. */
    private Intent tapConnect() {
        main.get().findViewById(R.id.main_noctbtn).performClick();
        // The screen switches to Connecting at once, before any VPN status arrives.
        assertEquals("Connecting", status());
        assertOnlyShown(R.id.main_ctingbtn);
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** Android's part, with VPN consent given before: LaunchVPN runs over the paused main screen. */
    private String connect() {
        // A null prepare result means VPN consent was already given, so LaunchVPN shows no system
        // dialog.
        ShadowVpnService.setPrepareResult(null);
        Intent launch = tapConnect();
        // The main screen is paused as it would be under LaunchVPN. It ignores status changes
        // while paused and catches up on resume.
        main.pause();
        Robolectric.buildActivity(LaunchVPN.class, launch).setup();
        // Robolectric only records LaunchVPN's startService, so the recorded intent is passed to
        // the service by hand, with flags 0 and start id 1.
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        main.resume();
        shadowOf(getMainLooper()).idle();
        // The saved profile's UUID travels in this extra, and the tests use it to look the profile
        // up.
        return launch.getStringExtra("de.blinkt.openvpn.shortcutProfileUUID");
    }

    @Test
    public void connectSavesTheProfileReachesConnectedAndOpensSuccessOnce() {
        String uuid = connect();
        VpnProfile profile = ProfileStore.getInstance(app).get(uuid);
        // The profile is named after the device model and points at one of the current hosts, on
        // port 28864.
        assertEquals(Build.MODEL, profile.mName);
        assertTrue(Arrays.asList(MainActivity.serverHosts).contains(profile.mServerName));
        assertEquals("28864", profile.mServerPort);
        // The app list is saved with the disallowed flag set and must name this app and
        // com.android.email.
        assertTrue(profile.mAllowedAppsVpnAreDisallowed);
        assertTrue(profile.mAllowedAppsVpn.contains(app.getPackageName()));
        assertTrue(profile.mAllowedAppsVpn.contains("com.android.email"));
        // The profile is also written to a file named after its UUID with the suffix .vp.
        assertTrue(Arrays.asList(app.fileList()).contains(uuid + ".vp"));

        assertEquals("Connected", status());
        assertOnlyShown(R.id.main_ctedbtn);
        // Once connected, the success screen opens after a delay that is over within 400 ms of
        // looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(SucActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        // A pause and resume while still connected must not open the success screen again, even
        // after another second.
        main.pause();
        main.resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void maskDisabledConnectsToTheFallbackHost() {
        // With the mask disabled, the profile targets fallbackHost instead of a host from
        // serverHosts. The tap alone saves the profile, so LaunchVPN is not run here.
        AdCore.maskDisabled = true;
        String uuid = tapConnect().getStringExtra("de.blinkt.openvpn.shortcutProfileUUID");
        assertEquals(MainActivity.fallbackHost, ProfileStore.getInstance(app).get(uuid).mServerName);
    }

    @Test
    public void disconnectStopsTheServiceAndRemovesTheProfile() {
        String uuid = connect();
        // Tapping the connected button makes the service stop itself and deletes the profile from
        // the store and from disk.
        main.get().findViewById(R.id.main_ctedbtn).performClick();

        assertEquals("Not Connected", status());
        assertOnlyShown(R.id.main_noctbtn);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(ProfileStore.getInstance(app).get(uuid));
        assertFalse(Arrays.asList(app.fileList()).contains(uuid + ".vp"));
    }

    @Test
    public void statusMirrorFollowsTheLevelsWhileResumed() {
        // A level that is still connecting shows Connecting.
        VpnStatus.updateState("WAIT", "", ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
        assertEquals("Connecting", status());

        // Updates that arrive while the screen is paused are not shown. On resume the current
        // level is read, and the screen shows Connected.
        main.pause();
        VpnStatus.updateState("CONNECTED", "", ConnectionStatus.LEVEL_CONNECTED);
        assertEquals("Connecting", status());

        main.resume();
        assertEquals("Connected", status());
        assertOnlyShown(R.id.main_ctedbtn);
        // Reaching Connected through a status update rather than a tap does not open the success
        // screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        // While the screen is resumed, dropping to not connected resets the text and the buttons
        // at once.
        VpnStatus.updateState("NOPROCESS", "", ConnectionStatus.LEVEL_NOTCONNECTED);
        assertEquals("Not Connected", status());
        assertOnlyShown(R.id.main_noctbtn);
    }

    @Test
    public void refusedConsentBringsBackNotConnected() {
        // A non-null prepare result makes LaunchVPN ask for consent with this intent.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.action.CONFIRM"));
        Intent launch = tapConnect();
        main.pause();
        LaunchVPN launchVpn = Robolectric.buildActivity(LaunchVPN.class, launch).setup().get();
        // The consent screen answers RESULT_CANCELED, so LaunchVPN finishes and never starts the
        // service.
        Intent consent = shadowOf(launchVpn).getNextStartedActivityForResult().intent;
        shadowOf(launchVpn).receiveResult(consent, Activity.RESULT_CANCELED, null);

        assertTrue(launchVpn.isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
        // On resume, the screen falls back from Connecting to Not Connected.
        main.resume();
        assertEquals("Not Connected", status());
        assertOnlyShown(R.id.main_noctbtn);
    }
}
