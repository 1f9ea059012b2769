/*
 * Turns a string into a one-row barcode image for the ZXing Writer interface. A subclass's
 * encodeToPattern supplies one boolean per module, where true means a bar. encode scales that
 * pattern to whole-pixel modules and centers it with MathUtil.computeOffset. It then paints each
 * true module as a full-height rectangle in a BitMatrix. fillRuns is a static helper for building
 * such a pattern from run widths.
 */
package app.barcode;

import android.graphics.Path;
import android.graphics.Typeface;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;

public abstract class BaseWriter implements Writer {

    public BaseWriter(int ignored) {}

    public abstract boolean isReady();
    public abstract void post(Runnable runnable);
    public abstract void setFontSize(int ptSize);
    public abstract void setTypeface(Typeface typeface, boolean antiAlias);
    public abstract Path createPath(float strokeWidth, float ptSize, float startX, float startY);

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        // Passes null hints, so the default margin from getDefaultMargin applies.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Negative size is not allowed. Input: " + width + "x" + height);
        }

        // The margin is counted in modules and added once to the pattern length. A MARGIN hint is
        // read through toString and Integer.parseInt, so a non-numeric hint throws
        // NumberFormatException.
        int sidesMargin = getDefaultMargin();
        if (hints != null && hints.containsKey(EncodeHintType.MARGIN)) {
            sidesMargin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
        }

        boolean[] code = encodeToPattern(contents);
        int inputWidth = code.length;
        int fullInputWidth = inputWidth + sidesMargin;
        // Example: a 95-module pattern, margin 10 and requested width 300 give fullInputWidth 105
        // and rectWidth 300/105 = 2. A request narrower than fullInputWidth is widened, so each
        // module gets at least one pixel, and a height below 1 becomes 1.
        width = Math.max(width, fullInputWidth);
        height = Math.max(1, height);
        int rectWidth = width / fullInputWidth;

        BitMatrix output = new BitMatrix(width, height);
        // In the example above, x starts at (300 - 95*2)/2 = 55, so the bars cover pixels 55 to
        // 244 and the leftover width splits evenly on both sides.
        for (int i = 0, x = MathUtil.computeOffset(inputWidth, rectWidth , width, 2) ; i < inputWidth; i++, x += rectWidth) {
            if (code[i]) {
                output.setRegion(x, 0, rectWidth, height);
            }
        }

        return output;
    }

    public abstract boolean[] encodeToPattern(String contents);

    public int getDefaultMargin() {
        return 10;
    }

    // Writes alternating runs of the given widths into target and returns their total width.
    public static int fillRuns(boolean[] target, int start, int[] sourcePattern, boolean startColor) {
        int filledLength = 0;
        for (int i = 0, x = start, color = startColor ? 1 : 0; i < sourcePattern.length; i++, color ^= 1) {
            for (int j = 0; j < sourcePattern[i]; j++, x++) {
                target[x] = color == 1;
            }
            filledLength += sourcePattern[i];
        }
        return filledLength;
    }
}
