/*
 * Handles the close-service dialog. Type 0 calls VpnDisconnector.disconnect() and then dismisses
 * the activity's dialog; any other type only dismisses it.
 */
package app.events;

import android.view.View;

import com.draterex.chestnutvpn.activities.CloseServiceActivity;
import com.draterex.chestnutvpn.service.core.VpnDisconnector;

import java.util.Objects;

public final class CloseServiceClickListener implements View.OnClickListener {
  public final int type;

  public final CloseServiceActivity activity;

  public final void onClick(View view)
  {
    switch (type) {
    default:
      activity.dialog.dismiss();
      break;
    case 0:
      Objects.requireNonNull(activity);
      VpnDisconnector.disconnect();

      activity.dialog.dismiss();
      break;
    }
  }

  public CloseServiceClickListener(CloseServiceActivity activity, int type) {
    this.type = type;
    this.activity = activity;
  }
}
