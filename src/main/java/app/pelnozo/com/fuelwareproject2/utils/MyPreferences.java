/*
 * Gives static typed access to one private SharedPreferences file named "userdetails". Each getter
 * returns a fixed default when a key is absent, and each setter opens an editor, writes and
 * applies at once. The batch setter saves many string pairs in one apply.
 */
package app.pelnozo.com.fuelwareproject2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

public class MyPreferences {

    private MyPreferences(){
    }

    private static MyPreferences getInstance(){
        return MyPreferences.SingletonHelper.INSTANCE;
    }

    /**
     * The holder class is initialized only on first access to INSTANCE, so the object is created
     * once, under the JVM's class-initialization locking.
     */
    private static class SingletonHelper{
        private static final MyPreferences INSTANCE = new MyPreferences();
    }

    private static SharedPreferences getSharedPrefs(Context activity){
        return activity.getSharedPreferences("userdetails", Context.MODE_PRIVATE);
    }

    public static String getStringValue(Context context, String key){
        // A missing key yields "", so callers cannot tell an absent key from a stored empty
        // string.
        return getSharedPrefs(context).getString(key, "");
    }

    public static int getIntValue(Context context, String key){
        return getSharedPrefs(context).getInt(key, 0);
    }

    public static void setStringValue(Context context, String key, String val){
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putString(key, val);
        // apply updates the in-memory copy at once, writes to disk in the background and reports
        // no failure.
        editor.apply();
    }

    public static void setValues(Context context, List<String> keys, List<String> values){
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();

        // The loop runs over keys, so values needs at least as many entries or get throws; extra
        // values are ignored.
        for (int i=0; i<keys.size(); i++)
            editor.putString(keys.get(i), values.get(i));

        editor.apply();
    }

    public static void setIntValue(Context context, String key, int val){
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putInt(key, val);
        editor.apply();
    }

    public static void setBoolValue(Context context, String key, boolean val){
        SharedPreferences.Editor editor = getSharedPrefs(context).edit();
        editor.putBoolean(key, val);
        editor.apply();
    }
    public static boolean getBoolValue(Context context, String key){
        return getSharedPrefs(context).getBoolean(key, false);
    }

}
