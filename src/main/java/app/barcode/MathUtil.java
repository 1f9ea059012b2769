/*
 * Splits the width left over after the content by offsetDiv, which centers the content when
 * offsetDiv is 2.
 */
package app.barcode;

public final class MathUtil {

    public static int computeOffset(int quietWidth, int moduleWidth, int expectWidth, int offsetDiv) {
        return (expectWidth - quietWidth * moduleWidth) / offsetDiv;
    }
}
