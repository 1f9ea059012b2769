// Stand-in for the Firebase installation service, which no package registry serves (see README).
package i4;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Stand-in for the Firebase installation service's store: the installation entry is kept as JSON
 * in a file of the app's files dir. Callers hold the in-process and the file lock around each read
 * and write.
 */
public class nnn_2 {
    private static final String TAG = "PersistedInstallation";

    public enum n_2 {
        NOT_GENERATED,
        UNREGISTERED,
        REGISTERED,
        REGISTER_ERROR
    }

    private final File file;

    public nnn_2(g3.nnnn_2 app) {
        file = new File(app.n().getFilesDir(), "PersistedInstallation.json");
    }

    /**
     * The stored entry. With none stored, or one whose id was given up, a new unregistered entry
     * with a fresh id; it is stored once it has been registered.
     */
    public nnnn_2 nnn() {
        if (file.exists()) {
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                n_2 status = n_2.valueOf(json.getString("status"));
                if (status != n_2.NOT_GENERATED) {
                    return new i4.n_2(json.getString("fid"), status, json.optString("authToken", null),
                            json.getLong("tokenCreationSecs"), json.getLong("expiresInSecs"));
                }
            } catch (IOException | JSONException | IllegalArgumentException e) {
                Log.e(TAG, "stored installation unreadable", e);
            }
        }
        return new i4.n_2(UUID.randomUUID().toString(), n_2.UNREGISTERED, null, 0, 0);
    }

    public void nn(nnnn_2 entry) {
        i4.n_2 value = (i4.n_2) entry;
        try {
            JSONObject json = new JSONObject();
            json.put("fid", value.nn);
            json.put("status", value.nnn.name());
            json.put("authToken", value.nnnn);
            json.put("tokenCreationSecs", value.nnnnnn);
            json.put("expiresInSecs", value.nnnnnnn);
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "installation not stored", e);
        }
    }
}
