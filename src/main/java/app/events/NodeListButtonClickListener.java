/*
 * Click handler for the node list's buttons, chosen by action: 0 closes the screen, 1 reloads
 * nodes, and any other value returns the fastest node to HomeActivity. The node goes back as JSON
 * in the "fastedServer" extra with tag "node" and result code -1, the same form
 * NodeChildClickListener uses for a tapped node.
 */
package app.events;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.activities.NodeListActivity;

import app.ui.ConfirmDialogs;

public final class NodeListButtonClickListener implements View.OnClickListener {
    public final int action;
    public final NodeListActivity listActivity;

    public NodeListButtonClickListener(NodeListActivity listActivity, int action) {
        this.action = action;
        this.listActivity = listActivity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                listActivity.finish();
                return;
            case 1:
                listActivity.loadNodes();
                return;
            default:
                try {
                    // No fastest node measured yet: ask the user to retry later
                    if (listActivity.fastestNode == null) {
                        // The shown dialog is stored in listActivity.dialog, and its OK button
                        // gets a NodeListDismissListener for this activity.
                        listActivity.dialog = ConfirmDialogs.showConfirmDialog(listActivity.context,
                                "Refreshing.Please try again later.", "OK",
                                new NodeListDismissListener(listActivity));
                    } else {
                        Intent intent = new Intent(listActivity.context, HomeActivity.class);
                        intent.putExtra("fastedServer", JSON.toJSONString(listActivity.fastestNode));
                        intent.putExtra("tag", "node");
                        listActivity.setResult(-1, intent);
                        listActivity.finish();
                    }
                } catch (Exception e) {
                    // Errors while showing the dialog or building the result are printed, and the
                    // click has no further effect.
                    e.printStackTrace();
                }
                return;
        }
    }
}
