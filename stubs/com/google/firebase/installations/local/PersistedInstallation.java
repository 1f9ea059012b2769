// Stand-in for the Firebase installation service, which no package registry serves (see README).
package com.google.firebase.installations.local;

import com.google.firebase.FirebaseApp;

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
public class PersistedInstallation {
    private static final String TAG = "PersistedInstallation";

    public enum RegistrationStatus {
        NOT_GENERATED,
        UNREGISTERED,
        REGISTERED,
        REGISTER_ERROR
    }

    private final File file;

    public PersistedInstallation(FirebaseApp app) {
        file = new File(app.getApplicationContext().getFilesDir(), "PersistedInstallation.json");
    }

    /**
     * The stored entry. With none stored, or one whose id was given up, a new unregistered entry
     * with a fresh id; it is stored once it has been registered.
     */
    public PersistedInstallationEntry readPersistedInstallationEntryValue() {
        if (file.exists()) {
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                RegistrationStatus status = RegistrationStatus.valueOf(json.getString("status"));
                if (status != RegistrationStatus.NOT_GENERATED) {
                    return new PersistedInstallationEntry(json.getString("fid"), status, json.optString("authToken", null),
                            json.getLong("tokenCreationSecs"), json.getLong("expiresInSecs"));
                }
            } catch (IOException | JSONException | IllegalArgumentException e) {
                Log.e(TAG, "stored installation unreadable", e);
            }
        }
        // With nothing stored, the Firebase store gives a NOT_GENERATED entry with no id; this
        // stub makes an unregistered entry with a fresh id instead.
        return new PersistedInstallationEntry(UUID.randomUUID().toString(), RegistrationStatus.UNREGISTERED, null, 0, 0);
    }

    public void insertOrUpdatePersistedInstallationEntry(PersistedInstallationEntry entry) {
        try {
            JSONObject json = new JSONObject();
            json.put("fid", entry.firebaseInstallationId);
            json.put("status", entry.registrationStatus.name());
            json.put("authToken", entry.authToken);
            json.put("tokenCreationSecs", entry.tokenCreationEpochInSecs);
            json.put("expiresInSecs", entry.expiresInSecs);
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "installation not stored", e);
        }
    }
}
