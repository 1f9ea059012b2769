package androidx.activity;

import java.util.Locale;

/**
 * Country helpers of the server list: the flag key and the shown name of a server's country.
 */
public class mm_2 {

    /**
     * Flag key of a country: "flag_" and the country code in lower case, e.g. "flag_us".
     */
    public static String bb(String country) {
        return "flag_" + country.toLowerCase(Locale.ROOT);
    }

    /**
     * Shown name of a country. A two-letter code is named in the device language ("US" gives
     * "United States"); any other text is shown as it is.
     */
    public static String b(String country) {
        if (country.length() == 2) {
            return new Locale("", country).getDisplayCountry();
        }
        return country;
    }
}
