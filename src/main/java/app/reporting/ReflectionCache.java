/*
 * Process-wide static slots: a lock object, a resolved flag and one cached Method.
 */
package app.reporting;

import java.lang.reflect.Method;

public class ReflectionCache {
    public static final Object lock = new Object();
    public static boolean methodResolved;
    public static Method cachedMethod;
}
