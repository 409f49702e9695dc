/*
 * Callback contract whose one method reacts when no internet connection is available.
 */
package app.pelnozo.com.fuelwareproject2;

interface InternetConnectionListener {
    public void onInternetUnAvailable();
}
