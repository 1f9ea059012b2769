/*
 * Holds one lazily created, shared writer that forwards isReady and post to a replaceable
 * delegate, which starts as a DefaultWriter. Its pattern and drawing methods throw
 * AbstractMethodError, so calling the inherited encode fails too.
 */
package app.barcode;

import android.graphics.Path;
import android.graphics.Typeface;

public class SingletonWriter extends BaseWriter {

    /**
     * volatile ensures that the unlocked null check in getInstance only ever sees a fully
     * constructed object.
     */
    public static volatile SingletonWriter instance;

    /**
     * Public and mutable: assigning another writer changes where isReady and post go.
     */
    public BaseWriter delegate = new DefaultWriter();

    public SingletonWriter() {
        super(0);
    }

    public static SingletonWriter getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (SingletonWriter.class) {
            // Checked again under the class lock, so threads that both passed the first check
            // still create only one instance.
            if (instance == null) {
                instance = new SingletonWriter();
            }
        }
        return instance;
    }


    @Override
    public boolean isReady() {
        return delegate.isReady();
    }

    @Override
    public void post(Runnable runnable) {
        delegate.post(runnable);
    }

    // This class only forwards isReady and post; the drawing and pattern operations have no implementation here.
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
