package com.alvania.app.speedhot;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter4.BaseQuickAdapter;

import ads.AdCore;
import serverlist.ServerItem;
import serverlist.ServerItemDecoration;
import serverlist.ServerListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ServerActivity extends AppCompatActivity {

    /**
     * Static, so the choice outlives this activity instance and is highlighted again the next time
     * the screen opens in the same process.
     */
    public static int selectIndex(int value) {
        selectedIndex = value;
        return selectedIndex;
    }

    // Container view used for inline native banner
    public FrameLayout adContainer;

    /**
     * Index into serverList. 0 is the first entry, "US".
     */
    public static int selectedIndex = 0;                 // currently highlighted index
    public static String selectedCountry = "US";         // default country code

    public RecyclerView nodeList;                          // visual country list
    public ServerListAdapter adapter = null;              // adapter providing rows
    public List<ServerItem> serverList = new ArrayList<>(); // data model list (country codes)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server);

        // Bind ad container view
        adContainer = findViewById(R.id.node_adbg);

        // Back button - closes the screen and shows the interstitial
        findViewById(R.id.server_backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndLogServerBack();
            }
        });

        // Prepare RecyclerView with a single-column list
        nodeList = findViewById(R.id.nodechildlist);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        nodeList.setLayoutManager(gridLayoutManager);

        // Populate country entries (model objects with country codes)
        ServerItem s = null;
        // Insertion order fixes the indices: US 0, UK 1, DE 2, CA 3, FR 4, JP 5, AU 6. Reordering
        // changes which country a stored selectedIndex points to.
        s = new ServerItem();
        s.countryCode = "US";
        serverList.add(s);

        s = new ServerItem();
        s.countryCode = "UK";
        serverList.add(s);

        s = new ServerItem();
        s.countryCode = "DE";
        serverList.add(s);

        s = new ServerItem();
        s.countryCode = "CA";
        serverList.add(s);

        s = new ServerItem();
        s.countryCode = "FR";
        serverList.add(s);

        s = new ServerItem();
        s.countryCode = "JP";
        serverList.add(s);

        s = new ServerItem();
        s.countryCode = "AU";
        serverList.add(s);

        // Attach adapter with click listener
        adapter = new ServerListAdapter(serverList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<ServerItem>() {
            @Override
            public void onClick(BaseQuickAdapter<ServerItem, ?> adapter, View view, int pos) {
                // Remember the selected index
                selectIndex(pos);
                selectedCountry = serverList.get(pos).countryCode;

                // Let the clicked adapter update its selection
                ServerListAdapter passed = (ServerListAdapter) adapter;
                // The listener is registered only on this ServerListAdapter, and the cast depends
                // on that.
                passed.setSelectedPosition(pos);
            }
        });

        nodeList.setAdapter(adapter);

        // Add item decoration
        nodeList.addItemDecoration(new ServerItemDecoration(this, 1));

        // Highlight the currently selected index
        adapter.setSelectedPosition(ServerActivity.selectedIndex);

        // Load a banner into the ad container
        loadBannerAd();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Closes first, then requests the interstitial tagged "serback". Both back paths go through
     * here.
     */
    public void finishAndLogServerBack() {
        finish();
        AdCore.showInterstitialAd("serback");
    }

    @Override
    public void onBackPressed() {
        finishAndLogServerBack();
    }

    /**
     * Shows a native banner in the ad container.
     */
    public final void loadBannerAd() {
        AdCore.showNativeBanner(1, this, adContainer);
    }
}
