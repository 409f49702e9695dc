/*
 * Static helpers shared by screens: a network check, date re-formatting, forgiving number parsing,
 * rupee display, title case, dp conversion, and email and PAN checks. Two EditText filters vet the
 * whole would-be text, which resultText builds.
 */
package app.pelnozo.com.fuelwareproject2.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;

import java.text.SimpleDateFormat;

public class MyUtils {

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Re-formats a date from one pattern to another, e.g. ("yyyy-MM-dd", "dd, MMM yy",
     * "2024-03-05") gives "05, Mar 24". Text that does not parse gives "".
     */
    public static String dateToString(String fromPattern, String toPattern, String value) {
        try {
            // New formatters are made per call, since SimpleDateFormat is not thread-safe. They
            // use the device's default locale, so month names follow it. Parsing is lenient:
            // "2024-02-30" rolls over to 1 March.
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(value));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns 0 for null or non-numeric text.
     */
    public static float parseFloat(String value) {
        try {
            // Float.parseFloat also accepts forms such as "1e3" or "NaN"; null throws here and
            // becomes 0.
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns 0 for null or non-numeric text.
     */
    public static Integer parseInteger(String value) {
        try {
            // Whole numbers only, so "12.5" gives 0.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rupees to two decimals, e.g. "1500" gives "₹ 1500.00"; text that is not a number gives
     * "₹ 0.00". Read as a double: a float drops paise above about 1.6 lakh.
     */
    public static String formatCurrency(String value) {
        double amount;
        try {
            amount = Double.parseDouble(value.trim());
        } catch (Exception e) {
            amount = 0;
        }
        // String.format uses the default locale, so the decimal point may print as a comma.
        return "\u20b9 " + String.format("%.2f", amount);
    }

    /**
     * Upper-cases the first letter of each word and leaves the rest as it is. Null gives "".
     */
    public static String toTitleCase(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            builder.append(startOfWord ? Character.toTitleCase(c) : c);
            // Only whitespace starts a new word; e.g. "ram kumar-singh" gives "Ram Kumar-singh".
            startOfWord = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    public static int dpToPx(int dp) {
        // Uses the system display density; e.g. 8 dp at density 2.0 gives 16 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A PAN is five letters, four digits and a letter, e.g. "ABCDE1234F".
     */
    public static boolean validatePAN(String pan) {
        // Upper case only, so "abcde1234f" fails.
        return pan != null && pan.matches("[A-Z]{5}[0-9]{4}[A-Z]");
    }

    /**
     * Keeps the text of an EditText a number between min and max; an edit that would leave any
     * other text is dropped. Deleting is always allowed.
     */
    public static class InputFilterMinMax implements InputFilter {
        private final double min, max;

        public InputFilterMinMax(double min, double max) {
            this.min = min;
            this.max = max;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // Tests the text as it would be after the edit; e.g. dest "50" with "0" typed at
                // the end gives "500".
                double value = Double.parseDouble(resultText(source, start, end, dest, dstart, dend));
                if (accepts(value)) {
                    return null;
                }
            } catch (NumberFormatException ignored) {
            }
            // Returning "" cancels the typed text. For a deletion that equals what was asked, so a
            // deletion goes through even when the rest is out of range, e.g. "0" left from "50"
            // with min 1.
            return "";
        }

        /**
         * Package-private so the litre filter can widen it.
         */
        boolean accepts(double value) {
            return value >= min && value <= max;
        }
    }

    /**
     * As InputFilterMinMax, but also lets a value of 0 through, so quantities below 1 such as
     * "0.5" can be typed ("0", "0.", "0.5").
     */
    public static class InputFilterMinMaxForLitre extends InputFilterMinMax {

        public InputFilterMinMaxForLitre(float min, double max) {
            super(min, max);
        }

        @Override
        boolean accepts(double value) {
            // E.g. with min 0.5, "0" and "0." pass as 0, and "0.5" then passes the range check.
            return value == 0 || super.accepts(value);
        }
    }

    private static String resultText(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = dest.toString();
        // Replaces dest's range from dstart to dend with the new source text.
        return text.substring(0, dstart) + source.subSequence(start, end) + text.substring(dend);
    }
}
