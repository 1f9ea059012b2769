package app.events;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.activities.LoadingActivity;

import java.io.IOException;
import java.util.Objects;

/**
 * One runnable for two unrelated jobs, picked by type: 0 leaves the home screen, 1 refreshes the
 * stored installation entry and its token.
 */
public final class HomeLaunchTask
  implements Runnable
{
  public final int type;

  public HomeLaunchTask(HomeActivity paramHomeActivity, boolean paramBoolean)
  {
    // Type 0 means target is a HomeActivity and shareMode is the share flag passed on to it.
    this.type = 0;
    this.target = paramHomeActivity;
    this.shareMode = paramBoolean;
  }

  public HomeLaunchTask(com.google.firebase.installations.n_2 installations, boolean paramBoolean)
  {
    // Type 1 means target is the installations object and shareMode forces a token refresh even
    // when the current one is still valid.
    this.type = 1;
    this.target = installations;
    this.shareMode = paramBoolean;
  }
  
  public final Object target;
  public final boolean shareMode;

  public final void run()
  {
    switch (this.type) {
    case 0:
    {
      HomeActivity localHomeActivity = (HomeActivity)target;
      boolean bool = shareMode;
      Objects.requireNonNull(localHomeActivity);
      try {
        Intent intent;
        // In single-instance share mode the current node goes out as JSON in a broadcast-style
        // action intent instead of opening LoadingActivity.
        if (HomeActivity.singleInstanceShare) {
          intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
          intent.putExtra("node", JSON.toJSONString(HomeActivity.currentNode));
        } else {
          intent = new Intent(localHomeActivity.context, LoadingActivity.class);
        }
        // The static share flag is set before startActivity so the started screen can already read
        // it.
        HomeActivity.shareMode = bool;
        localHomeActivity.startActivity(intent);
      } catch (Exception e) {
        // Any failure here is only logged, so the home screen simply stays put.
        e.printStackTrace();
      }
      return;
    }
    default:
    {
      com.google.firebase.installations.n_2 installations = (com.google.firebase.installations.n_2)target;
      boolean forceRefresh = shareMode;

      Object lock = com.google.firebase.installations.n_2.mmmm;
      i4.nnnn_2 entry;

      // Read the stored entry under both the in-process and the cross-process lock
      synchronized (lock) {
        g3.nnnn_2 app = installations.n;
        app.n();
        androidx.appcompat.widget.m_2 fileLock = androidx.appcompat.widget.m_2.n(app.n, "generatefid.lock");
        try
        {
          entry = installations.nnn.nnn();
        }
        finally
        {
          if (fileLock != null) {
            fileLock.nnnnnnnnn();
          }
        }
      }
      i4.nnnn_2 updated;
      try
      {
        // Entries that are unregistered or fail the first check need a full registration; the rest
        // only need a new token.
        if (!entry.nnnnnnnn() && ((i4.n_2)entry).nnn != i4.nnn_2.n_2.UNREGISTERED)
        {
          if (!forceRefresh)
          {
            g4.nnnnnn_2 utils = installations.nnnn;
            Objects.requireNonNull(utils);
            boolean expired;
            if (!TextUtils.isEmpty(((i4.n_2)entry).nnnn))
            {
              long expiresIn = ((i4.n_2)entry).nnnnnnn;
              // The token counts as expired once issue time plus lifetime falls before now plus
              // the margin, so it is renewed slightly ahead of real expiry.
              expired = ((i4.n_2)entry).nnnnnn + expiresIn < utils.nn() + g4.nnnnnn_2.nn;
            }
            else
            {
              // An empty token is always treated as expired.
              expired = true;
            }
            // A still valid token needs no network call
            if (!expired) {
              return;
            }
          }
          updated = installations.n(entry);
        }
        else
        {
          updated = installations.nnnnnnn(entry);
        }
      }
      catch (com.google.firebase.installations.nn_2 e)
      {
        // Registration or refresh errors are handed to the waiting callers and nothing is written
        // back.
        installations.nnnnnnnn(e);
        return;
      }
      // The new entry is written under the same two locks as the read so another process cannot
      // interleave.
      synchronized (lock)
      {
        g3.nnnn_2 app = installations.n;
        app.n();
        androidx.appcompat.widget.m_2 fileLock = androidx.appcompat.widget.m_2.n(app.n, "generatefid.lock");
        try
        {
          installations.nnn.nn(updated);
        }
        finally
        {
          if (fileLock != null) {
            fileLock.nnnnnnnnn();
          }
        }
      }
      synchronized (installations)
      {
        // Listeners are told only when the ID itself changed, not on a mere token refresh.
        if (installations.mm.size() != 0 && !((i4.n_2)entry).nn.equals(((i4.n_2)updated).nn))
        {
          for (h4.n_2 listener : installations.mm)
          {
            listener.n(((i4.n_2)updated).nn);
          }
        }
      }
      // The cached ID is only replaced once the entry is registered.
      if (((i4.n_2)updated).nnn == i4.nnn_2.n_2.REGISTERED) {
        String fid = ((i4.n_2)updated).nn;
        synchronized (installations) {
          installations.m = fid;
        }
      }
      if (updated.nnnnnnnn()) {
        installations.nnnnnnnn(new com.google.firebase.installations.nn_2(com.google.firebase.installations.nn_2.n_2.BAD_CONFIG));
      } else if (updated.nnnnnnnnn()) {
        installations.nnnnnnnn(new IOException("Installation ID could not be validated with the Firebase servers (maybe it was deleted). Firebase Installations will need to create a new Installation ID and auth token. Please retry your last request."));
      } else {
        installations.nnnnnnnnn(updated);
      }
      return;
    }
    }
  }
}
