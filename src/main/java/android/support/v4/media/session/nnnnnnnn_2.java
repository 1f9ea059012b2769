package android.support.v4.media.session;

/**
 * String building helper: appends the number and the suffix to the builder and returns the text.
 */
public final class nnnnnnnn_2 {

    public static String n(StringBuilder builder, long value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
