package app.social;

import com.facebook.internal.instrument.InstrumentUtility;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the ANR report files of the instrument report directory: anr_log_ followed by digits
 * and .json.
 */
public final class ReportFileFilter implements FilenameFilter {
    /**
     * Stateless, so the one shared instance serves every directory listing.
     */
    public static final ReportFileFilter instance = new ReportFileFilter();

    @Override
    public boolean accept(File dir, String name) {
        // matches needs the whole name to fit, so a name with text after .json is refused.
        return name.matches(String.format("^%s[0-9]+.json$", InstrumentUtility.ANR_REPORT_PREFIX));
    }
}
