package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.draterex.chestnutvpn.R;

/**
 * Country flags of the server list, looked up by name among the app's drawables.
 */
public class FlagProvider {

    /**
     * Returns the drawable named by key (see Countries.flagKey), or the default flag when the app has none
     * for that country.
     */
    public static Drawable getFlagDrawable(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, so an unknown country gets the
        // default flag.
        if (id == 0) {
            id = R.drawable.flag_default;
        }
        return context.getDrawable(id);
    }
}
