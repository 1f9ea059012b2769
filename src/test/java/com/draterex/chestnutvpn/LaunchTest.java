/*
 * Checks under Robolectric that the running application is a MyApplication whose static context
 * field holds that same instance. It then launches SplashActivity and checks that it is not
 * finishing and shows exactly one visible view with the app-name text, which reads "VPN".
 */
package com.draterex.chestnutvpn;

import android.widget.TextView;

import com.draterex.chestnutvpn.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherStartsThroughMyApplicationAndShowsSplash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.context);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertFalse(splash.isFinishing());
        ArrayList<android.view.View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT collects every view whose text contains the
        // string, ignoring case, so a second label holding the name would break the count of one.
        splash.getWindow().getDecorView().findViewsWithText(found, splash.getString(R.string.app_name), android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        assertTrue(found.get(0).isShown());
        assertEquals("VPN", ((TextView) found.get(0)).getText().toString());
    }
}
