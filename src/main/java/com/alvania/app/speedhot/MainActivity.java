/*
 * Runs a one-screen VPN client. Tapping connect fills a built-in OpenVPN config template with a
 * randomly picked host and a fixed port. The library's parser and profile store turn it into a
 * saved profile, which LaunchVPN starts. Tapping the connected or connecting button stops the VPN
 * and deletes that profile. Progress comes back through VpnStatus callbacks, which are folded into
 * a 0/1/2 state that picks one of three buttons and a status text. Listeners and the service
 * binding are attached in onResume and dropped in onPause, so callbacks and the remote control
 * handle are live only while the screen is in front.
 */
package com.alvania.app.speedhot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evmelor.oplib.main.ConfigParser;
import com.evmelor.oplib.main.ConnectionStatus;
import com.evmelor.oplib.main.LaunchVPN;
import com.evmelor.oplib.main.OpenVPNService;
import com.evmelor.oplib.main.VpnProfile;
import com.evmelor.oplib.main.VpnStatus;

import ads.AdCore;
import sdk.vpn.core.service.ProfileStore;
import sdk.vpn.core.service.VpnServiceControl;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Implementing both VpnStatus listener interfaces lets the activity register itself in onResume
 * and get state changes and traffic counters from the VPN library.
 */
public class MainActivity extends AppCompatActivity implements VpnStatus.ByteCountListener, VpnStatus.StateListener {

    /**
     * Pool that pickServerHost draws from with equal odds; it must stay non-empty because
     * pickServerHost indexes it without a length check, and setServerHosts never installs an empty
     * array.
     */
    public static String[] serverHosts = new String[]{
        "203.0.113.1",
        "203.0.113.2",
        "203.0.113.3",
        "203.0.113.4",
        "203.0.113.5",
        "203.0.113.6",
        "203.0.113.7",
        "203.0.113.8",
        "203.0.113.9",
        "203.0.113.10",
        "203.0.113.11",
        "203.0.113.12",
        "203.0.113.13",
        "203.0.113.14",
        "203.0.113.15",
        "203.0.113.16",
        "203.0.113.17"
    };

    /**
     * Returned by pickServerHost instead of the random pick whenever AdCore.maskDisabled is true.
     */
    public static String fallbackHost = "203.0.113.18";
    /**
     * Held as text because it fills the second %s of the template through String.format rather
     * than being parsed as a number.
     */
    public static String remotePort = "28864";
    /**
     * Empty until the first onCreate decodes encodedConfigTemplate; being static, the decoded text
     * survives across activity instances in the same process.
     */
    public static String configTemplate = "";

    // Base64-encoded; decoded into configTemplate in onCreate
    public static String encodedConfigTemplate = "Y2xpZW50CnByb3RvIHVkcApleHBsaWNpdC1leGl0LW5vdGlmeQpyZW1vdGUgJXMgJXMKZGV2IHR1\n" +
                                                      "bgpyZXNvbHYtcmV0cnkgaW5maW5pdGUKbm9iaW5kCnBlcnNpc3Qta2V5CnBlcnNpc3QtdHVuCnJl\n" +
                                                      "bW90ZS1jZXJ0LXRscyBzZXJ2ZXIKdmVyaWZ5LXg1MDktbmFtZSBzZXJ2ZXJfZ1ZEcDdxNnhFQklP\n" +
                                                      "ZU5mUyBuYW1lCmF1dGggU0hBMjU2CmF1dGgtbm9jYWNoZQpjaXBoZXIgQUVTLTEyOC1HQ00KdGxz\n" +
                                                      "LWNsaWVudAp0bHMtdmVyc2lvbi1taW4gMS4yCnRscy1jaXBoZXIgVExTLUVDREhFLUVDRFNBLVdJ\n" +
                                                      "VEgtQUVTLTEyOC1HQ00tU0hBMjU2Cmlnbm9yZS11bmtub3duLW9wdGlvbiBibG9jay1vdXRzaWRl\n" +
                                                      "LWRucwpzZXRlbnYgb3B0IGJsb2NrLW91dHNpZGUtZG5zICMgUHJldmVudCBXaW5kb3dzIDEwIERO\n" +
                                                      "UyBsZWFrCnZlcmIgMwpjb21wcmVzcyBsejQtdjIKPGNhPgotLS0tLUJFR0lOIENFUlRJRklDQVRF\n" +
                                                      "LS0tLS0KTUlJQndUQ0NBV2VnQXdJQkFnSUpBTElwNXYrdnRpQVZNQW9HQ0NxR1NNNDlCQU1DTUI0\n" +
                                                      "eEhEQWFCZ05WQkFNTQpFMk51WDB4RlF6TndVa2huZVRWU2RuWnRibTR3SGhjTk1qRXdNekUxTURn\n" +
                                                      "ME5ESTVXaGNOTXpFd016RXpNRGcwCk5ESTVXakFlTVJ3d0dnWURWUVFEREJOamJsOU1SVU16Y0ZK\n" +
                                                      "SVozazFVbloyYlc1dU1Ga3dFd1lIS29aSXpqMEMKQVFZSUtvWkl6ajBEQVFjRFFnQUVqTU8xMGVv\n" +
                                                      "cFpxT3NDOU1SdHNvbmhrSWI0RS9kVGdxcEIwaGtMd3RsVVlrLwpWRkNSS0RGMHczLzlIRlMwRFZu\n" +
                                                      "cEIyRFhXdFhsa09FbGxLdDE3SW9wQXFPQmpUQ0JpakFkQmdOVkhRNEVGZ1FVCkwydW51dlRwSnln\n" +
                                                      "bFZpYzVIUi9UT1NZL2o0VXdUZ1lEVlIwakJFY3dSWUFVTDJ1bnV2VHBKeWdsVmljNUhSL1QKT1NZ\n" +
                                                      "L2o0V2hJcVFnTUI0eEhEQWFCZ05WQkFNTUUyTnVYMHhGUXpOd1VraG5lVFZTZG5adGJtNkNDUUN5\n" +
                                                      "S2ViLwpyN1lnRlRBTUJnTlZIUk1FQlRBREFRSC9NQXNHQTFVZER3UUVBd0lCQmpBS0JnZ3Foa2pP\n" +
                                                      "UFFRREFnTklBREJGCkFpQXorcFF6R1RnNE83cFplSWZHc3FZVTl3SzJkMDRGWVJpL3BVcVAwb2lR\n" +
                                                      "NHdJaEFMNUk0VWMyMWpXcW96Mm4KL3B5cnNXTmYyb2NyZGVkaDJtTHp2MExnbzZ2YQotLS0tLUVO\n" +
                                                      "RCBDRVJUSUZJQ0FURS0tLS0tCjwvY2E+CjxjZXJ0PgotLS0tLUJFR0lOIENFUlRJRklDQVRFLS0t\n" +
                                                      "LS0KTUlJQnlUQ0NBVytnQXdJQkFnSVFhOUdxNVFVODJqdUlJV1VzN0o2aE1EQUtCZ2dxaGtqT1BR\n" +
                                                      "UURBakFlTVJ3dwpHZ1lEVlFRRERCTmpibDlNUlVNemNGSklaM2sxVW5aMmJXNXVNQjRYRFRJeE1E\n" +
                                                      "TXhOVEE0TkRVeE5Wb1hEVEl6Ck1EWXhPREE0TkRVeE5Wb3dEVEVMTUFrR0ExVUVBd3dDZG5Bd1dU\n" +
                                                      "QVRCZ2NxaGtqT1BRSUJCZ2dxaGtqT1BRTUIKQndOQ0FBUlBrbS9RM1c2OEREWjdMWUJnS1NNL3Bi\n" +
                                                      "amtjRDBOMFA0NEs0NldRUTEzVis5S2tFUVR5MWUvbDdXVQp1S2VHV0lKaC95TmY2dmhwV0VHamZX\n" +
                                                      "Z3YvQXRFbzRHZk1JR2NNQWtHQTFVZEV3UUNNQUF3SFFZRFZSME9CQllFCkZCVyt3Vzk2RThwTkZE\n" +
                                                      "R3NIeTZaTUFKOFI2Z1pNRTRHQTFVZEl3UkhNRVdBRkM5cnA3cjA2U2NvSlZZbk9SMGYKMHprbVA0\n" +
                                                      "K0ZvU0trSURBZU1Sd3dHZ1lEVlFRRERCTmpibDlNUlVNemNGSklaM2sxVW5aMmJXNXVnZ2tBc2lu\n" +
                                                      "bQovNisySUJVd0V3WURWUjBsQkF3d0NnWUlLd1lCQlFVSEF3SXdDd1lEVlIwUEJBUURBZ2VBTUFv\n" +
                                                      "R0NDcUdTTTQ5CkJBTUNBMGdBTUVVQ0lEekMxSlIzdWZYWExlTFdHY1YzUEJXWlliWWxYaE5aVEdH\n" +
                                                      "SytJVm54am1aQWlFQS9TYjAKeHB3OEdQVERiaDJrR2MyQ3hHblJ4NUJpekhqQllpWUJYQzBFVWow\n" +
                                                      "PQotLS0tLUVORCBDRVJUSUZJQ0FURS0tLS0tCjwvY2VydD4KPGtleT4KLS0tLS1CRUdJTiBQUklW\n" +
                                                      "QVRFIEtFWS0tLS0tCk1JR0hBZ0VBTUJNR0J5cUdTTTQ5QWdFR0NDcUdTTTQ5QXdFSEJHMHdhd0lC\n" +
                                                      "QVFRZ1R0K3VFVEF4YkZEcm55dGMKekQzdjlVRXdWNm0yWGo1OUJBbHRTM1VnUVQ2aFJBTkNBQVJQ\n" +
                                                      "a20vUTNXNjhERFo3TFlCZ0tTTS9wYmprY0QwTgowUDQ0SzQ2V1FRMTNWKzlLa0VRVHkxZS9sN1dV\n" +
                                                      "dUtlR1dJSmgveU5mNnZocFdFR2pmV2d2L0F0RQotLS0tLUVORCBQUklWQVRFIEtFWS0tLS0tCjwv\n" +
                                                      "a2V5Pgo8dGxzLWNyeXB0PgojCiMgMjA0OCBiaXQgT3BlblZQTiBzdGF0aWMga2V5CiMKLS0tLS1C\n" +
                                                      "RUdJTiBPcGVuVlBOIFN0YXRpYyBrZXkgVjEtLS0tLQpiNDA5NmE4MzBjMWExMmUzYTYxY2VmZWVk\n" +
                                                      "NWM5NWQ0ZAo3Y2QyNzM0NDBkNmYyOTIxOWI0YmU4MmNkNjJmNWQ2MgoyZTBmOGQwNGIyMGUxYjNk\n" +
                                                      "OWMwMmFiNTU3ZDg3YzFmZAo4ZjI3NDAyM2RjYjRmZDM5MGY0NTM4MDlkNTRkZTMyYwo3YjJhY2Ji\n" +
                                                      "OTkyNWI4NmI2ZTgxYzkxYWMxNzZjNTJhYwpiMjIyNTEzYjdiNWY0MWQzYjViNzU4ZjA4NTA3NDZl\n" +
                                                      "YQo5ZjYxMzkxZDAyZGQ2ZjUyODQ4NjFhOGJhOTc2NWE4NwphNjI5NzJiODA3ZmE1NjkwOTJhZjE0\n" +
                                                      "Yzc3M2UyNTYxMgozOTY2NzA1ZjE2ZjY2ZDQyMWEzODNmNjYzZWJhZjc1Ywo0NTYyMWNkMjE3ZTVj\n" +
                                                      "M2JmNWFlYTM1OTc4YmMyODQwNApmYzk4Nzk3N2MyMTJlZDIxMjVjNzk0NGM3MjM1NDViMwo1NTY3\n" +
                                                      "ZTEwMmE4YWE3YmEyOWZkYmIxOWVkNmRkM2QzNgpjYjhkYTJhYjc5NTIyNjgyNzgyYTE5OWIzNWIx\n" +
                                                      "NDBjYwozYzkzNTZjNGE1YTliMGMxMGY4ZWUzZWVmNjIxYzRkMQo2ZDY1M2EwMTEzNjdjY2IyZWJh\n" +
                                                      "MjIwY2U3MzBkMzc4Mgo5MmU4Nzc5YzUzNjFkOGRjNDlkNTdlY2Y5ZGY2NmRlYQotLS0tLUVORCBP\n" +
                                                      "cGVuVlBOIFN0YXRpYyBrZXkgVjEtLS0tLQo8L3Rscy1jcnlwdD4K\n";

    /**
     * Base64.DEFAULT accepts the embedded newline characters in the encoded constant, so the
     * wrapped lines decode as one payload; the bytes become text in the platform default charset,
     * which is UTF-8 on Android.
     */
    public static String decodeBase64(String text) {
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        return new String(data);
    }

    /**
     * An empty array is ignored, so the pool never becomes empty and the random index stays valid;
     * the clone keeps later edits to the caller's array from changing the pool, and a null
     * argument throws at the length check.
     */
    public static void setServerHosts(String[] value) {
        if (value.length > 0) {
            serverHosts = value.clone();
        }
    }

    /**
     * Rebuilt on every start and swapped for the stored copy reloaded by name; stopVpn looks it up
     * again by the same name before deleting it.
     */
    public VpnProfile vpnProfile;
    public ConfigParser configParser;
    /**
     * Filled from ProfileStore.getInstance each time a profile is added or removed rather than
     * once at creation.
     */
    public ProfileStore profileManager;

    // ui
    public ImageView sysButton, countryImage;
    /**
     * Exactly one of these three is visible at a time, chosen by connectionState in
     * updateState(int).
     */
    public View notConnectedButton, connectingButton, connectedButton;
    public TextView countryText, statusText;
    public View serverButton;
    public FrameLayout adLayout;

    /**
     * True only after the user taps connect; updateState(2) reads it to open SucActivity once and
     * then clears it, so a connected report with no preceding tap opens nothing.
     */
    public boolean connectRequested = false;

    /**
     * Set in onResume and cleared in onPause; the pause path checks it so listener removal and
     * unbinding run at most once per resume.
     */
    public boolean visible = false;
    /**
     * When true, the next onResume loads a banner ad and clears the flag; onPause sets it back to
     * true five seconds later.
     */
    public boolean firstRun = true;

    /**
     * Starts at 0, so the first back press is always far more than 2000 ms after it and shows the
     * toast.
     */
    public long lastBackPressTime = 0;

    /**
     * Null until onServiceConnected delivers the binder; stopVpn skips the remote stop and the
     * profile removal while it is null.
     */
    public VpnServiceControl remoteService;
    /**
     * Set right after bindService is called, before the connection arrives, so for a while it can
     * be true while remoteService is still null.
     */
    public boolean serviceBound = false;

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface wraps the raw binder in a VpnServiceControl proxy so stopVpn can call
            // into the service.
            remoteService = VpnServiceControl.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Runs only when the connection to the service is lost; unbindService in onPause does
            // not trigger it, so remoteService keeps its last proxy after a pause.
            remoteService = null;
        }
    };

    /**
     * Matches exact, case-sensitive codes; any unknown code, including "CA", gets the US flag, and
     * a null code throws on equals. The code "UK" is used, not "GB".
     */
    public static Drawable getCountryFlag(Context context, String country) {
        if (country.equals("US")) {
            return context.getResources().getDrawable(R.drawable.us);
        } else if (country.equals("UK")) {
            return context.getResources().getDrawable(R.drawable.uk);
        } else if (country.equals("FR")) {
            return context.getResources().getDrawable(R.drawable.fr);
        } else if (country.equals("DE")) {
            return context.getResources().getDrawable(R.drawable.de);
        } else if (country.equals("AU")) {
            return context.getResources().getDrawable(R.drawable.au);
        } else if (country.equals("JP")) {
            return context.getResources().getDrawable(R.drawable.jp);
        } else if (country.equals("SG")) {
            return context.getResources().getDrawable(R.drawable.sg);
        } else if (country.equals("NL")) {
            return context.getResources().getDrawable(R.drawable.nl);
        } else if (country.equals("NO")) {
            return context.getResources().getDrawable(R.drawable.no);
        } else if (country.equals("ES")) {
            return context.getResources().getDrawable(R.drawable.es);
        } else if (country.equals("CH")) {
            return context.getResources().getDrawable(R.drawable.ch);
        } else if (country.equals("DK")) {
            return context.getResources().getDrawable(R.drawable.dk);
        } else if (country.equals("BR")) {
            return context.getResources().getDrawable(R.drawable.br);
        } else if (country.equals("CZ")) {
            return context.getResources().getDrawable(R.drawable.cz);
        } else if (country.equals("HK")) {
            return context.getResources().getDrawable(R.drawable.hk);
        } else if (country.equals("IN")) {
            return context.getResources().getDrawable(R.drawable.in);
        } else if (country.equals("IT")) {
            return context.getResources().getDrawable(R.drawable.it);
        } else {
            return context.getResources().getDrawable(R.drawable.us);
        }
    }

    /**
     * Knows only eight codes, so codes with a flag but no name here, such as "NL" or "ES", show
     * the fallback name. "CA" has a name but no flag of its own.
     */
    public static String getCountryName(String country) {
        if(country.equals("US")) {
            return "United State";
        } else if (country.equals("UK")) {
            return "United Kingdom";
        } else if (country.equals("FR")) {
            return "France";
        } else if (country.equals("DE")) {
            return "Germany";
        } else if (country.equals("AU")) {
            return "Australia";
        } else if (country.equals("JP")) {
            return "Japan";
        } else if (country.equals("SG")) {
            return "Singapore";
        } else if (country.equals("CA")) {
            return "Canada";
        }

        return "United State";
    }

    /**
     * Static helpers like this one take the activity explicitly and return the value set, so click
     * listeners can change fields through them.
     */
    public static boolean setConnectRequested(MainActivity activity, boolean val) {
        activity.connectRequested = val;
        return val;
    }

    public static void startConnection(MainActivity activity) {
        activity.connect();
    }

    public static void stopConnection(MainActivity activity) {
        activity.disconnect();
    }

    public static boolean setFirstRun(MainActivity activity, boolean val) {
        activity.firstRun = val;
        return val;
    }

    /**
     * Goes to the int overload of updateState, not the VpnStatus callback that takes a String.
     */
    public static void setConnectionState(MainActivity activity, int state) {
        activity.updateState(state);
    }

    /**
     * Only 0, 1 and 2 have display branches; any other value is stored but changes no view.
     */
    public int connectionState = 0; // 0 - not connected, 1 - connecting, 2 - connected
    public final void updateState(int newState) {
        // Returning early on an unchanged state means repeated callbacks at the same level neither
        // redo the views nor post SucActivity a second time.
        if(connectionState == newState) {
            return;
        }

        connectionState = newState;

        if(newState == 0) {
            notConnectedButton.setVisibility(View.VISIBLE);
            connectingButton.setVisibility(View.GONE);
            connectedButton.setVisibility(View.GONE);

            statusText.setText("Not Connected");
            // All three states use the same white text color; only the label and the visible
            // button differ.
            statusText.setTextColor(getResources().getColor(R.color.colorWhite));
        } else if(newState == 1) {
            notConnectedButton.setVisibility(View.GONE);
            connectingButton.setVisibility(View.VISIBLE);
            connectedButton.setVisibility(View.GONE);

            statusText.setText("Connecting");
            statusText.setTextColor(getResources().getColor(R.color.colorWhite));
        } else if(newState == 2) {
            notConnectedButton.setVisibility(View.GONE);
            connectingButton.setVisibility(View.GONE);
            connectedButton.setVisibility(View.VISIBLE);

            statusText.setText("Connected");
            statusText.setTextColor(getResources().getColor(R.color.colorWhite));

            // Clearing the flag before posting ensures one tap opens SucActivity at most once,
            // even if connected is reported again later.
            if(connectRequested) {
                connectRequested = false;
                // Posted to the main looper with a 400 ms delay, so the new activity starts after
                // the connected button has been shown; the runnable is not cancelled if the
                // activity pauses first.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(MainActivity.this,SucActivity.class);
                        startActivity(intent);
                    }
                }, 400);
            }
        }
    }

    /**
     * Traffic counts are received but not shown; the method exists only to satisfy
     * ByteCountListener.
     */
    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
    }

    /**
     * Folds the library's detailed levels into the three screen states; the work is moved onto the
     * UI thread because it changes views.
     */
    @Override
    public void updateState(final String state, String logmessage, int localizedResId, final ConnectionStatus level, Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Mapping: LEVEL_CONNECTED gives 2, the four in-progress levels listed give 1,
                    // and every other level gives 0.
                    if(level == ConnectionStatus.LEVEL_CONNECTED) {
                        setConnectionState(MainActivity.this, 2);
                    } else if(level == ConnectionStatus.LEVEL_START || level == ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT || level == ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED || level == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET) {
                        setConnectionState(MainActivity.this, 1);
                    } else {
                        setConnectionState(MainActivity.this, 0);
                    }
                } catch (Throwable th) {
                }
            }
        });
    }

    /**
     * Left empty; the screen does not track which profile UUID is connected.
     */
    @Override
    public void setConnectedVpn(String uuid) {

    }

    /**
     * Back is honoured only in state 0, and super is not called, so while connecting or connected
     * a back press does nothing.
     */
    @Override
    public void onBackPressed() {
        if (connectionState == 0) {
            exitOnDoubleBack();
        }
    }

    /**
     * Example: with lastBackPressTime 0, a press at 10000 ms shows the toast and stores 10000. A
     * press at 11500 ms differs by 1500, which is not over 2000, so the activity finishes. A press
     * at 12500 ms instead differs by 2500, so the toast shows again and the timestamp resets.
     */
    public final void exitOnDoubleBack() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), "Press again to exit", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ui .............. //
        sysButton = findViewById(R.id.main_sysbtn);
        // Every view here must exist in activity_main; a missing id would throw later when its
        // listener is set.
        countryImage = findViewById(R.id.main_cyimg);
        notConnectedButton = findViewById(R.id.main_noctbtn);
        connectedButton = findViewById(R.id.main_ctedbtn);
        connectingButton = findViewById(R.id.main_ctingbtn);
        countryText = findViewById(R.id.main_cytxt);
        statusText = findViewById(R.id.main_contxt);
        serverButton = findViewById(R.id.main_serverbtn);
        adLayout = findViewById(R.id.main_adbg);

        // ui listeners ......................... //
        notConnectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before connecting so the later connected report sees it and
                // opens SucActivity.
                MainActivity.setConnectRequested(MainActivity.this, true);
                MainActivity.startConnection(MainActivity.this);
            }
        });

        connectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared so a connected report still in flight does not open
                // SucActivity after the user asked to stop.
                MainActivity.setConnectRequested(MainActivity.this, false);
                MainActivity.stopConnection(MainActivity.this);
            }
        });

        // A tap while connecting cancels the attempt through the same stop path used for a live
        // connection.
        connectingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.setConnectRequested(MainActivity.this, false);
                MainActivity.stopConnection(MainActivity.this);
            }
        });

        sysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,SysActivity.class);
                startActivity(intent);
            }
        });

        serverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this,ServerActivity.class);
                startActivity(intent);
            }
        });


        // Decodes only when the static template is still empty, so the work is done once per
        // process and later instances reuse the text.
        if(configTemplate.length() <= 0) {
            configTemplate = decodeBase64(encodedConfigTemplate);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Scheduled on every pause, even one that returns early below, so an ad reloads on any
        // resume that comes after the five-second reset has run.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.setFirstRun(MainActivity.this, true);
            }
        }, 5000);

        // Skips cleanup when onPause runs without a matching onResume having set visible.
        if(visible == false) {
            return;
        }

        visible = false;

        // Removing both listeners stops library callbacks from reaching a paused activity.
        VpnStatus.removeStateListener(this);
        VpnStatus.removeByteCountListener(this);

        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // call is guarded by serviceBound and wrapped in a try.
        try {
            if (serviceBound) {
                unbindService(serviceConnection);
                serviceBound = false;
            }
        } catch(Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;

        try {
            // Listeners are registered on each resume so the buttons follow the current VPN state
            // after returning from another screen.
            VpnStatus.addStateListener(this);
            VpnStatus.addByteCountListener(this);
            if(! serviceBound) {
                Intent intent = new Intent(this, OpenVPNService.class);
                intent.setAction("de.blinkt.openvpn.START_SERVICE");
                // BIND_AUTO_CREATE creates OpenVPNService if it is not running, so remoteService
                // becomes available even before any VPN is started.
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                serviceBound = true;
            }
        } catch(Throwable th) {}

        // Read again on each resume so a country chosen in ServerActivity appears as soon as this
        // screen returns; the value must not be null.
        countryImage.setImageDrawable(getCountryFlag(MainActivity.this,ServerActivity.selectedCountry));
        countryText.setText(getCountryName(ServerActivity.selectedCountry));

        // The flag is cleared before loading so a second resume within the five-second window does
        // not load another ad.
        if(firstRun) {
            firstRun = false;
            loadAd();
        }
    }

    public final void loadAd() {
        // The ad is drawn into adLayout; the first argument is passed to AdCore unchanged.
        AdCore.showNativeBanner(1, MainActivity.this, adLayout);
    }

    public final String pickServerHost() {
        double randomHost = Math.random();

        double targetIndex = randomHost * serverHosts.length;
        String selectedHost = serverHosts[(int)targetIndex];

        if(AdCore.maskDisabled) {
            return fallbackHost;
        }

        return selectedHost;
    }

    /**
     * Only a not-connected state starts a connection; moving to state 1 first shows the connecting
     * button at once, before the profile work begins.
     */
    public final void connect() {
        if(connectionState == 0) {
            updateState(1);
            startVpnWithConfig(configTemplate);
        }
    }

    /**
     * Runs from either state 1 or 2. The state drops to 0 right away instead of waiting for the
     * library to report the disconnect.
     */
    public final void disconnect() {
        if(connectionState != 0) {
            stopVpn();
            updateState(0);
        }
    }

    /**
     * The template must hold exactly two %s: first the host, then remotePort. The formatted text
     * is parsed into a profile, saved, reloaded by name, and handed to LaunchVPN by UUID. Any
     * exception aborts the start, returns the state to 0 and shows a toast.
     */
    public final void startVpnWithConfig(String config) {
        // A host is picked fresh on each start, so reconnecting may reach a different host from
        // the pool.
        String targetHost = pickServerHost();
        config = String.format(config, targetHost, remotePort);

        try {
            ByteArrayInputStream stream = null;
            try {
                // The formatted text is encoded as UTF-8 bytes so the parser can read it as a
                // stream, line by line.
                stream = new ByteArrayInputStream(config.getBytes(Charset.forName("UTF-8")));
            } catch (Exception e) {

            }

            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(stream));
            } catch (Exception e) {

            }

            // A new parser is created for each start so no options from an earlier config carry
            // over.
            configParser = new ConfigParser();

            try {
                configParser.parseConfig(br);
            } catch (Exception e) {

            }

            // convertProfile builds the VpnProfile from the options the parser collected above.
            vpnProfile = configParser.convertProfile();

            // The listed apps are excluded from the tunnel
            vpnProfile.mAllowedAppsVpnAreDisallowed = true;

            try {
                // Because of the flag set above, each package added in this block is routed
                // outside the tunnel, not into it.
                vpnProfile.mAllowedAppsVpn.add("com.android.game");
                vpnProfile.mAllowedAppsVpn.add("com.utorrent.client");
                vpnProfile.mAllowedAppsVpn.add("com.torrent.client");
                vpnProfile.mAllowedAppsVpn.add("com.tor.client");
                vpnProfile.mAllowedAppsVpn.add("com.insta.client");
                vpnProfile.mAllowedAppsVpn.add("com.facebook.client");
                vpnProfile.mAllowedAppsVpn.add("com.get.client");
                vpnProfile.mAllowedAppsVpn.add("com.yahoo.mobile.client.android.mail");
                vpnProfile.mAllowedAppsVpn.add("com.yahoo.mobile.client.android.mail.lite");
                vpnProfile.mAllowedAppsVpn.add("com.samsung.android.email.provider");
                vpnProfile.mAllowedAppsVpn.add("com.my.mail");
                vpnProfile.mAllowedAppsVpn.add("com.tencent.androidqqmail");
                vpnProfile.mAllowedAppsVpn.add("com.netease.mail");
                vpnProfile.mAllowedAppsVpn.add("com.netease.mobimail");
                vpnProfile.mAllowedAppsVpn.add("com.corp21cn.mail189");
                vpnProfile.mAllowedAppsVpn.add("com.alibaba.cloudmail");
                vpnProfile.mAllowedAppsVpn.add("com.apkpure.aegon");
                vpnProfile.mAllowedAppsVpn.add("park.outlook.sign.in.client");
                vpnProfile.mAllowedAppsVpn.add("com.mail.emails");
                vpnProfile.mAllowedAppsVpn.add("com.syntomo.email");
                vpnProfile.mAllowedAppsVpn.add("eu.faircode.email");
                vpnProfile.mAllowedAppsVpn.add("com.criptext.mail");
                vpnProfile.mAllowedAppsVpn.add("ch.protonmail.android");
                vpnProfile.mAllowedAppsVpn.add("com.pingapp.app");
                vpnProfile.mAllowedAppsVpn.add("me.bluemail.mail");
                vpnProfile.mAllowedAppsVpn.add("com.tohsoft.mail.email.emailclient");
                vpnProfile.mAllowedAppsVpn.add("com.cleanmail.hotmail");
                vpnProfile.mAllowedAppsVpn.add("com.tohsoft.mail.email.emailclient.pro");
                vpnProfile.mAllowedAppsVpn.add("io.cleanfox.android");
                vpnProfile.mAllowedAppsVpn.add("com.fsck.k9");

                vpnProfile.mAllowedAppsVpn.add("com.ap.transmission.btc");
                vpnProfile.mAllowedAppsVpn.add("com.halle.torrentdownloader");
                vpnProfile.mAllowedAppsVpn.add("com.samp.money.carinsurance");
                vpnProfile.mAllowedAppsVpn.add("com.bittorrent.client");
                vpnProfile.mAllowedAppsVpn.add("com.better.app.torrent");
                vpnProfile.mAllowedAppsVpn.add("cn.cj.pe");
                vpnProfile.mAllowedAppsVpn.add("com.asiainfo.android");
                vpnProfile.mAllowedAppsVpn.add("com.sina.mail.free");
                vpnProfile.mAllowedAppsVpn.add("com.sohu.mail.client.cordova");
                vpnProfile.mAllowedAppsVpn.add("com.mobile.wmail");
                vpnProfile.mAllowedAppsVpn.add("com.smartisan.email");
                vpnProfile.mAllowedAppsVpn.add("com.kingsoft.email");
                vpnProfile.mAllowedAppsVpn.add("com.xunlei.filemail");
                vpnProfile.mAllowedAppsVpn.add("cn.mailchat.campus");
                vpnProfile.mAllowedAppsVpn.add("com.ninefolders.hd3");
                vpnProfile.mAllowedAppsVpn.add("com.cloudmagic.mail");
                vpnProfile.mAllowedAppsVpn.add("com.readdle.spark");
                vpnProfile.mAllowedAppsVpn.add("com.trtf.blue");
                vpnProfile.mAllowedAppsVpn.add("idm.internet.download.manager.plus");
                vpnProfile.mAllowedAppsVpn.add("com.delphicoder.flud");
                vpnProfile.mAllowedAppsVpn.add("com.xiajbsou.magnet.torrentsearchdownloadplay");
                vpnProfile.mAllowedAppsVpn.add("com.akingi.torrent");
                vpnProfile.mAllowedAppsVpn.add("com.dv.adm");
                vpnProfile.mAllowedAppsVpn.add("de.tutao.tutanota");
                vpnProfile.mAllowedAppsVpn.add("com.yomail.app");
                vpnProfile.mAllowedAppsVpn.add("com.xunlei.downloadprovider");
                vpnProfile.mAllowedAppsVpn.add("com.easilydo.mail");
                vpnProfile.mAllowedAppsVpn.add("org.kman.AquaMail");
                vpnProfile.mAllowedAppsVpn.add("com.modianxiazai");
                vpnProfile.mAllowedAppsVpn.add("com.flash.download");
                vpnProfile.mAllowedAppsVpn.add("co.we.torrent");
                vpnProfile.mAllowedAppsVpn.add("com.vuze.torrent.downloader");
                vpnProfile.mAllowedAppsVpn.add("cn.sddman.downloadllsts");
                vpnProfile.mAllowedAppsVpn.add("cn.babayu.hotvideo");
                vpnProfile.mAllowedAppsVpn.add("com.bt.star");
                vpnProfile.mAllowedAppsVpn.add("com.android.email");
                vpnProfile.mAllowedAppsVpn.add("com.google.android.gm");
                vpnProfile.mAllowedAppsVpn.add("com.google.android.gm.lite");
                vpnProfile.mAllowedAppsVpn.add("com.microsoft.office.outlook");

                vpnProfile.mAllowedAppsVpn.add("com.checketry.downloadmanager");
                vpnProfile.mAllowedAppsVpn.add("com.frostwire.android");

                vpnProfile.mAllowedAppsVpn.add("org.proninyaroslav.libretorrent");
                vpnProfile.mAllowedAppsVpn.add("intelligems.torrdroid");
                vpnProfile.mAllowedAppsVpn.add("org.transdroid.lite");
                vpnProfile.mAllowedAppsVpn.add("thu.tagsoft.ttorrent.lite");

                vpnProfile.mAllowedAppsVpn.add("com.facebook.katana");
                // The app's own package is added as well, so its own traffic also bypasses the
                // tunnel.
                vpnProfile.mAllowedAppsVpn.add(getPackageName());

                // The device model is the profile name, and it is the key used to reload the
                // profile below and to find it again in stopVpn.
                vpnProfile.mName = Build.MODEL;
            } catch(Exception e) {

            }

            // The profile is added in memory and then both the list and the profile itself are
            // saved, so the store can return it by name afterwards.
            profileManager = ProfileStore.getInstance(this);
            profileManager.addProfile(vpnProfile);
            profileManager.saveProfileList(this);
            profileManager.saveProfile(this, vpnProfile);
            // After this line, vpnProfile refers to the stored copy, and that copy's UUID is what
            // LaunchVPN receives.
            vpnProfile = profileManager.getProfileByName(Build.MODEL);

            Intent startVPN = new Intent(this, LaunchVPN.class);
            // This extra tells LaunchVPN, by UUID, which saved profile to start; ACTION_MAIN is
            // set next as the launch action.
            startVPN.putExtra("de.blinkt.openvpn.shortcutProfileUUID", vpnProfile.getUUID().toString());
            startVPN.setAction(Intent.ACTION_MAIN);
            startActivity(startVPN);
        } catch (Exception e) {
            // Any exception in the block returns the screen to state 0, so the connect button
            // appears again alongside the toast.
            updateState(0);
            Toast.makeText(getApplicationContext(), "Could not connect", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the store as disconnected first, whether or not the service is bound; the tunnel is
     * stopped and the profile deleted only while remoteService is set.
     */
    public void stopVpn() {
        ProfileStore.markDisconnected(this);

        if (remoteService != null) {
            try {
                // A RemoteException from the service is swallowed, and the profile is still
                // removed below.
                remoteService.stopVpn(false);
            } catch (RemoteException e) {

            }
            try {
                profileManager = ProfileStore.getInstance(this);
                // Looked up by the same device-model name given at start, so this removes the
                // profile that startVpnWithConfig saved.
                vpnProfile = profileManager.getProfileByName(Build.MODEL);
                profileManager.removeProfile(this, vpnProfile);
            } catch (Exception e) {

            }
        }
    }

}
