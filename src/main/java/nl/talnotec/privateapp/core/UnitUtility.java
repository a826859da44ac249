/*
 * Converts dp to pixels, formats numbers in the default locale with optional k to T prefixes, maps
 * wind speed in m/s to the Beaufort scale, and maps degrees to Dutch compass names, short or full.
 */
package nl.talnotec.privateapp.core;

import android.content.res.Resources;
import android.util.Pair;

import java.text.NumberFormat;

public class UnitUtility {

    /**
     * The largest prefix is T; scaling stops there.
     */
    private static final String[] PREFIXES = {"", "k", "M", "G", "T"};

    /**
     * Upper bounds in m/s of Beaufort 0 to 11; anything from 32.7 m/s on is 12.
     */
    private static final float[] BEAUFORT_LIMITS = {0.3f, 1.6f, 3.4f, 5.5f, 8.0f, 10.8f, 13.9f, 17.2f, 20.8f, 24.5f, 28.5f, 32.7f};

    private static final String[] COMPASS = {"N", "NO", "O", "ZO", "Z", "ZW", "W", "NW"};
    private static final String[] COMPASS_FULL = {"Noord", "Noordoost", "Oost", "Zuidoost", "Zuid", "Zuidwest", "West", "Noordwest"};

    public static int toPx(int dp) {
        return toPx((float) dp);
    }

    /**
     * Uses the system display density: at density 2, 8 dp gives 16 px. Math.round sends halves
     * upward.
     */
    public static int toPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * With scale, the value is divided by 1000 per prefix step: (12345000, 1, "Wh", true) gives
     * ("12,3", "MWh") in the Dutch locale.
     */
    public static Pair<String, String> getValueAndUnit(long value, int decimals, String unit, boolean scale) {
        double scaled = value;
        int prefix = 0;
        // 12345000 is divided twice, to 12345 and then to 12.345, giving prefix 2, "M". Math.abs
        // makes negative values scale too, and values of 1000 T or more stay in T.
        while (scale && Math.abs(scaled) >= 1000 && prefix < PREFIXES.length - 1) {
            scaled /= 1000;
            prefix++;
        }
        return new Pair<>(format(scaled, decimals), PREFIXES[prefix] + unit);
    }

    public static String getValueWithUnit(float value, int decimals, String unit) {
        return format(value, decimals) + " " + unit;
    }

    private static String format(double value, int decimals) {
        // Uses the default locale and sets no minimum number of decimals, so trailing zeros are
        // dropped: 12.0 with one decimal gives "12".
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(decimals);
        return nf.format(value);
    }

    public static int getBeaufortScale(float metersPerSecond) {
        for (int i = 0; i < BEAUFORT_LIMITS.length; i++) {
            // The test is strict, so a speed equal to a limit goes to the next step: exactly 0.3
            // gives 1, and 5.0 gives 3.
            if (metersPerSecond < BEAUFORT_LIMITS[i]) {
                return i;
            }
        }
        // 12, for 32.7 m/s and more.
        return BEAUFORT_LIMITS.length;
    }

    public static String degToCompass(float degrees) {
        return COMPASS[compassIndex(degrees)];
    }

    public static String degToCompassFull(float degrees) {
        return COMPASS_FULL[compassIndex(degrees)];
    }

    /**
     * Eight sectors of 45 degrees centred on north, north-east, ...; 22.5 already counts as
     * north-east.
     */
    private static int compassIndex(float degrees) {
        // The second modulo moves negative angles into 0 to 360: -90 becomes 270.
        float normalized = ((degrees % 360) + 360) % 360;
        // 270 / 45 = 6 gives west. 350 / 45 ≈ 7.78 rounds to 8, and 8 % 8 = 0 gives north again.
        return Math.round(normalized / 45f) % 8;
    }
}
