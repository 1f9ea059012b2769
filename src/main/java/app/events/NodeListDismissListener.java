/*
 * Click listener that only dismisses NodeListActivity.dialog, which must already be set when the
 * click arrives.
 */
package app.events;

import android.view.View;

import com.draterex.chestnutvpn.activities.NodeListActivity;

public class NodeListDismissListener implements View.OnClickListener {
    public final NodeListActivity activity;
    public NodeListDismissListener(NodeListActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
