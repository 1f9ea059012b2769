package app.barcode;

import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

/**
 * The main-thread executor. Tasks are always queued on the main looper and never run inline, even
 * when isReady is true.
 */
public class DefaultWriter extends BaseWriter {

    /**
     * Bound to the main looper, so constructing this on any thread works.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DefaultWriter() {
        super(0);
    }

    @Override
    public boolean isReady() {
        // Ready means the caller is on the main thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    @Override
    public void post(Runnable runnable) {
        // Runs the task on the main thread's looper.
        mainHandler.post(runnable);
    }

    // Like SingletonWriter, this class is only the main-thread executor; the drawing and pattern
    // operations have no implementation here.
    @Override
    public boolean[] encodeToPattern(String contents) {
        throw new AbstractMethodError();
    }

    @Override
    public Path createPath(float strokeWidth, float ptSize, float startX, float startY) {
        throw new AbstractMethodError();
    }

    @Override
    public void setFontSize(int ptSize) {
        throw new AbstractMethodError();
    }

    @Override
    public void setTypeface(Typeface typeface, boolean antiAlias) {
        throw new AbstractMethodError();
    }
}
