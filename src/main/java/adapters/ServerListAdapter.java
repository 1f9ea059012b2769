/*
 * Drives an expandable list where each group is a country's servers and each child is one node,
 * shown with its city, a TCP/UDP label and its ping. Group and child counts and lookups read each
 * ServerPojo's useServerList. getGroupView sorts that list in place by NodeComparators.BY_SPEED
 * whenever a group row binds, so which node a child index points to follows the latest sort. A
 * child row is highlighted when it matches HomeActivity.selectedNode by protocol type and IP. Ping
 * text uses the same color thresholds in both row kinds.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.Countries;
import androidx.constraintlayout.widget.ConstraintLayout;

import util.FlagProvider;
import sorting.NodeComparators;

import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.pojo.NodePojo;
import com.draterex.chestnutvpn.pojo.ServerPojo;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class ServerListAdapter extends BaseExpandableListAdapter {

    public static final int DEFAULT_TYPE = 0;

    public Context context;
    public ArrayList<ServerPojo> servers;

    public ServerListAdapter(Context context, ArrayList<ServerPojo> servers) {
        this.servers = servers;
        this.context = context;
    }


    @Override
    public int getGroupCount() {
        return servers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the useServerList field directly, while getChild goes through getUseServerList.
        return servers.get(groupPosition).useServerList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return servers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return servers.get(groupPosition).getUseServerList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Builds the id by joining the decimal digits of both positions, so group 2, child 5
        // becomes "25" and then 25.
        return Integer.parseInt(groupPosition + "" + childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @SuppressLint({"UseCompatLoadingForDrawables", "SetTextI18n"})
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    // Any exception while binding is printed and convertView is returned in whatever state it
    // reached.
    try {
        ChildViewHolder holder;

        if(convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.child_list_view, parent, false);

            holder = new ChildViewHolder();

            holder.container = convertView.findViewById(R.id.socket_type_container);
            holder.protocolText = convertView.findViewById(R.id.socket_type);
            holder.cityText = convertView.findViewById(R.id.socket_city);
            holder.pingText = convertView.findViewById(R.id.socket_ping_text);
            holder.selectionBackground = convertView.findViewById(R.id.socket_selection_background);
            holder.loadingView = convertView.findViewById(R.id.socket_progress_loading);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ChildViewHolder) convertView.getTag();
        }

        NodePojo node = servers.get(groupPosition).useServerList.get(childPosition);

        String city = node.getCity();

        try {
            // Upper-cases the first letter only, so "paris" becomes "Paris"; a null or empty city
            // throws here, is ignored, and the city is shown unchanged.
            city = city.substring(0, 1).toUpperCase(Locale.ROOT) + city.substring(1);
        }catch (Exception ex){ }

        holder.cityText.setText(city);

        // Only a type of 1 is labeled TCP; every other value is labeled UDP.
        if(node.getProcType() == 1){
            holder.protocolText.setText("TCP");
        }
        else {
            holder.protocolText.setText("UDP");
        }

        int ping = node.getServerSpeed();

        // A speed of 10000 shows the loading spinner instead of a ping value
        if (ping == 10000) {
            holder.pingText.setVisibility(View.GONE);
            holder.loadingView.setVisibility(View.VISIBLE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            holder.pingText.setVisibility(View.VISIBLE);

            holder.pingText.setText(ping + "ms");

            // Bounds are inclusive: 300 shows green, 301 to 500 the parsed custom color, and 501
            // or more red.
            if (ping <= 300) {
                holder.pingText.setTextColor(Color.GREEN);
            } else if (ping <= 500) {
                holder.pingText.setTextColor(Color.parseColor("#FFE6B111"));
            } else {
                holder.pingText.setTextColor(Color.RED);
            }
        }

        NodePojo selected = HomeActivity.selectedNode;
        // Both protocol type and IP must match, so the same IP offered over TCP and UDP gives two
        // separately selectable rows; a null node IP throws and lands in the outer catch.
        if(selected!=null && selected.getProcType()==node.getProcType() && node.getIp().equals(HomeActivity.selectedNode.getIp())){
            holder.selectionBackground.setBackgroundResource(R.drawable.circle_on);
            holder.container.setBackground(context.getDrawable(R.drawable.bg_round_blue));
            holder.cityText.setTextColor(Color.WHITE);
            holder.protocolText.setTextColor(Color.WHITE);
        }
        else
        {
            // Every style is reset here because a recycled row may still carry the highlighted
            // look.
            holder.selectionBackground.setBackgroundResource(R.drawable.circle_off);
            holder.container.setBackgroundColor(Color.WHITE);
            holder.cityText.setTextColor(Color.BLACK);
            holder.protocolText.setTextColor(Color.BLACK);
        }
    }
    catch (Exception e){e.printStackTrace();}

        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try {
            GroupViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.group_list_view, parent, false);

                holder = new GroupViewHolder();

                ConstraintLayout container = convertView.findViewById(R.id.server_group_container);
                holder.flagIcon = convertView.findViewById(R.id.group_flag_icon);
                holder.countryName = convertView.findViewById(R.id.group_country_name);
                holder.groupPingText = convertView.findViewById(R.id.group_ping);
                holder.expandIcon = convertView.findViewById(R.id.group_expand_icon);
                holder.groupLoadingView = convertView.findViewById(R.id.group_progress_loading);

                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            ServerPojo server = servers.get(groupPosition);

            try {
                // A failure in the flag or name lookup is caught locally, so the expand icon and
                // ping still bind; if the flag lookup throws, the country name is not set.
                holder.flagIcon.setImageDrawable(FlagProvider.getFlagDrawable(context, Countries.flagKey(server.getCountry())));
                holder.countryName.setText(Countries.displayName(server.country));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isExpanded) {
                holder.expandIcon.setBackgroundResource(R.drawable.up_icon);
            } else {
                holder.expandIcon.setBackgroundResource(R.drawable.down_icon);
            }

            // Sorting mutates the shared ServerPojo list on every group bind, which also reorders
            // the children that getChild and getChildView return.
            Collections.sort(server.useServerList, NodeComparators.BY_SPEED);

            if (!server.useServerList.isEmpty()) {
                // After sorting, the first node's speed stands for the group; it is expected to be
                // the lowest, depending on NodeComparators.BY_SPEED. An empty group shows neither
                // ping nor spinner.
                int ping = server.useServerList.get(0).getServerSpeed();

                if (ping == 10000) {
                    holder.groupPingText.setVisibility(View.GONE);
                    holder.groupLoadingView.setVisibility(View.VISIBLE);
                } else {
                    holder.groupLoadingView.setVisibility(View.GONE);
                    holder.groupPingText.setVisibility(View.VISIBLE);

                    holder.groupPingText.setText(ping + "ms");

                    if (ping <= 300) {
                        holder.groupPingText.setTextColor(Color.GREEN);
                    } else if (ping <= 500) {
                        holder.groupPingText.setTextColor(Color.parseColor("#FFE6B111"));
                    } else {
                        holder.groupPingText.setTextColor(Color.RED);
                    }
                }
            } else {
                // Both views are hidden so a recycled row does not keep a ping or spinner from
                // another group.
                holder.groupPingText.setVisibility(View.GONE);
                holder.groupLoadingView.setVisibility(View.GONE);
            }
        }
        catch (Exception ex){ex.printStackTrace();}
       return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver child click events.
        return true;
    }

    /**
     * Cached view lookups for a group row, stored in the row's tag so they are found once per
     * inflated view.
     */
    public final static class GroupViewHolder{
        public ImageView flagIcon;
        public TextView countryName;
        public TextView groupPingText;
        public ImageView expandIcon;
        public SpinKitView groupLoadingView;
    }


    /**
     * Cached view lookups for a node row, stored in the tag the same way as the group holder.
     */
    public final static class ChildViewHolder{
        public LinearLayout container;
        public TextView protocolText;
        public TextView cityText;
        public TextView pingText;
        public ImageView selectionBackground;
        public SpinKitView loadingView;
    }
}
