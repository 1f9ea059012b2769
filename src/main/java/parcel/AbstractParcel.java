/*
 * Base of a field-tagged serialization format: subclasses supply primitive reads and writes plus
 * field framing, and this class handles nested VersionedParcelable objects. Such an object is
 * written as the name of its companion Parcelizer class followed by a body that the Parcelizer's
 * static write method produces in a sub-parcel; reading takes the name back and calls that class's
 * static read. The Parcelizer name is the object's package plus its simple name plus "Parcelizer",
 * so com.x.Foo maps to com.x.FooParcelizer. Classes and methods found by reflection are cached in
 * three maps keyed by class name.
 */
package parcel;

import android.os.Parcelable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import androidx.collection.ArrayMap;

public abstract class AbstractParcel {
    /**
     * Parcelizer class name to its static read(AbstractParcel) method.
     */
    public final ArrayMap<String, Method> readMethodCache;
    /**
     * VersionedParcelable class name to its Parcelizer's static write method.
     */
    public final ArrayMap<String, Method> writeMethodCache;
    /**
     * VersionedParcelable class name to its resolved Parcelizer class.
     */
    public final ArrayMap<String, Class> parcelizerCache;

    public abstract void closeField();
    public abstract AbstractParcel createSubParcel();
    /**
     * readIntField and readParcelableField use this both to test presence and to leave the stream
     * at the field's value.
     */
    public abstract boolean hasField(int index);
    public abstract boolean readBoolean();
    public abstract byte[] readByteArray();
    public abstract CharSequence readCharSequence();
    public abstract int readInt();
    public abstract <T extends Parcelable> T readParcelable();
    public abstract String readString();
    public abstract void startField(int fieldId);
    public abstract void writeBoolean(boolean value);
    public abstract void writeByteArray(byte[] bytes);
    public abstract void writeCharSequence(CharSequence value);
    public abstract void writeInt(int value);
    public abstract void writeParcelable(Parcelable parcelable);
    public abstract void writeString(String value);

    public AbstractParcel(
            ArrayMap<String, Method> readCache,
            ArrayMap<String, Method> writeCache,
            ArrayMap<String, Class> parcelizerCache) {
        this.readMethodCache = readCache;
        this.writeMethodCache = writeCache;
        this.parcelizerCache = parcelizerCache;
    }

    /**
     * A null object is written as a null name, which readVersionedParcelable turns back into null.
     */
    public <T extends VersionedParcelable> void writeVersionedParcelable(T p) {
        if (p == null) {
            writeString(null);
            return;
        }

        try {
            Class<? extends VersionedParcelable> cls = getParcelizerClass(p.getClass());
            writeString(cls.getName());
            // The body goes into a sub-parcel after the name, and closeField then finishes the
            // last field the Parcelizer opened.
            AbstractParcel subParcel = createSubParcel();
            try {
                getWriteMethod(p.getClass()).invoke(null, p, subParcel);
                subParcel.closeField();
            } catch (IllegalAccessException e) {
                throw new RuntimeException("VersionedParcel encountered IllegalAccessException", e);
            } catch (InvocationTargetException e) {
                // A RuntimeException thrown inside the Parcelizer is rethrown unwrapped so callers
                // see the original exception.
                if (e.getCause() instanceof RuntimeException) {
                    throw ((RuntimeException) e.getCause());
                } else {
                    throw new RuntimeException("VersionedParcel encountered InvocationTargetException", e);
                }
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("VersionedParcel encountered NoSuchMethodException", e);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("VersionedParcel encountered ClassNotFoundException", e);
            }

        } catch (ClassNotFoundException e) {
            // Reached when the Parcelizer class for p cannot be loaded by getParcelizerClass.
            throw new RuntimeException(p.getClass().getSimpleName()
                    + " does not have a Parcelizer", e);
        }
    }

    /**
     * Returns defaultValue when the field is absent; note the default comes before the id.
     */
    public int readIntField(int defaultValue, int fieldId) {
        if (!hasField(fieldId)) {
            return defaultValue;
        } else {
            return readInt();
        }
    }

    public <T extends Parcelable> T readParcelableField(T defaultValue, int fieldId) {
        if (!hasField(fieldId)) {
            return defaultValue;
        } else {
            return readParcelable();
        }
    }

    /**
     * Reads the Parcelizer name written by writeVersionedParcelable and invokes its static read
     * with no receiver.
     */
    public <T extends VersionedParcelable> T readVersionedParcelable() {
        String name = readString();
        if (name == null) {
            return null;
        }

        AbstractParcel subParcel = createSubParcel();
        try {
            // The cast is unchecked, so a type mismatch shows up as a ClassCastException where the
            // caller uses the result.
            return (T) getReadMethod(name).invoke(null, subParcel);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("VersionedParcel encountered IllegalAccessException", e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw ((RuntimeException) e.getCause());
            } else {
                throw new RuntimeException("VersionedParcel encountered InvocationTargetException",
                        e);
            }
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("VersionedParcel encountered NoSuchMethodException", e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("VersionedParcel encountered ClassNotFoundException", e);
        }
    }

    /**
     * Loads the Parcelizer through p's own class loader without running its static initializers,
     * then caches it by p's name.
     */
    public final Class getParcelizerClass(
            Class<? extends VersionedParcelable> p)
            throws ClassNotFoundException {
        Class cls = parcelizerCache.getOrDefault(p.getName(), null);
        if (cls == null) {
            cls = Class.forName(String.format("%s.%sParcelizer", p.getPackage().getName(),
                    p.getSimpleName()), false, p.getClassLoader());
            parcelizerCache.put(p.getName(), cls);
        }
        return cls;
    }

    /**
     * Unlike getParcelizerClass, this loads through AbstractParcel's class loader and initializes
     * the class.
     */
    public final Method getReadMethod(String parcelizerName)
            throws ClassNotFoundException, NoSuchMethodException {
        Method method = readMethodCache.getOrDefault(parcelizerName, null);
        if (method == null) {
            System.currentTimeMillis();
            Class<?> parcelizer = Class.forName(parcelizerName, true,
                    AbstractParcel.class.getClassLoader());
            method = parcelizer.getDeclaredMethod("read", AbstractParcel.class);
            readMethodCache.put(parcelizerName, method);
        }
        return method;
    }

    public final Method getWriteMethod(Class<? extends VersionedParcelable> p)
            throws ClassNotFoundException, NoSuchMethodException {
        Method method = writeMethodCache.getOrDefault(p.getName(), null);
        if (method == null) {
            Class<?> parcelizer = getParcelizerClass(p);
            System.currentTimeMillis();
            // getDeclaredMethod matches exact parameter types, so the Parcelizer's write must take
            // exactly p's runtime class, not a supertype.
            method = parcelizer.getDeclaredMethod("write", p, AbstractParcel.class);
            writeMethodCache.put(p.getName(), method);
        }
        return method;
    }
}
