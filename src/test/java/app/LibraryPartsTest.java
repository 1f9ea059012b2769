/*
 * Small Robolectric checks of separate helpers: a typeface factory, calendar styles read from a
 * Material theme, the ad id fallback, animator listeners, the two SortComparator orders and the
 * report task's callback. Each test builds its own objects, and only the application context is
 * shared between them.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import ads.identity.AdIdInfo;
import androidx.collection.ArrayMap;
import app.animation.AnimationHost;
import app.animation.OneShotAnimatorListener;
import app.animation.TrackingAnimatorListener;
import app.events.SortComparator;
import app.reporting.ServerReportTask;
import app.typeface.TypefaceFactory;
import app.ui.views.CalendarStyles;
import com.google.android.material.R;
import com.ironsource.environment.ContextProvider;
import registry.ServiceRegistry.ServiceEntry;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void typefaceFactoryBuildsATypefaceFromAFontFamily() throws Exception {
        TypefaceFactory factory = new TypefaceFactory();
        // fontFamilyClass is instantiated by reflection, so that class needs an accessible
        // no-argument constructor.
        assertNotNull(factory.createTypeface(factory.fontFamilyClass.newInstance()));
    }

    @Test
    public void calendarStylesComeFromTheMaterialThemeOnly() {
        // The MaterialComponents theme supplies the calendar style attributes that the constructor
        // reads.
        Context material = new ContextThemeWrapper(app, R.style.Theme_MaterialComponents_Light);
        CalendarStyles styles = new CalendarStyles(material);
        assertNotNull(styles.dayStyle);
        assertNotNull(styles.yearTodayStyle);
        // The range fill paint takes the default colour of the selected-range colour state list.
        assertEquals(material.getColorStateList(R.color.mtrl_calendar_selected_range).getDefaultColor(),
                ((Paint) styles.rangeFillPaint).getColor());
        // The plain application context has no Material theme, and the constructor rejects it with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new CalendarStyles(app));
    }

    @Test
    public void adIdInfoFallsBackToTheGeneratedIdWithoutPlayServices() throws Exception {
        // AdIdInfo gets its context from ContextProvider, so the context has to be set before the
        // updater runs.
        ContextProvider.getInstance().updateAppContext(app);
        // Calling run directly, on this thread, makes the update finish before the asserts.
        // Robolectric offers no Play services ad id, so the updater falls back to a generated id
        // of type "UUID" with limit-ad-tracking off.
        new AdIdInfo.AdIdUpdater(AdIdInfo.getInstance()).run();
        // Both keys are hidden strings in the source, left empty: the type is written last.
        assertEquals("UUID", AdIdInfo.getInstance().info.getString(""));
        assertFalse(AdIdInfo.getInstance().info.getBoolean("isLAT"));
    }

    @Test
    public void animationListenersTrackTheRunningAnimatorAndFinishOnce() {
        AnimationHost host = new AnimationHost();
        ArrayMap<Object, Object> registry = new ArrayMap<>();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(100);
        registry.put(animator, "transition");
        OneShotAnimatorListener once = new OneShotAnimatorListener(host);
        animator.addListener(new TrackingAnimatorListener(host, registry));
        animator.addListener(once);
        // Starting the animator puts it into activeAnimators through the tracking listener.
        animator.start();
        assertEquals(Collections.singletonList(animator), host.activeAnimators);
        // Idling for 200 ms passes the 100 ms duration, so the end callbacks run. The tracker
        // removes the animator from the list and from the registry, and the one-shot listener
        // marks the host finished and removes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(host.activeAnimators.isEmpty());
        assertTrue(registry.isEmpty());
        assertTrue(host.finished);
        assertFalse(animator.getListeners().contains(once));
    }

    @Test
    public void sortsByServiceNameAndByFileNamePrefix() {
        ServiceEntry alpha = new ServiceEntry("alpha"), zeta = new ServiceEntry("Zeta");
        List<Object> services = Arrays.asList(alpha, zeta);
        // "Zeta" sorts before "alpha", which is what a case-sensitive compare gives, because
        // upper-case letters come before lower-case ones.
        services.sort(SortComparator.BY_SERVICE_NAME);
        assertEquals(Arrays.asList(zeta, alpha), services);
        File later = new File("1700000000000-a.log"), earlier = new File("1600000000000-b.log");
        List<Object> files = Arrays.asList(later, earlier);
        // Only the 13-digit prefix is compared, so 1600000000000 sorts before 1700000000000.
        files.sort(SortComparator.BY_FILE_NAME);
        assertEquals(Arrays.asList(earlier, later), files);
        // The same prefix with a different rest and extension compares as 0.
        assertEquals(0, SortComparator.BY_FILE_NAME.compare(later, new File("1700000000000-z.txt")));
    }

    @Test
    public void pingModeHandsTheCodeToItsCallback() {
        int[] got = {0};
        // run hands the code given at construction, here 42, straight to the callback on this
        // thread.
        new ServerReportTask(code -> got[0] = code, 42).run();
        assertEquals(42, got[0]);
    }
}
