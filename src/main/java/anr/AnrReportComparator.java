package anr;

import app.social.SocialReport;

import java.util.Comparator;

/**
 * Orders reports by SocialReport.compareWith. Elements that are not SocialReport throw
 * ClassCastException.
 */
public final class AnrReportComparator<T> implements Comparator {
    public static final AnrReportComparator instance = new AnrReportComparator();

    @Override
    public int compare(Object obj, Object obj2) {
        SocialReport r1 = (SocialReport) obj;
        SocialReport r2 = (SocialReport) obj2;
        return r1.compareWith(r2);
    }
}
