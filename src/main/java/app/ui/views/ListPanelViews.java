/*
 * Stores the seven views passed to its constructor in public final fields, as given and without
 * null checks. Callers reach the panel's list, icons, spinner and message through one object whose
 * references never change.
 */
package app.ui.views;

import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;

/**
 * Views of a list panel.
 */
public final class ListPanelViews {

    public final LinearLayout rootLayout;
    public final ExpandableListView expandableList;
    public final ImageView backIcon;
    public final ImageView refreshIcon;
    public final LinearLayout fastestLayout;
    public final SpinKitView loadingSpinner;
    public final TextView messageText;

    /**
     * Parameter order is positional; backIcon and refreshIcon share a type, so swapping them
     * still compiles.
     */
    public ListPanelViews(LinearLayout  rootLayout, ExpandableListView expandableList,
                          ImageView backIcon, ImageView refreshIcon,
                          LinearLayout fastestLayout, SpinKitView loadingSpinner,
                          TextView messageText) {
        // Each field is assigned exactly once, as Java requires for final fields, and a null
        // argument is stored as null.
        this.rootLayout = rootLayout;
        this.expandableList = expandableList;
        this.backIcon = backIcon;
        this.refreshIcon = refreshIcon;
        this.fastestLayout = fastestLayout;
        this.loadingSpinner = loadingSpinner;
        this.messageText = messageText;
    }
}
