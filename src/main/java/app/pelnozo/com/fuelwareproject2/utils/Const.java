/*
 * Holds app-wide constants that other classes share: intent and preference key names, the JSON
 * content type, the API root address, user-facing messages, date-time patterns, activity request
 * codes and order-entry limits. Every field is a static final primitive or String with a constant
 * initializer, so the compiler copies each value into the classes that use it, and those classes
 * must be recompiled when a value changes.
 */
package app.pelnozo.com.fuelwareproject2.utils;

public class Const {
    public static final String INTENT_EXTRA = "INTENT_EXTRA";

    public static final String content_type = "application/json";

    public static final String AUTHKEY = "authkey";

    //                                      Api url's
    public static final String ROOT_URL = "https://api-server.example/api/v1/";


    public static final String NO_INTERNET_MSG = "Please check your internet connection!";
    public static final String ERROR_MSG = "Something went wrong! Try again later.";

    public static final int APP_SERVER_VERSION = 19;
    public static final String APP_TYPE = "indent";
    public static final String DEVICE_TYPE = "android";

    public static final String LOGIN_STATUS = "LOGIN_STATUS";

    public static final String PRFS_PRODUCT_TYPES = "PRFS_PRODUCT_TYPES";


    // Constants for blacklisted users
    public static final String USER_ACCOUNT_BLACKLIST = "USER_ACCOUNT_BLACKLIST";
    public static final String FULL_VERSION_MSG = "This is feature is available only in Full version";
    public static final String KNOWLEDGE_CENTER_URL = "https://app.example/knowledge-center?user=credit-customer";

    // constants for fill type
    public static final String FULL_TANK_K = "full_tank";
    // constants for fill type
    public static final String FULL_TANK_V = "Full Tank";

    // server and client date-time formats
    public static final String SERVER_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * These are SimpleDateFormat-style patterns, where MMM gives a locale-dependent short month
     * name; the _1 variant differs only in using a two-digit year.
     */
    public static final String APP_DATETIME_FORMAT = "dd, MMM yyyy HH:mm";
    public static final String APP_DATETIME_FORMAT_1 = "dd, MMM yy HH:mm";

    /**
     * Date-only counterparts of the patterns above, and the app pattern uses a two-digit year.
     */
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    public static final String APP_DATE_FORMAT = "dd, MMM yy";

    /**
     * Request codes tell activity results apart, so they must differ from each other and from any
     * other code the same activity uses; both fit in 16 bits, which support-library activities
     * require.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 9272;
    public static final int REQUEST_GALLERY_CAPTURE = 8999;


    // Constants for place order rules
    // constants for product type
    public static final String LITRE = "litre";
    public static final String LITRE_KG = "litre/kg";
    public static final String AMOUNT = "amount";
    // constants for min/max allowed values
    public static final float MIN_LITRE = 0.01f;
    public static final float MIN_AMOUNT = 1f;
    public static final float MAX_LITRE = 500000f;
    public static final float MAX_AMOUNT = 50000000f;


    public static final String NOTIFICATION_TOKEN = "NOTIFICATION_TOKEN";
}
