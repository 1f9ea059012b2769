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
    public int compare(Object obj, Object obj2) {
        InstrumentData r1 = (InstrumentData) obj;
        InstrumentData r2 = (InstrumentData) obj2;
        return r1.compareTo(r2);
    }
}
