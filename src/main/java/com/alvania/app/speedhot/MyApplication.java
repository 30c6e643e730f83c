package com.alvania.app.speedhot;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.evmelor.oplib.main.ICSOpenVPNApplication;

import ads.AdCore;
import ads.AnalyticsLogger;

public class MyApplication extends ICSOpenVPNApplication implements LifecycleObserver {

    // Whether install referrer data has already been recorded (1) or not (0).
    public int getInlVal() {
        // Shares the "all_info_data" file with LauncherActivity's WlVal flag.
        SharedPreferences p = getSharedPreferences("all_info_data", MODE_PRIVATE);
        return p.getInt("InlVal", 0);
    }

    // Install referrer client.
    public InstallReferrerClient referrerClient = null;

    // Callback for the install referrer connection.
    public InstallReferrerStateListener referrerListener = new InstallReferrerStateListener() {
        @Override
        public void onInstallReferrerServiceDisconnected() {
            // currently empty
        }

        @Override
        public void onInstallReferrerSetupFinished(int status) {
            // On other statuses nothing is recorded, so the next process start queries again.
            if (status == InstallReferrerClient.InstallReferrerResponse.OK) {
                try {
                    ReferrerDetails details = MyApplication.this.referrerClient.getInstallReferrer();
                    if (details != null) {
                        // referrer may contain e.g. "utm_source=..." or "organic"
                        String r = details.getInstallReferrer();
                        applyReferrer(r);
                    }
                } catch (Throwable t) {
                    // swallow - best-effort
                }
            }
            // The connection is ended whatever the status or outcome.
            MyApplication.this.referrerClient.endConnection();
        }
    };

    // Persist the referrer-received flag.
    public void setInlVal(int val) {
        SharedPreferences p = getSharedPreferences("all_info_data", MODE_PRIVATE);
        SharedPreferences.Editor e = p.edit();
        e.putInt("InlVal", val);
        e.commit();
    }

    /**
     * Inspect the referrer string and adjust client-side flags accordingly.
     *
     * - If it contains "organic", "google-play" or "com.android.chrome", maskDisabled is set.
     * - Otherwise, if it contains "utm_source", nativeEnabled is set.
     */
    public final void applyReferrer(String ref) {
        try {
            // A null or empty referrer returns before the flag is set, so it does not stop future
            // queries.
            if (ref == null || ref.length() <= 0) return;

            // mark that referrer data was received
            setInlVal(1);

            if (ref.contains("adsplayload")) return;

            // The three markers win over utm_source. Example: "utm_source=google-play" sets
            // maskDisabled, not nativeEnabled.
            if (!ref.contains("organic") &&
                    !ref.contains("google-play") &&
                    !ref.contains("com.android.chrome")) {

                if (ref.contains("utm_source") && !ref.contains("google-play")) {
                    AdCore.nativeEnabled = true;
                }
                else if (!ref.contains("youtubeads")) {
                    ref.contains("af_tranid");
                }
            } else {
                AdCore.maskDisabled = true;
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Check whether this app was installed from the Google Play Store.
     * - Otherwise the installer package is logged, if there is one.
     */
    public boolean isPlayStoreInstall() {
        try {
            // Null when the installer is unknown, for example when installed over adb. That case
            // returns false and logs nothing.
            String installer = getPackageManager().getInstallerPackageName(getPackageName());

            // If installed from Play Store, return true.
            if (installer != null && installer.equals("com.android.vending")) {
                return true;
            }

            // Log the installer name (if any).
            if (installer != null) {
                Bundle b = new Bundle();
                b.putString("item_name", installer);
                AnalyticsLogger.logEvent("installname", b);
            }
        } catch (Throwable ignored) {}
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Observe the process lifecycle
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Initialize analytics wrapper
        AnalyticsLogger.initialize(this);

        // Play Store installs register their ad unit IDs before AdCore.init(...).
        if (isPlayStoreInstall()) {
            AdCore.addAdId(3, "ca-app-pub-0000000000000000/0000000001");
            AdCore.addAdId(3, "ca-app-pub-0000000000000000/0000000002");
            AdCore.addAdId(3, "ca-app-pub-0000000000000000/0000000003");

            AdCore.addAdId(5, "ca-app-pub-0000000000000000/0000000004");
            AdCore.addAdId(5, "ca-app-pub-0000000000000000/0000000005");
            AdCore.addAdId(5, "ca-app-pub-0000000000000000/0000000006");
        }

        // Initialize AdCore
        AdCore.init(this);

        // The referrer is queried on every process start until applyReferrer stores InlVal = 1.
        if (getInlVal() == 0) {
            // Query the install referrer until referrer data has been recorded.
            connectReferrerClient();
        }
    }

    // Connect to the install referrer service.
    public void connectReferrerClient() {
        try {
            referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(referrerListener);
        } catch (Throwable ignored) {}
    }

    // Lifecycle observer callback - no-op.
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
    }
}
