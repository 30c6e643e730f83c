/*
 * Stand-in for the remote config service. The host list comes from a local setting, the system
 * property "remote.servers" ("-" separated hosts); when it is set, it is handed to the callback as
 * message what=1 on the main looper. Unset, nothing is sent.
 */
package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RemoteConfigLoader {

    public static void load(Context context, Handler.Callback callback) {
        String hosts = System.getProperty("remote.servers");
        if (hosts != null) {
            new Handler(Looper.getMainLooper(), callback).obtainMessage(1, hosts).sendToTarget();
        }
    }
}
