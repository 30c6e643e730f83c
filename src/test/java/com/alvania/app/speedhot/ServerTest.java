/*
 * Robolectric test of choosing a server country. It opens ServerActivity from the main screen,
 * lays the list out by hand, picks Japan, and checks that the choice reaches the main screen and
 * is still highlighted on the next visit. The choice lives in static fields of ServerActivity, so
 * @After restores index 0 and US.
 */
package com.alvania.app.speedhot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {

    @After
    public void forgetChoice() {
        ServerActivity.selectedIndex = 0;
        ServerActivity.selectedCountry = "US";
    }

    /**
     * A fixed 480x800 measure and layout makes the RecyclerView create its row views, so
     * getChildAt can reach them. Child indexes equal list positions here only because all seven
     * rows fit.
     */
    private static RecyclerView laidOutList(ServerActivity screen) {
        RecyclerView list = screen.findViewById(R.id.nodechildlist);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String rowName(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.item_name)).getText().toString();
    }

    @Test
    public void chosenCountryReachesTheMainScreenAndStaysHighlighted() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_serverbtn).performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        main.pause();

        ServerActivity servers = Robolectric.buildActivity(ServerActivity.class, open).setup().get();
        RecyclerView list = laidOutList(servers);
        // There are seven countries, with "United State" first and Japan at position 5. Row 0
        // starts selected.
        assertEquals(7, list.getChildCount());
        assertEquals("United State", rowName(list, 0));
        assertEquals("Japan", rowName(list, 5));
        assertTrue(list.getChildAt(0).isSelected());
        assertTrue(AppStartTest.logs("AdCore").contains("native banner 1 in node_adbg"));

        // Another layout pass is needed after the click so that the rebound rows show the new
        // selection.
        list.getChildAt(5).performClick();
        laidOutList(servers);
        assertTrue(list.getChildAt(5).isSelected());
        assertEquals(false, list.getChildAt(0).isSelected());

        servers.findViewById(R.id.server_backbtn).performClick();
        assertTrue(servers.isFinishing());
        assertTrue(AppStartTest.logs("AdCore").contains("interstitial serback"));

        // On resume, the main screen reads the static choice and shows Japan's name and the jp
        // flag.
        main.resume();
        assertEquals("Japan", ((TextView) main.get().findViewById(R.id.main_cytxt)).getText().toString());
        ImageView flag = main.get().findViewById(R.id.main_cyimg);
        assertEquals(R.drawable.jp, shadowOf(flag.getDrawable()).getCreatedFromResId());

        // A new ServerActivity, built without the intent, still highlights row 5 from the static
        // index.
        RecyclerView again = laidOutList(Robolectric.buildActivity(ServerActivity.class).setup().get());
        assertTrue(again.getChildAt(5).isSelected());
    }
}
