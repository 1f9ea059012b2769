/*
 * Checks the shared one-dimensional encode path of BaseWriter through a DefaultWriter whose
 * pattern is always four modules: bar, two gaps, bar. It also checks the SingletonWriter instance,
 * its main-thread check and its posting to the main looper. row prints the bottom row of a matrix
 * as '#' and '.' characters.
 */
package app.barcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WriterTest {
    // Bars, gap of two, bar: the pattern fillRuns writes for runs {1, 2, 1}.
    final BaseWriter writer = new DefaultWriter() {
        @Override
        public boolean[] encodeToPattern(String contents) {
            boolean[] code = new boolean[4];
            // fillRuns writes runs of alternating colour, starting with the given one, and returns
            // the total width: 1 + 2 + 1 = 4.
            assertEquals(4, fillRuns(code, 0, new int[]{1, 2, 1}, true));
            return code;
        }
    };

    static String row(BitMatrix m) {
        StringBuilder s = new StringBuilder();
        for (int x = 0; x < m.getWidth(); x++) s.append(m.get(x, m.getHeight() - 1) ? '#' : '.');
        return s.toString();
    }

    @Test
    public void encodeScalesModulesCentresThemAndHonoursTheMarginHint() {
        // The margin is counted once in the full width: 4 modules + 2 = 6. A width of 12 gives 12
        // / 6 = 2 pixels per module and (12 - 8) / 2 = 2 pixels of left padding, as in
        // "..##....##..".
        BitMatrix m = writer.encode("x", BarcodeFormat.CODE_128, 12, 3,
                Collections.singletonMap(EncodeHintType.MARGIN, "2"));
        assertEquals("..##....##..", row(m));
        assertEquals(3, m.getHeight());
        // Default margin 10 widens a too-small request to 14 pixels, one per module.
        assertEquals(".....#..#.....", row(writer.encode("x", BarcodeFormat.CODE_128, 0, 0)));
    }

    @Test
    public void encodeRefusesEmptyContentsAndNegativeSizes() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> writer.encode("", BarcodeFormat.CODE_128, 10, 10));
        // Empty contents are refused, and the message is checked exactly.
        assertEquals("Found empty contents", e.getMessage());
        e = assertThrows(IllegalArgumentException.class,
                () -> writer.encode("x", BarcodeFormat.CODE_128, 10, -1));
        // The message shows the width and height as given.
        assertEquals("Negative size is not allowed. Input: 10x-1", e.getMessage());
    }

    @Test
    public void singletonForwardsMainThreadCheckAndPostToDefaultWriter() throws Exception {
        SingletonWriter w = SingletonWriter.getInstance();
        // getInstance returns the same object each time.
        assertSame(w, SingletonWriter.getInstance());
        assertTrue(w.isReady());
        AtomicBoolean off = new AtomicBoolean(true);
        // On another thread isReady is false, so it tells whether the caller is on the main
        // thread.
        Thread t = new Thread(() -> off.set(w.isReady()));
        t.start();
        t.join();
        assertFalse(off.get());
        AtomicBoolean ran = new AtomicBoolean();
        w.post(() -> ran.set(true));
        // post queues the task on the main looper instead of running it at once; idle runs it.
        assertFalse(ran.get());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.get());
    }
}
