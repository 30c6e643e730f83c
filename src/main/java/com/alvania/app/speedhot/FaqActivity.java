/*
 * Shows the FAQ layout and closes it two ways: the on-screen back button only calls finish(),
 * while system back goes through finishAndLogFaqBack, which finishes and then asks AdCore for an
 * interstitial.
 */
package com.alvania.app.speedhot;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdCore;

public class FaqActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_faq);

        // The back button closes the activity.
        findViewById(R.id.faq_backbtn).setOnClickListener(new View.OnClickListener() {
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

    public void finishAndLogFaqBack() {
        finish();
        // The ad is requested after finish(), so it is shown while this screen is already closing;
        // "faqback" is the placement tag passed to AdCore.
        AdCore.showInterstitialAd("faqback");
    }

    @Override
    public void onBackPressed() {
        // System back also shows the interstitial after closing.
        finishAndLogFaqBack();
    }
}
