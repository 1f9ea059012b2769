/*
 * Builds a Typeface from one font family through reflection. The constructor looks up the
 * FontFamily class and Typeface's createFromFamiliesWithDefault method once and keeps them in
 * final fields, or keeps null in both if either lookup fails. createTypeface then reuses them on
 * every call.
 */
package app.typeface;

import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Builds a Typeface from an android.graphics.FontFamily through the hidden
 * Typeface.createFromFamiliesWithDefault, both found by reflection once in the constructor.
 */
public class TypefaceCompatBase {
    private static final String TAG = "TypefaceCompatBase";

    public final Class<?> fontFamilyClass;
    public final Method createFromFamiliesMethod;

    public TypefaceCompatBase() {
        Class<?> fontFamily;
        Method createMethod;
        try {
            fontFamily = Class.forName("android.graphics.FontFamily");
            createMethod = findCreateMethod(fontFamily);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            // Without the hidden API both stay null.
            Log.e(TAG, "Unable to collect necessary methods for class " + e.getClass().getName(), e);
            fontFamily = null;
            createMethod = null;
        }
        fontFamilyClass = fontFamily;
        createFromFamiliesMethod = createMethod;
    }

    public Typeface createTypeface(Object family) {
        try {
            // The method takes an array of families, so the single family goes into a one-element
            // array typed as FontFamily. Both fields must be non-null, which holds only when the
            // constructor's lookups succeeded.
            Object familyArray = Array.newInstance(fontFamilyClass, 1);
            Array.set(familyArray, 0, family);
            // -1 lets the font table resolve weight and italic.
            return (Typeface) createFromFamiliesMethod.invoke(null, familyArray, -1, -1);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failures are rethrown unchecked, including an exception raised inside the
            // invoked method.
            throw new RuntimeException(e);
        }
    }

    public Method findCreateMethod(Class<?> cls) throws NoSuchMethodException {
        // The lookup is by exact signature: the array class of cls, taken from a throwaway
        // one-element array, followed by two ints.
        Method method = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault",
                Array.newInstance(cls, 1).getClass(), Integer.TYPE, Integer.TYPE);
        // Without this, invoke would reject the call if the method is not public.
        method.setAccessible(true);
        return method;
    }
}
