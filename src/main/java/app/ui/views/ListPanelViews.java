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
    public final ImageView arrowIcon;
    public final ImageView chevronIcon;
    public final LinearLayout emptyLayout;
    public final SpinKitView loadingSpinner;
    public final TextView messageText;

    /**
     * Parameter order is positional; arrowIcon and chevronIcon share a type, so swapping them
     * still compiles.
     */
    public ListPanelViews(LinearLayout  rootLayout, ExpandableListView expandableList,
                          ImageView arrowIcon, ImageView chevronIcon,
                          LinearLayout emptyLayout, SpinKitView loadingSpinner,
                          TextView messageText) {
        this.rootLayout = rootLayout;
        this.expandableList = expandableList;
        this.arrowIcon = arrowIcon;
        this.chevronIcon = chevronIcon;
        this.emptyLayout = emptyLayout;
        this.loadingSpinner = loadingSpinner;
        this.messageText = messageText;
    }
}
