package com.alvania.app.speedhot;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdCore;
import ads.RemoteConfigLoader;

public class LauncherActivity extends AppCompatActivity {

    // Views for the initial accept overlay
    public View wlView;
    public View acceptButton;
    public View closeButton;

    // Runs the delayed launch; its pending launch is cancelled when this activity is destroyed.
    private final Handler launchHandler = new Handler(Looper.getMainLooper());

    // Receives the server host list as a "-" separated string
    public Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if(msg.what == 1) {
                    String payload = (String) msg.obj;

                    // Example: "a.example-b.example" gives two hosts. A host name that itself
                    // contains "-" would be split into pieces. "-" alone yields an empty array,
                    // which is skipped below.
                    String[] parts = payload.split("-");
                    if(parts.length > 0) {
                        MainActivity.setServerHosts(parts);
                    }
                }
            } catch(Throwable ignored) {}
            return false;
        }
    };

    public static View getWlView(LauncherActivity activity) {
        return activity.wlView;
    }

    public static void triggerLaunch(LauncherActivity activity) {
        activity.scheduleMainLaunch();
    }

    // Reads the accepted flag
    public int getWlVal() {
        // "all_info_data" is also the file MyApplication uses for InlVal, so both flags live in
        // one preferences file.
        SharedPreferences pref = getSharedPreferences("all_info_data", MODE_PRIVATE);
        return pref.getInt("WlVal", 0);
    }

    // Saves the accepted flag
    public void setWlVal(int val) {
        SharedPreferences prefsLocal = getSharedPreferences("all_info_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefsLocal.edit();
        editor.putInt("WlVal", val);
        // commit() writes synchronously, so the accepted flag is stored before the launch is
        // scheduled.
        editor.commit();
    }

    // Shows the initial overlay
    public final void showWlView() {
        wlView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens MainActivity after a delay that depends on whether an ad is available.
     */
    public final void scheduleMainLaunch() {
        // The delay is fixed when this runs. An ad that becomes available during the 6000ms wait
        // does not shorten it.
        if(AdCore.isAdAvailable(false)) {
            // Ad available: wait 1000ms, then open MainActivity and show the interstitial.
            launchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing after startActivity takes the launcher off the back stack. The
                    // "luncher" interstitial is requested only after both calls.
                    finish();
                    AdCore.showInterstitialAd("luncher");
                }
            }, 1000);
        } else {
            // No ad available: wait 6000ms, then open MainActivity and show the interstitial.
            launchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    AdCore.showInterstitialAd("luncher");
                }
            }, 6000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Splash screen with three options:
        // 1) Accept  - store flag, dismiss overlay, schedule opening the main page
        // 2) Privacy - share the app's store link
        // 3) Close   - exit the activity
        setContentView(R.layout.activity_launcher);

        // Bind primary views
        wlView = findViewById(R.id.lh_wl);
        acceptButton = findViewById(R.id.lh_ac_btn);
        closeButton = findViewById(R.id.lh_close_btn);

        // Privacy text: share the app's store link
        View privacyButton = findViewById(R.id.lh_pri_txt);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    share.setType("text/plain");
                    String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    share.putExtra(Intent.EXTRA_TEXT, link);
                    startActivity(Intent.createChooser(share, getString(R.string.app_name)));
                } catch (Throwable t) {}
            }
        });

        // Close button: exit activity
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    finish();
                } catch(Throwable t2) {}
            }
        });

        // Accept button: mark flag, hide overlay, schedule the main launch
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setWlVal(1);
                    // Hides the overlay through the static accessor, the same as
                    // wlView.setVisibility(View.GONE).
                    LauncherActivity.getWlView(LauncherActivity.this).setVisibility(View.GONE);

                    LauncherActivity.triggerLaunch(LauncherActivity.this);
                } catch(Throwable t3) {}
            }
        });

        // Show the overlay until the user has accepted; afterwards go straight on.
        if(getWlVal() == 0) {
            showWlView();
        } else {
            scheduleMainLaunch();
        }

        // Always load remote config (best-effort)
        try {
            RemoteConfigLoader.load(this, messageCallback);
        } catch(Throwable e) {}
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        launchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
