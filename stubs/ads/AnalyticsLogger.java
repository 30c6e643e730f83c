/*
 * Stand-in for the analytics service: events are written to the log under the tag
 * "AnalyticsLogger" and sent nowhere.
 */
package ads;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AnalyticsLogger {

    private static final String TAG = "AnalyticsLogger";

    public static void initialize(Context context) {
        Log.i(TAG, "initialized for " + context.getPackageName());
    }

    public static void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        for (String key : params.keySet()) {
            text.append(' ').append(key).append('=').append(params.get(key));
        }
        Log.i(TAG, text.toString());
    }
}
