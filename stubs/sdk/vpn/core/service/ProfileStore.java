/*
 * Stand-in for the embedded OpenVPN library's profile store. Profiles are kept by UUID; each is
 * saved as a serialized file under the app's files and their UUIDs are listed in the preferences
 * "VPNList", so a new process finds them. The profile LaunchVPN connected last is kept there too.
 */
package sdk.vpn.core.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evmelor.oplib.main.VpnProfile;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileStore {

    private static final String TAG = "ProfileStore";
    private static final String LIST_KEY = "vpnlist";
    private static final String LAST_CONNECTED_KEY = "lastConnectedProfile";

    private static ProfileStore instance;

    private final Map<String, VpnProfile> profiles = new LinkedHashMap<>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("VPNList", Context.MODE_PRIVATE);
    }

    private static String fileName(String uuid) {
        return uuid + ".vp";
    }

    public static synchronized ProfileStore getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileStore();
            for (String uuid : prefs(context).getStringSet(LIST_KEY, new HashSet<String>())) {
                try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName(uuid)))) {
                    instance.addProfile((VpnProfile) in.readObject());
                } catch (IOException | ClassNotFoundException e) {
                    Log.w(TAG, "cannot read profile " + uuid, e);
                }
            }
        }
        return instance;
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUID().toString(), profile);
    }

    public void saveProfileList(Context context) {
        prefs(context).edit().putStringSet(LIST_KEY, new HashSet<>(profiles.keySet())).commit();
    }

    public void saveProfile(Context context, VpnProfile profile) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(fileName(profile.getUUID().toString()), Context.MODE_PRIVATE))) {
            out.writeObject(profile);
        } catch (IOException e) {
            Log.e(TAG, "cannot save profile " + profile.getUUID(), e);
        }
    }

    /** The profile of that name added last. */
    public VpnProfile getProfileByName(String name) {
        VpnProfile found = null;
        for (VpnProfile profile : profiles.values()) {
            if (name.equals(profile.mName)) {
                found = profile;
            }
        }
        return found;
    }

    public VpnProfile get(String uuid) {
        return profiles.get(uuid);
    }

    public void removeProfile(Context context, VpnProfile profile) {
        String uuid = profile.getUUID().toString();
        profiles.remove(uuid);
        saveProfileList(context);
        context.deleteFile(fileName(uuid));
    }

    public static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        prefs(context).edit().putString(LAST_CONNECTED_KEY, profile.getUUID().toString()).commit();
    }

    public static void markDisconnected(Context context) {
        prefs(context).edit().remove(LAST_CONNECTED_KEY).commit();
    }
}
