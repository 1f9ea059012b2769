/*
 * Runs the app's start inside a single test with no one at the controls. After setting up the
 * network and the process lifecycle, it launches SplashActivity and then moves the main looper
 * forward in 250 ms steps. Each step starts any activity the app asked for, tears down finished
 * ones and resumes the one uncovered, so a stack of controllers copies the host's back stack. The
 * variable shown stores the last screen printed, so a screen is printed only when it changes; at
 * the end the top activity and any dialog still open are drawn to a file.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draterex.chestnutvpn.activities.HomeActivity;
import com.draterex.chestnutvpn.activities.SplashActivity;
import com.draterex.chestnutvpn.pojo.ServerPojo;

import app.util.AppPrefs;
import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: Robolectric creates MyApplication from the manifest, the launcher
 * activity is started, and the main looper runs so that the app moves on by itself. Each screen it
 * shows (activity or dialog) is printed with its visible texts; the last one is saved as
 * target/last-screen.png. The backend stand-in is started first unless -Dbackend=off; on reaching
 * the home screen the number of stored servers is printed. Run with: mvn -q test -Dtest=AppStart
 * (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Set by the system property start.seconds, 20 by default. The loop runs SECONDS × 4 rounds of
     * 250 ms, so 20 gives 80 rounds, which is 20 s of looper time.
     */
    private static final int SECONDS = Integer.getInteger("start.seconds", 20);

    @Test
    public void start() throws Exception {
        // A missing property also starts the backend; only the exact value "off" skips it.
        if (!"off".equals(System.getProperty("backend"))) {
            BackendServer.start();
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Runs before the first activity, so type names are already set when the app reads them.
        HostNetwork.connectWifi(app);
        // What the lifecycle library's manifest entry does on a device: start the process lifecycle.
        Robolectric.setupContentProvider(androidx.lifecycle.ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
        // The host's activity stack: a started activity goes on top (the one below stops), a
        // finished one is destroyed and the one below it comes back.
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        stack.push(Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup());
        Activity current = stack.peek().get();
        System.out.println(describe(current, null));
        // Compared by identity with each round's screen, so the launcher is not printed a second
        // time.
        Object shown = current;
        Dialog lastDialog = null;
        for (int i = 0; i < SECONDS * 4; i++) {
            // idleFor moves the looper clock forward; the real 50 ms sleep gives background
            // threads, such as network callbacks, wall time to post their results.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
            // Only one recorded intent is taken per round; any further ones are handled in later
            // rounds.
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent without a component names no class to build, so it is skipped.
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // An activity that is already finishing is not paused here, because the sweep
                // below destroys it.
                if (!stack.peek().get().isFinishing()) {
                    stack.peek().pause().stop();
                }
                stack.push(Robolectric.buildActivity(cls, next).setup());
                if (stack.peek().get() instanceof HomeActivity) {
                    // Servers of type 0; the print adds up the nodes of every group.
                    List<ServerPojo> groups = AppPrefs.getServersByType(app, 0);
                    System.out.println("stored servers: " + groups.stream().mapToInt(g -> g.getUseServerList().size()).sum()
                            + " nodes in " + groups.size() + " country/protocol groups");
                }
            }
            // The loop goes over a copy because it removes from the deque as it goes. The size
            // check means the last activity is never removed, so peek() below never returns null.
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
                // For example, Splash finishing under a newly pushed Home is only removed; it was
                // not on top, so nothing restarts.
                if (c.get().isFinishing() && stack.size() > 1) {
                    boolean top = c == stack.peek();
                    stack.remove(c);
                    c.pause().stop().destroy();
                    if (top) {
                        // When the top activity is removed, the one now on top runs restart, start
                        // and resume, as the host does when you come back to it.
                        stack.peek().restart().start().resume();
                    }
                }
            }
            current = stack.peek().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A latest dialog that has already been dismissed counts as none, so the activity is
            // then the screen.
            if (dialog != null && !dialog.isShowing()) {
                dialog = null;
            }
            Object screen = dialog != null ? dialog : current;
            if (screen != shown) {
                System.out.println(describe(current, dialog));
                shown = screen;
            }
            lastDialog = dialog;
        }
        if (current instanceof HomeActivity) {
            System.out.println("home banner: " + (((HomeActivity) current).adNotReady ? "not loaded" : "loaded"));
        }
        save(current, lastDialog);
    }

    private static String describe(Activity activity, Dialog dialog) {
        StringBuilder sb = new StringBuilder("screen: " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : "") + "\n  texts: " + texts(activity.getWindow().getDecorView()));
        if (dialog != null) {
            sb.append("\n  dialog: ").append(texts(dialog.getWindow().getDecorView()));
        }
        return sb.toString();
    }

    /**
     * Walks the views depth-first and skips any subtree that is not VISIBLE. It collects the
     * non-empty text of every TextView, including subclasses such as buttons.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    private static void save(Activity activity, Dialog dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Both sizes are kept at 1 or more, because createBitmap rejects a zero width or height,
        // as happens for a view that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // A translucent black layer dims the screen beneath the dialog.
            canvas.drawARGB(120, 0, 0, 0);
            canvas.save();
            // Centres the dialog; for example, a 1080 px wide bitmap and an 800 px wide dialog
            // shift it by 140 px.
            canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory, so the target directory has to exist
        // there.
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/last-screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
