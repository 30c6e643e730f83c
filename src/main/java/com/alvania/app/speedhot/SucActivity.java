/*
 * Shows a result screen that fills four text views with the device's time zone and locale values,
 * loads a native banner into a frame, and on first visit overlays a rating guide. Star taps go
 * through setRating, which stores the count and redraws the five stars. The submit button works
 * only once a star is chosen: it hides the guide, stores 1 under "GdVal" so loadGuideData keeps
 * the guide hidden next time, and for four or five stars opens the store page for this package.
 * Leaving by the back key or the back button finishes the activity and then requests an
 * interstitial ad tagged "sucback".
 */
package com.alvania.app.speedhot;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ads.AdCore;

import java.util.Locale;
import java.util.TimeZone;

public class SucActivity extends AppCompatActivity {
    public FrameLayout ad;
    public View guid_bg;
    public View closeBtn, laterBtn, subBtn;
    public TextView reg_txt, city_txt, cuy_txt, tizo_txt;
    public ImageView s1, s2, s3, s4, s5;
    /**
     * Current star count, 0 until a star is tapped; the submit handler ignores clicks while it
     * stays 0.
     */
    public int rating = 0;

    /**
     * Fills the text views with the short daylight-time name of the default zone, the language
     * code, the country display name and the country code; the views must already be bound by
     * onCreate, and any failure is only logged.
     */
    public final void showInfo() {
        try {
            String timeZoneName = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);
            tizo_txt.setText(timeZoneName);

            Locale ulocal = Locale.getDefault();
            String lang = ulocal.getLanguage();
            reg_txt.setText(lang);

            String country = ulocal.getDisplayCountry();
            city_txt.setText(country);

            String uCountry = ulocal.getCountry();
            cuy_txt.setText(uCountry);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void setRating(int value) {
        // Returning early on an unchanged value skips reloading the same drawables; values outside
        // 1..5 are stored but change no star. For example, setRating(3) gives s1 to s3
        // xingxing_pingjia and s4, s5 xingxing_weipingjia.
        if (rating == value)
            return;

        rating = value;
        switch (value) {
            case 1:
                s1.setImageDrawable(getDrawable(R.drawable.xingxing_pingjia));
                s2.setImageDrawable(getDrawable(R.drawable.xingxing_weipingjia));
                s3.setImageDrawable(getDrawable(R.drawable.xingxing_weipingjia));
                s4.setImageDrawable(getDrawable(R.drawable.xingxing_weipingjia));
                s5.setImageDrawable(getDrawable(R.drawable.xingxing_weipingjia));
                break;
            case 2:
                s1.setImageDrawable(getDrawable(R.drawable.xingxing_pingjia));
                s2.setImageDrawable(getDrawable(R.drawable.xingxing_pingjia));
                s3.setImageDrawable(getDrawable(R.drawable.xingxing_weipingjia));
                s4.setImageDrawable(getDrawable(R.drawable.xingxing_weipingjia));
                s5.setImageDrawable(getDrawable(R.drawable.xingxing_weipingjia));
                break;
            case 3:
                s1.setImageDrawable(getDrawable(R.drawable.xingxing_pingjia));
                s2.setImageDrawable(getDrawable(R.drawable.xingxing_pingjia));
                s3.setImageDrawable(getDrawable(R.drawable.xingxing_pingjia));
                s4.setImageDrawable(getDrawable(R.drawable.xingxing_weipingjia));
                s5.setImageDrawable(getDrawable(R.drawable.xingxing_weipingjia));
                break;
            case 4:
                s1.setImageDrawable(getDrawable(R.drawable.xingxing_pingjia));
                s2.setImageDrawable(getDrawable(R.drawable.xingxing_pingjia));
                s3.setImageDrawable(getDrawable(R.drawable.xingxing_pingjia));
                s4.setImageDrawable(getDrawable(R.drawable.xingxing_pingjia));
                s5.setImageDrawable(getDrawable(R.drawable.xingxing_weipingjia));
                break;
            case 5:
                s1.setImageDrawable(getDrawable(R.drawable.xingxing_pingjia));
                s2.setImageDrawable(getDrawable(R.drawable.xingxing_pingjia));
                s3.setImageDrawable(getDrawable(R.drawable.xingxing_pingjia));
                s4.setImageDrawable(getDrawable(R.drawable.xingxing_pingjia));
                s5.setImageDrawable(getDrawable(R.drawable.xingxing_pingjia));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same path as the on-screen back button, so it also triggers the
        // interstitial request.
        closeSuccess();
    }

    public void closeSuccess() {
        // The activity is finished first, and the interstitial is requested afterwards.
        finish();
        AdCore.showInterstitialAd("sucback");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suc);

        ad = findViewById(R.id.suc_adbg);
        guid_bg = findViewById(R.id.guid_bg);
        closeBtn = findViewById(R.id.close_btn);
        laterBtn = findViewById(R.id.later_btn);
        subBtn = findViewById(R.id.sub_btn);

        // Close and later only hide the guide without saving anything, so it appears again the
        // next time this screen is created.
        closeBtn.setOnClickListener(v -> {
            guid_bg.setVisibility(View.GONE);
        });

        laterBtn.setOnClickListener(v -> {
            guid_bg.setVisibility(View.GONE);
        });

        subBtn.setOnClickListener(v -> {
            // Submitting with no star selected does nothing and leaves the guide open.
            if (rating <= 0)
                return;
            guid_bg.setVisibility(View.GONE);
            saveGuideData(1);

            // Only ratings of 4 or 5 lead to the store, but lower ratings are still saved as done.
            if (rating >= 4) {
                goToMarket();
            }
        });

        reg_txt = findViewById(R.id.reg_txt);
        city_txt = findViewById(R.id.city_txt);
        cuy_txt = findViewById(R.id.cuy_txt);
        tizo_txt = findViewById(R.id.tizo_txt);

        s1 = findViewById(R.id.star_1);
        s2 = findViewById(R.id.star_2);
        s3 = findViewById(R.id.star_3);
        s4 = findViewById(R.id.star_4);
        s5 = findViewById(R.id.star_5);

        s1.setOnClickListener(v -> {
            setRating(1);
        });

        s2.setOnClickListener(v -> {
            setRating(2);
        });

        s3.setOnClickListener(v -> {
            setRating(3);
        });

        s4.setOnClickListener(v -> {
            setRating(4);
        });

        s5.setOnClickListener(v -> {
            setRating(5);
        });

        // Swallow clicks so they don't reach views behind the guide overlay
        guid_bg.setOnClickListener(v -> {

        });

        findViewById(R.id.suc_backbtn).setOnClickListener(v -> {
            closeSuccess();
        });

        loadBanner();

        // The guide appears only while no value has been saved; the submit button is the only path
        // that saves, so afterwards it stays hidden.
        if (loadGuideData() == 0)
            guid_bg.setVisibility(View.VISIBLE);

        // showInfo already catches its own errors; this outer catch silently discards anything
        // else.
        try {
            showInfo();
        } catch (Throwable e) {

        }
    }

    public void saveGuideData(int val) {
        // Uses the same preference file and key as loadGuideData; commit writes synchronously on
        // the calling thread.
        SharedPreferences pref = getSharedPreferences("all_info_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putInt("GdVal", val);
        prefEditor.commit();
    }

    public int loadGuideData() {
        SharedPreferences pref = getSharedPreferences("all_info_data", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing is stored, which onCreate reads as the guide not yet being
        // done.
        return pref.getInt("GdVal", 0);
    }

    public final void loadBanner() {
        AdCore.showNativeBanner(1, this, ad);
    }

    public void goToMarket() {
        // Posting to the main looper makes the store launch run after the current click handling
        // has finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                openAppMarket(getPackageName(), "com.android.vending");
            }
        });
    }

    public void openAppMarket(String packageName, String marketPackage) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }

            final String uri = "market://details?id=" + packageName;
            Uri URI = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, URI);
            if (!TextUtils.isEmpty(marketPackage)) {
                intent.setPackage(marketPackage);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
