/*
 * Returns the node tapped in the expandable server list to HomeActivity. The group position
 * indexes serverList and the child position indexes that group's usable-server list. The node goes
 * as JSON in the "fastedServer" extra with tag "node", is set as the result with code -1
 * (RESULT_OK), and the list screen finishes.
 */
package app.events;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSON;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.activities.NodeListActivity;
import com.draterex.chestnutvpn.pojo.NodePojo;

public final class NodeChildClickListener implements ExpandableListView.OnChildClickListener {
    public final NodeListActivity activity;

    public NodeChildClickListener(NodeListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        NodePojo node = activity.serverList.get(groupPosition).getUseServerList().get(childPosition);
        Intent intent = new Intent(activity.context, HomeActivity.class);
        intent.putExtra("fastedServer", JSON.toJSONString(node));
        intent.putExtra("tag", "node");
        activity.setResult(-1, intent);
        activity.finish();
        // Returning true marks the click as handled.
        return true;
    }
}
