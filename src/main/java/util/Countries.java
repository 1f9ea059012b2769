package util;

import java.util.Locale;

/**
 * Country helpers of the server list: the flag key and the shown name of a server's country.
 */
public class Countries {

    /**
     * Flag key of a country: "flag_" and the country code in lower case, e.g. "flag_us".
     */
    public static String flagKey(String country) {
        // Locale.ROOT keeps the key fixed under device languages with other case rules, e.g. "IN"
        // always gives "flag_in".
        return "flag_" + country.toLowerCase(Locale.ROOT);
    }

    /**
     * Shown name of a country. A two-letter code is named in the device language ("US" gives
     * "United States"); any other text is shown as it is.
     */
    public static String displayName(String country) {
        // Only the length is checked, so any two-character text is treated as a country code.
        if (country.length() == 2) {
            return new Locale("", country).getDisplayCountry();
        }
        return country;
    }
}
