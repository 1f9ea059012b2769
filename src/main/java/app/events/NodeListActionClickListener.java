/*
 * Click handler for the two buttons of the node-list progress dialog, owned by a
 * NodeListActivity.RoundTimeout. Action 0 reloads nodes from scratch; any other action keeps the
 * servers gathered so far, restores the list view and dismisses the countdown dialog. Both paths
 * zero lastCheckTime and dismiss progressDialog.
 */
package app.events;

import android.view.View;

import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.NodeListActivity;

import app.ui.CountdownDialogs;

public final class NodeListActionClickListener implements View.OnClickListener {
    public final int action;
    public final NodeListActivity.RoundTimeout owner;

    public NodeListActionClickListener(NodeListActivity.RoundTimeout owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0:
                NodeListActivity.RoundTimeout holder = this.owner;
                // lastCheckTime is zeroed before loadNodes runs, so the reload sees no previous
                // check time.
                holder.activity.lastCheckTime = 0;
                holder.activity.loadNodes();
                this.owner.activity.progressDialog.dismiss();
                return;
            default:
                NodeListActivity.RoundTimeout holder2 = this.owner;
                NodeListActivity activity = holder2.activity;
                // Pending servers are copied into the shown list and the adapter is notified
                // before the pending lists are cleared; clearing first would add nothing.
                activity.serverList.addAll(activity.pendingServers);
                holder2.activity.adapter.notifyDataSetChanged();
                holder2.activity.pendingServers.clear();
                holder2.activity.pendingCountries.clear();
                // The fastest-server bar (fastestLayout) comes back together with the nodes.
                holder2.activity.listViews.fastestLayout.setVisibility(View.VISIBLE);
                holder2.activity.listViews.loadingSpinner.setVisibility(View.GONE);
                activity.listViews.refreshIcon.setImageDrawable(activity.getDrawable(R.drawable.ic_node_refresh));
                CountdownDialogs.dismissCountdownDialog(this.owner.activity.countDownDialog);
                this.owner.activity.lastCheckTime = 0;
                this.owner.activity.progressDialog.dismiss();
                return;
        }
    }
}
