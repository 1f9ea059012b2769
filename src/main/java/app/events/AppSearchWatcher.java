/*
 * Filters the app list while the search text changes. Each change builds a new AppFilter on the
 * adapter, runs it on the typed text, refreshes the list and sends message 2 to the activity's
 * handler 100 ms later. Any exception is printed and ignored.
 */
package app.events;

import android.text.Editable;
import android.text.TextWatcher;

import com.draterex.chestnutvpn.activities.AppsActivity;

import adapters.AppListAdapter;

public class AppSearchWatcher implements TextWatcher {
  public final AppsActivity activity;

  public AppSearchWatcher(AppsActivity appsActivity) 
  {
    activity = appsActivity;
  }
  
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    try
    {
      AppListAdapter adapter = activity.appAdapter;

      AppListAdapter.AppFilter appFilter = adapter.new AppFilter(adapter);
      appFilter.filter(s);
      
      activity.appAdapter.notifyDataSetChanged();
      activity.handler.sendEmptyMessageDelayed(2, 100L);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  
  public void afterTextChanged(Editable s) {}
}
