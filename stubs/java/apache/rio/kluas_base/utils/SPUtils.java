/*
 * Replacement for the maker's kluas_base library: typed SharedPreferences access, and the
 * signed-in user's id and token kept by the library.
 */
package apache.rio.kluas_base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values live in the preferences file "share_data". The type stored and read follows the value
 * (put) or the default (get): String, Integer, Boolean, Float or Long; any other object is stored
 * as its toString(). getUserId() and getToken() read the keys "user_id" and "token" of the same
 * file and give "" while they are not stored.
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_TOKEN = "token";

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    /**
     * The stored value as the type of defaultObject, or defaultObject when the key is missing.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (!sp.contains(key)) {
            return defaultObject;
        }
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getAll().get(key);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    public static String getUserId() {
        return sp(AppHolder.get()).getString(KEY_USER_ID, "");
    }

    public static String getToken() {
        return sp(AppHolder.get()).getString(KEY_TOKEN, "");
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
