/*
 * Holds the device's configuration wrapper, its TelephonyManager and two fixed country sets, one
 * for each ISO 3166 code length. With both, a caller can check either a two-letter or a
 * three-letter country code.
 */
package app.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.config.ConfigurationHolder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The locale and the SIM card of the device. AdMobNativeLoader reads a country code from them and
 * asks for non-personalised ads when the country is in one of the NPA sets (the EEA, the UK and
 * Switzerland), in upper case.
 */
public class DeviceInfo {
    public static final String TAG = "DeviceInfo";

    /**
     * Upper-case alpha-2 codes. Set.contains is case-sensitive, so callers must upper-case a code
     * before checking: "de" doesn't match.
     */
    public static final Set<String> NPA_COUNTRIES_ALPHA2 = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
            "GB", "CH"));

    /**
     * The same 32 countries as upper-case three-letter codes.
     */
    public static final Set<String> NPA_COUNTRIES_ALPHA3 = new HashSet<>(Arrays.asList(
            "AUT", "BEL", "BGR", "HRV", "CYP", "CZE", "DNK", "EST", "FIN", "FRA", "DEU", "GRC", "HUN",
            "IRL", "ITA", "LVA", "LTU", "LUX", "MLT", "NLD", "POL", "PRT", "ROU", "SVK", "SVN", "ESP",
            "SWE", "ISL", "LIE", "NOR", "GBR", "CHE"));

    public ConfigurationHolder localeProvider;
    public TelephonyManager telephonyManager;

    public DeviceInfo(Context context) {
        localeProvider = new ConfigurationHolder(context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
