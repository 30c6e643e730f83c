/*
 * Prints rather than asserts, so the run fails only if a step throws. A missing started intent, or
 * a screen lacking main_contxt, main_cytxt or one of the three buttons, ends in a
 * NullPointerException.
 */
package com.alvania.app.speedhot;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app in Robolectric as Android would (MyApplication, then LauncherActivity from the
 * manifest), accepts the consent, lets the launch delay pass, starts the activity that
 * LauncherActivity asked for and prints what the main screen shows. Not a test: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.lh_ac_btn).performClick();
        // Six seconds covers the launch delay, which AppStartTest pins at 6000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The class is loaded by name so that whichever activity was started can be built.
        // asSubclass throws if it is not an Activity.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();

        System.out.println("Screen:  " + screen.getClass().getSimpleName());
        System.out.println("Status:  " + ((TextView) screen.findViewById(R.id.main_contxt)).getText());
        // Only the button that is VISIBLE is printed, the others being hidden.
        for (int id : new int[]{R.id.main_noctbtn, R.id.main_ctingbtn, R.id.main_ctedbtn}) {
            TextView button = screen.findViewById(id);
            if (button.getVisibility() == View.VISIBLE) {
                System.out.println("Button:  " + button.getText());
            }
        }
        System.out.println("Country: " + ((TextView) screen.findViewById(R.id.main_cytxt)).getText());
    }
}
