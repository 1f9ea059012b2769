/*
 * Closes the screen that owns a clicked view. Each constructor stores its target together with a
 * type code (0 FAQ, 1 member, 2 privacy, 3 settings, 4 side view), and onClick switches on that
 * code to cast the target back and call finish(). Code 4 falls into the default branch.
 */
package app.events;

import android.view.View;

import com.draterex.chestnutvpn.activities.FaqActivity;
import com.draterex.chestnutvpn.activities.MemberActivity;
import com.draterex.chestnutvpn.activities.PrivacyActivity;
import com.draterex.chestnutvpn.activities.SettingsActivity;
import com.draterex.chestnutvpn.ui.custome.SideSlideView;

import java.util.Objects;

public final class ActivityFinishClickListener
  implements View.OnClickListener
{
  public final int type;
  
  public final Object target;
  
  public ActivityFinishClickListener(PrivacyActivity privacyActivity)
  {
    type = 2;
    target = privacyActivity;
  }

  public final void onClick(View view)
  {
    // Each cast depends on type and target being set together by the same constructor. Both fields
    // are final, so that pairing cannot change after construction.
    switch (type) {
    case 1:
      ((MemberActivity)target).finish();
      break;
    case 0:
      ((FaqActivity)target).finish();
      break;
    case 2:
      ((PrivacyActivity)target).finish();
      break;
    case 3:
      ((SettingsActivity)target).finish();
      break;
    default:
      SideSlideView side = (SideSlideView)target;
      
      // The side view has nothing to do on this click
      Objects.requireNonNull(side);
      
      break;
    }
  }

  public ActivityFinishClickListener(FaqActivity target) {
    this.type = 0;
    this.target = target;
  }

  public ActivityFinishClickListener(MemberActivity target) {
    this.type = 1;
    this.target = target;
  }

  public ActivityFinishClickListener(SettingsActivity target) {
    this.type = 3;
    this.target = target;
  }

  public ActivityFinishClickListener(SideSlideView target) {
    this.type = 4;
    this.target = target;
  }
}
