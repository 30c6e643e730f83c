/*
 * Menu screen where each of three buttons does one thing on tap. Back finishes the activity. FAQ
 * and Proxy each start their screen with an explicit intent and leave this menu on the back stack
 * beneath it.
 */
package com.alvania.app.speedhot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Menu screen opened from the main screen: leads to the FAQ and Proxy screens.
 */
public class SysActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they return null and
        // setting a listener throws.
        setContentView(R.layout.activity_sys);

        // The back button closes the activity.
        findViewById(R.id.sys_backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.sys_faqbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SysActivity.this, FaqActivity.class));
            }
        });

        findViewById(R.id.sys_proxybtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SysActivity.this, ProxyActivity.class));
            }
        });
    }
}
