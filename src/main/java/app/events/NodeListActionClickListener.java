package app.events;

import android.view.View;

import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.NodeListActivity;

import app.ui.CountdownDialogs;

/**
 * Dialog actions on the node list. Both actions reset lastCheckTime to 0 and dismiss the progress
 * dialog.
 */
public final class NodeListActionClickListener implements View.OnClickListener {
    public final int action;
    public final NodeListActivity.Holder owner;

    public NodeListActionClickListener(NodeListActivity.Holder owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0:
                NodeListActivity.Holder holder = this.owner;
                // A lastCheckTime of 0 lets loadNodes run immediately.
                holder.activity.lastCheckTime = 0;
                holder.activity.loadNodes();
                this.owner.activity.progressDialog.dismiss();
                return;
            default:
                NodeListActivity.Holder holder2 = this.owner;
                NodeListActivity activity = holder2.activity;
                // Pending nodes are committed before being cleared; reversing this order would
                // lose them.
                activity.serverList.addAll(activity.pendingNodes);
                holder2.activity.adapter.notifyDataSetChanged();
                holder2.activity.pendingNodes.clear();
                holder2.activity.pendingCountries.clear();
                // The fastest-server bar (emptyLayout) comes back together with the nodes.
                holder2.activity.listViews.emptyLayout.setVisibility(View.VISIBLE);
                holder2.activity.listViews.loadingSpinner.setVisibility(View.GONE);
                activity.listViews.chevronIcon.setImageDrawable(activity.getDrawable(R.drawable.ic_node_refresh));
                CountdownDialogs.dismissCountdownDialog(this.owner.activity.countDownDialog);
                this.owner.activity.lastCheckTime = 0;
                this.owner.activity.progressDialog.dismiss();
                return;
        }
    }
}
