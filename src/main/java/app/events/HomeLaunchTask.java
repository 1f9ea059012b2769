/*
 * Runs one of two separate jobs, chosen by the constructor used. Type 0 stores shareMode in a
 * static field and starts either a SINGLE_INSTANCE_SHARE intent carrying the current node as JSON
 * or the loading screen. Type 1 brings a Firebase installation entry up to date. It reads the
 * stored entry under the in-process and file locks, then registers it or fetches a new auth token
 * when needed. It writes the result back under the same locks, notifies FID listeners of a changed
 * ID, caches a registered FID, and finally signals an error or the reached state.
 */
package app.events;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.activities.LoadingActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.CrossProcessLock;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsException;
import com.google.firebase.installations.Utils;
import com.google.firebase.installations.internal.FidListener;
import com.google.firebase.installations.local.PersistedInstallation;
import com.google.firebase.installations.local.PersistedInstallationEntry;

import java.io.IOException;
import java.util.Objects;

public final class HomeLaunchTask
  implements Runnable
{
  public final int type;

  public HomeLaunchTask(HomeActivity homeActivity, boolean shareMode)
  {
    this.type = 0;
    this.target = homeActivity;
    this.shareMode = shareMode;
  }

  public HomeLaunchTask(FirebaseInstallations installations, boolean forceRefresh)
  {
    this.type = 1;
    this.target = installations;
    // For this job the shareMode field carries the force-refresh flag.
    this.shareMode = forceRefresh;
  }
  
  public final Object target;
  public final boolean shareMode;

  public final void run()
  {
    switch (this.type) {
    case 0:
    {
      HomeActivity homeActivity = (HomeActivity)target;
      Objects.requireNonNull(homeActivity);
      try {
        Intent intent;
        // Which screen opens depends on the static singleInstanceShare flag, and only that branch
        // sends the node along.
        if (HomeActivity.singleInstanceShare) {
          intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
          intent.putExtra("node", JSON.toJSONString(HomeActivity.currentNode));
        } else {
          intent = new Intent(homeActivity.context, LoadingActivity.class);
        }
        HomeActivity.shareMode = shareMode;
        homeActivity.startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }
    default:
    {
      FirebaseInstallations installations = (FirebaseInstallations)target;
      boolean forceRefresh = shareMode;

      Object lock = FirebaseInstallations.lockGenerateFid;
      PersistedInstallationEntry entry;

      // Read the stored entry under both the in-process and the cross-process lock
      synchronized (lock) {
        FirebaseApp app = installations.firebaseApp;
        app.getApplicationContext();
        // The file lock guards the stored entry across processes. If acquire returns null, the
        // read still runs, guarded only by the in-process lock.
        CrossProcessLock fileLock = CrossProcessLock.acquire(app.applicationContext, "generatefid.lock");
        try
        {
          entry = installations.persistedInstallation.readPersistedInstallationEntryValue();
        }
        finally
        {
          if (fileLock != null) {
            fileLock.releaseAndClose();
          }
        }
      }
      PersistedInstallationEntry updated;
      try
      {
        // An errored or unregistered entry is sent for registration. A registered one only needs
        // its auth token checked or refreshed.
        if (!entry.isErrored() && entry.registrationStatus != PersistedInstallation.RegistrationStatus.UNREGISTERED)
        {
          if (!forceRefresh)
          {
            Utils utils = installations.utils;
            Objects.requireNonNull(utils);
            boolean expired;
            if (!TextUtils.isEmpty(entry.authToken))
            {
              long expiresIn = entry.expiresInSecs;
              // Example: a token created at 1000 s with a 3600 s lifetime counts as expired once
              // the current time plus the buffer passes 4600 s, so it is renewed before it
              // actually lapses.
              expired = entry.tokenCreationEpochInSecs + expiresIn < utils.currentTimeInSecs() + Utils.AUTH_TOKEN_EXPIRATION_BUFFER_IN_SECS;
            }
            else
            {
              expired = true;
            }
            // A still valid token needs no network call
            if (!expired) {
              return;
            }
          }
          updated = installations.fetchAuthTokenFromServer(entry);
        }
        else
        {
          updated = installations.registerFidWithServer(entry);
        }
      }
      catch (FirebaseInstallationsException e)
      {
        // Server failures go to the registered listeners, and nothing is written back.
        installations.triggerOnException(e);
        return;
      }
      // The write-back uses the same in-process and file locks as the read.
      synchronized (lock)
      {
        FirebaseApp app = installations.firebaseApp;
        app.getApplicationContext();
        CrossProcessLock fileLock = CrossProcessLock.acquire(app.applicationContext, "generatefid.lock");
        try
        {
          installations.persistedInstallation.insertOrUpdatePersistedInstallationEntry(updated);
        }
        finally
        {
          if (fileLock != null) {
            fileLock.releaseAndClose();
          }
        }
      }
      synchronized (installations)
      {
        // Listeners hear only of a changed ID, found by comparing the ID read before the server
        // call with the one returned.
        if (installations.fidListeners.size() != 0 && !entry.firebaseInstallationId.equals(updated.firebaseInstallationId))
        {
          for (FidListener listener : installations.fidListeners)
          {
            listener.onFidChanged(updated.firebaseInstallationId);
          }
        }
      }
      // Only a registered entry updates cachedFid, which is set under the instance lock like the
      // listener list.
      if (updated.registrationStatus == PersistedInstallation.RegistrationStatus.REGISTERED) {
        String fid = updated.firebaseInstallationId;
        synchronized (installations) {
          installations.cachedFid = fid;
        }
      }
      // Exactly one outcome is signalled: a bad-config error for an errored entry, an IOException
      // for an entry whose ID is no longer generated, and otherwise the reached state.
      if (updated.isErrored()) {
        installations.triggerOnException(new FirebaseInstallationsException(FirebaseInstallationsException.Status.BAD_CONFIG));
      } else if (updated.isNotGenerated()) {
        installations.triggerOnException(new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."));
      } else {
        installations.triggerOnStateReached(updated);
      }
      return;
    }
    }
  }
}
