/*
 * Backs a list of installed-app rows, each with an icon, a name and an on/off check image, and
 * filters them by a case-insensitive substring of the app name. getCount, getItem and getView all
 * read displayedApps. The filter replaces that list in publishResults and then tells the list to
 * redraw. The first filter run copies displayedApps into allApps, and every later run searches
 * that copy, so an empty query brings back the full set.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draterex.chestnutvpn.R;
import com.draterex.chestnutvpn.pojo.AppPojo;

import java.util.ArrayList;
import java.util.Locale;

public class AppListAdapter extends ArrayAdapter {

    public final Context context;
    /**
     * Currently shown rows; after filtering this is either allApps itself or a freshly built
     * filtered list, never edited in place.
     */
    public ArrayList<AppPojo> displayedApps;
    /**
     * Stays null until the first filter run, which fills it from whatever displayedApps holds at
     * that moment.
     */
    public ArrayList<AppPojo> allApps;
    public AppListAdapter(Context context, ArrayList<AppPojo> apps) {
        // No list is handed to the ArrayAdapter base, so its own storage stays empty; counts,
        // items and rows all come from the overrides below reading displayedApps.
        super(context, R.layout.app_adapter_item);
        this.context = context;
        this.displayedApps = apps;
    }

    @Override
    public int getCount() {
        return displayedApps.size();
    }

    @Override
    public Object getItem(int position) {
        return displayedApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the same id points at a different app once filtering changes
        // displayedApps.
        return position;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if(convertView==null)
        {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.app_adapter_item, null);

            holder.iconView = convertView.findViewById(R.id.app_icon_view);
            holder.nameText = convertView.findViewById(R.id.app_name_text);
            holder.checkIcon = convertView.findViewById(R.id.app_check_icon);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.iconView.setImageDrawable(displayedApps.get(position).getAppIcon());
        holder.nameText.setText(displayedApps.get(position).getAppName());

        // The check image is set in both branches because recycled rows would otherwise keep the
        // previous app's state.
        if(displayedApps.get(position).isAppIsSelect())
        {
            holder.checkIcon.setImageDrawable(context.getDrawable(R.drawable.check_on));
        }
        else
        {
            holder.checkIcon.setImageDrawable(context.getDrawable(R.drawable.check_off));
        }

            return convertView;
    }

    @Override
    public Filter getFilter() {
        return new AppFilter(AppListAdapter.this);
    }

    public class AppFilter extends Filter {
        private final AppListAdapter adapter;

        public AppFilter(AppListAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<AppPojo> filteredList = new ArrayList<>();

            // Snapshot the full list the first time a filter runs
            if(allApps==null){
                allApps = new ArrayList<>(displayedApps);
            }

            if (constraint == null || constraint.length() == 0) {
                results.count = allApps.size();
                results.values = allApps;
            }
            else
            {
                // Both query and name are lowercased with Locale.ROOT, so "Ma" matches "Google
                // Maps" through "ma" in "google maps".
                String filter = constraint.toString().toLowerCase(Locale.ROOT);

                for (int i = 0; i < allApps.size(); i++) {
                    String name = allApps.get(i).getAppName().toLowerCase(Locale.ROOT);
                    if (name.contains(filter))
                    {
                        filteredList.add(allApps.get(i));
                    }
                }
                results.count = filteredList.size();
                results.values = filteredList;
            }
            return results;
        }
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Takes either the allApps reference or the new filtered list produced by
            // performFiltering, which Android's Filter runs off the UI thread before publishing
            // here.
            adapter.displayedApps = (ArrayList<AppPojo>) results.values;
            adapter.notifyDataSetChanged();
        }
    }

    public final class ViewHolder {
        public ImageView iconView;
        public TextView nameText;
        public ImageView checkIcon;
    }
}
