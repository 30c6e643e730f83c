/*
 * Stand-in for the ad network wrapper (interstitial and native ads). No ad network is reached
 * here: ad ids are kept per slot, no ad is ever available, and every request is logged under the
 * tag "AdCore" and shows nothing.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdCore {

    private static final String TAG = "AdCore";

    /** Set by the install referrer rules in MyApplication. */
    public static boolean nativeEnabled = false;
    public static boolean maskDisabled = false;

    /** Ad unit ids registered per slot. */
    public static final Map<Integer, List<String>> adIds = new HashMap<>();

    public static void addAdId(int slot, String id) {
        List<String> ids = adIds.get(slot);
        if (ids == null) {
            ids = new ArrayList<>();
            adIds.put(slot, ids);
        }
        ids.add(id);
    }

    public static void init(Context context) {
        Log.i(TAG, "init with ad ids " + adIds);
    }

    /** No ad network is reached, so no ad is ever loaded. */
    public static boolean isAdAvailable(boolean interstitial) {
        return false;
    }

    public static void showInterstitialAd(String place) {
        Log.i(TAG, "interstitial " + place);
    }

    public static void showNativeBanner(int slot, Activity activity, ViewGroup container) {
        Log.i(TAG, "native banner " + slot + " in "
                + activity.getResources().getResourceEntryName(container.getId()));
    }
}
