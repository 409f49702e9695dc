/*
 * validGSTIN checks the shape and the PAN with plain string tests. It leaves the checksum to
 * checkCharacter, which works over a fixed 36-character alphabet.
 */
package app.pelnozo.com.fuelwareproject2.utils;

/**
 * Checks a GSTIN: two state-code digits, the holder's PAN, an entity character, a fourth
 * character, and a check character computed over the first fourteen.
 */
public class GSTINValidator {
    private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * True when the GSTIN has 15 characters, starts with two digits, carries the given PAN at
     * positions 3-12 and ends with the right check character.
     */
    public static boolean validGSTIN(String gstin, String pan) {
        // Trimming and upper-casing let lower-case input pass. A null gstin throws, and so does a
        // null pan once the pattern matches.
        String value = gstin.trim().toUpperCase();
        // The pattern fixes the length at 15, so the substring and charAt after it cannot run past
        // the end.
        return value.matches("[0-9]{2}[0-9A-Z]{13}")
                && value.substring(2, 12).equals(pan.trim().toUpperCase())
                && value.charAt(14) == checkCharacter(value.substring(0, 14));
    }

    /**
     * Weights the characters' base-36 values 1, 2, 1, 2... from the left, adds the quotient and
     * remainder of each product by 36, and takes the sum's complement modulo 36.
     */
    private static char checkCharacter(String first14) {
        int sum = 0;
        for (int i = 0; i < first14.length(); i++) {
            // E.g. '7' at index 1 gives 14, added as is; 'Z' at index 1 gives 70, added as 1 + 34
            // = 35.
            int product = CHARS.indexOf(first14.charAt(i)) * (i % 2 == 0 ? 1 : 2);
            sum += product / 36 + product % 36;
        }
        // E.g. a sum of 40 leaves 4, giving index 32, 'W'; a sum of 36 gives '0'.
        return CHARS.charAt((36 - sum % 36) % 36);
    }
}
