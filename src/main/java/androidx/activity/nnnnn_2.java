package androidx.activity;

/**
 * String building helper: appends the value and the suffix to the builder and returns the text.
 */
public final class nnnnn_2 {

    public static String n(StringBuilder builder, String value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
