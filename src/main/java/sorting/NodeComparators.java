package sorting;

import com.draterex.chestnutvpn.pojo.AppPojo;

import app.events.SortComparator;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders of the node list and of the app list.
 */
public class NodeComparators {

    /**
     * Nodes by server speed, fastest first (raw, for lists of NodePojo).
     */
    public static final Comparator BY_SPEED = SortComparator.BY_SPEED_A;

    /**
     * Apps by their shown name, ignoring case.
     */
    public static final Comparator<AppPojo> appComparator = new Comparator<AppPojo>() {
        @Override
        public int compare(AppPojo a1, AppPojo a2) {
            // Locale.ROOT keeps the order the same whatever the device language. Names that differ
            // only in case compare as 0.
            return a1.getAppName().toLowerCase(Locale.ROOT).compareTo(a2.getAppName().toLowerCase(Locale.ROOT));
        }
    };
}
