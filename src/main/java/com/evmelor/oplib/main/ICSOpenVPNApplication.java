/*
 * Application class that calls PRNGFixes.apply() at process start and, on API 26 and newer,
 * registers three notification channels. Notifications must use one of the IDs "openvpn_bg",
 * "openvpn_newstat" or "openvpn_userreq" to be posted on these channels.
 */
package com.evmelor.oplib.main;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.alvania.app.speedhot.R;

/**
 * 应用程序全局应用类，只有在进程真正启动时才会实例化，所有需要在app启动完成之前完成的任务
 * 可以写到这个类中
 */
public class ICSOpenVPNApplication extends Application {
    /**
     * Creates three channels of rising importance: minimum with lights off, low with a blue light,
     * and high with vibration. Re-creating an existing ID keeps the user's current settings, so
     * changing the importance here does not affect channels already created on a device.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public final void createNotificationChannels() {

        // Create the NotificationChannels
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Background message
        CharSequence name = getString(R.string.channel_name_background);
        int importance = NotificationManager.IMPORTANCE_MIN;
        NotificationChannel mChannel = new NotificationChannel("openvpn_bg", name, importance);
        mChannel.setDescription(getString(R.string.channel_description_background));
        mChannel.enableLights(false);
        mChannel.setLightColor(Color.DKGRAY);
        mNotificationManager.createNotificationChannel(mChannel);



        name = getString(R.string.channel_name_status);
        importance = NotificationManager.IMPORTANCE_LOW;
        mChannel = new NotificationChannel("openvpn_newstat", name, importance);
        mChannel.setDescription(getString(R.string.channel_description_status));
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        mNotificationManager.createNotificationChannel(mChannel);


        name = getString(R.string.channel_name_userreq);
        importance = NotificationManager.IMPORTANCE_HIGH;
        mChannel = new NotificationChannel("openvpn_userreq", name, importance);
        mChannel.setDescription(getString(R.string.channel_description_userreq));
        mChannel.enableVibration(true);
        mChannel.setLightColor(Color.CYAN);
        mNotificationManager.createNotificationChannel(mChannel);

    }

    /**
     * app启动时回调
     */
    @Override
    public void onCreate() {
        // When Build.FINGERPRINT equals "robolectric", the method returns before super.onCreate,
        // so neither PRNGFixes nor channel creation runs.
        if ("robolectric".equals(Build.FINGERPRINT)) {
            return;
        }
        super.onCreate();
        PRNGFixes.apply();

        // NotificationChannel exists only from API 26 (O), so the call is guarded here and the
        // method carries @TargetApi.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannels();
        }
    }

}
