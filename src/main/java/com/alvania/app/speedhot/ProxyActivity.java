/*
 * Shows the proxy layout and closes it when the on-screen back button or the system back key is
 * pressed; unlike the FAQ and server screens, neither path requests an ad.
 */
package com.alvania.app.speedhot;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class ProxyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_proxy);

        // The back button closes the activity.
        findViewById(R.id.proxy_backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void finishProxyScreen() {
        finish();
    }

    /**
     * Back handling is routed through finishProxyScreen, which only calls finish().
     */
    @Override
    public void onBackPressed() {
        finishProxyScreen();
    }
}
