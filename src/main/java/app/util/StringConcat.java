package app.util;

/**
 * String building helper: appends the value and the suffix to the builder and returns the text.
 */
public final class StringConcat {

    /**
     * The builder keeps what was appended, so repeated calls keep adding to the same text.
     */
    public static String concat(StringBuilder builder, Object value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
