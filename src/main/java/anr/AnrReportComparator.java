package anr;

import com.facebook.internal.instrument.InstrumentData;

import java.util.Comparator;

/**
 * Orders reports by InstrumentData.compareTo. Elements that are not InstrumentData throw
 * ClassCastException.
 */
public final class AnrReportComparator<T> implements Comparator {
    public static final AnrReportComparator instance = new AnrReportComparator();

    @Override
    public int compare(Object o1, Object o2) {
        InstrumentData r1 = (InstrumentData) o1;
        InstrumentData r2 = (InstrumentData) o2;
        return r1.compareTo(r2);
    }
}
