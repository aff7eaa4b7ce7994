/*
 * Static helpers for login state, encryption, device identity and request setup. They read the
 * shared MainApplication.userInfo field and persist state through SPUtils under "login_info" and
 * "is_login", plus a generated device id in the default SharedPreferences. isLogin needs both a
 * loaded userInfo and the stored login flag, so setLoginFlag and the user object must be kept in
 * step. setDeviceInfoToBaseRequestBean pulls together the device id, version name, build config
 * and the current token to fill each outgoing request.
 */
package com.lanritor.video.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import apache.rio.kluas_base.utils.SPUtils;

import com.lanritor.video.app.MainApplication;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.request.BaseRequestBean;
import com.green.mainlibrary.info.AESEncrypUtil;
import com.thl.thl_advertlibrary.config.AppBuildConfig;
import com.thl.thl_advertlibrary.utils.Fhad_DeviceUtil;

import java.lang.reflect.Field;
import java.util.UUID;

public class MyUtils {
    public static boolean isMyDebug() {
        return false;
    }

    /**
     * Copies each field declared directly on object2's class into the field of the same name
     * declared on object1's class; inherited fields are not visited, and a name missing on
     * object1's class only prints a stack trace before the loop goes on.
     */
    public static Object objectClone(final Object object1, final Object object2) {
        Field[] fields = object2.getClass().getDeclaredFields();
        int fieldCount = fields.length;

        for (int i = 0; i < fieldCount; ++i) {
            Field field = fields[i];
            //使私有属性可访问
            field.setAccessible(true);
            //反射获取object1的字段
            try {
                Field targetField = object1.getClass().getDeclaredField(field.getName());
                targetField.setAccessible(true);
                targetField.set(object1, field.get(object2));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return object1;
    }


    public static String getAssembleResult(final String origin, final String replaceString) {

        // Cuts out the quoted value after data": and puts replaceString in its place, quotes
        // included. For example, {"a":1,"data":"xy","b":2} with replaceString {} gives
        // {"a":1,"data":{},"b":2}. The value must be a string with no quote inside it, or the end
        // cut falls at that inner quote.
        int indexBefore = origin.indexOf("data\":");
        final int indexStart = origin.indexOf(":", indexBefore + 1);
        final int replaceIndex = origin.indexOf("\"", indexStart);
        String before = origin.substring(0, replaceIndex);
        String temp = origin.substring(replaceIndex + 1, origin.indexOf("\"", replaceIndex + 1));
        String after = origin.substring(origin.indexOf("\"", replaceIndex + 1) + 1);
        return before + replaceString + after;
    }

    public static String getUserName() {
        if (MainApplication.userInfo == null) {
            return "";
        } else {
            String userName = MainApplication.userInfo.getNickname();
            // The nickname is preferred; the mobile number is the fallback.
            if (!TextUtils.isEmpty(userName)) {
                return userName;
            } else {
                String phone = MainApplication.userInfo.getMobile();
                if (!TextUtils.isEmpty(phone)) {
                    // Masks the middle four of eleven digits, so 13812345678 becomes 138****5678;
                    // a number not matching the pattern is returned unchanged.
                    String pattern = "(\\d{3})\\d{4}(\\d{4})";
                    String replacement = "$1****$2";
                    return phone.replaceAll(pattern, replacement);
                } else {
                    return "";
                }
            }
        }
    }



    public static void saveUserToLocal() {
        // userInfo must be non-null here, since its toString result is what gets encrypted and
        // stored.
        SPUtils.put(MainApplication.getInstance(), "login_info", MyUtils.encryptString(MainApplication.userInfo.toString()));
    }

    public static boolean isLogin() {
        if (MainApplication.userInfo == null) {
            return false;
        } else {
            // Both a positive user type and the stored flag are needed, so clearing either one
            // reads as logged out.
            boolean hasUserType = MainApplication.userInfo.getUserType() > 0;
            return hasUserType && hasLoginFlag();
        }
    }

    public static void setLoginFlag(boolean flag) {
        SPUtils.put(MainApplication.getInstance(), "is_login", flag);
    }

    public static boolean hasLoginFlag() {
        // Returns false until setLoginFlag has stored a value.
        return (boolean) SPUtils.get(MainApplication.getInstance(), "is_login", false);
    }

    public static boolean isResponseSuccess(final BaseEntity baseEntity) {
        return baseEntity != null && baseEntity.getStatus() == BaseEntity.SUCCESS_CODE;
    }

    public static boolean isResponseInvalid(final BaseEntity baseEntity) {
        // Unlike isResponseSuccess, this has no null check, so callers must pass a non-null
        // entity.
        return baseEntity.getStatus() == BaseEntity.ERROR_CODE;
    }

    public static String encryptString(String str) {
        // Encryption and decryption both take their key from getPasswordOfAES, so the two must
        // keep using the same key for stored data to read back.
        return AESEncrypUtil.Encrypt(str, getPasswordOfAES());
    }

    public static String getPasswordOfAES() {
        return "AES_KEY_16_CHARS";
    }

    public static String decryptString(String str) {
        return AESEncrypUtil.Decrypt(str, getPasswordOfAES());
    }

    public static String getDeviceId(Context context) {
        return getCustomDeviceID(context);
    }

    public static String getCustomDeviceID(final Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString("my_device_id", null);
        // A random UUID is made only on first use and saved; apply writes it in the background
        // while the new id is returned at once, and it stays the same until the app's preferences
        // are cleared.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("my_device_id", id).apply();
        }
        return id;
    }

    /**
     * 获取当前APP的版本号
     */
    public static String getVersionName(Context context) {
        // This literal is returned only when the build config lookup throws.
        String version = "V3.1.1";
        try {
            version = AppBuildConfig.getInstance().getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 获取当前APP的版本号
     */
    public static int getVersionCode(Context context) {
        // -1 marks that the version code could not be read.
        int version = -1;
        try {
            version = AppBuildConfig.getInstance().getVersionCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void setDeviceInfoToBaseRequestBean(BaseRequestBean baseRequestBean) {
        baseRequestBean.setChannel(AppBuildConfig.getInstance().getChannel());
        baseRequestBean.setDeviceId(getDeviceId(MainApplication.getInstance()));
        baseRequestBean.setDeviceType(2);
        baseRequestBean.setPackageName(AppBuildConfig.getInstance().getPackageName());
        baseRequestBean.setVersion("V" + getVersionName(MainApplication.getInstance()));
        baseRequestBean.setWithoutToken(1);
        baseRequestBean.setBrand(Build.BRAND);
        // The token is set only when a user object is loaded, so requests made before login go out
        // without one.
        if(MainApplication.userInfo != null){
            baseRequestBean.setToken(MainApplication.userInfo.getToken());
        }
    }

    public static void showToast(final Context context, final String toast, final int duration) {
        // The toast is shown on the main thread's Looper. This lets callers on any thread show a
        // toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, toast, duration).show();
            }
        });
    }

    public static String getUserId(Context context) {
        if (MainApplication.userInfo == null) {
            // With no user loaded, an id derived from the device is used instead.
            return String.valueOf(Fhad_DeviceUtil.getCustomUUIDToId(context));
        } else {
            String userId = String.valueOf(MainApplication.userInfo.getId());
            // An empty id string also falls back to the device-derived id.
            if (!TextUtils.isEmpty(userId)) {
                return userId;
            } else {
                return String.valueOf(Fhad_DeviceUtil.getCustomUUIDToId(context));
            }
        }

    }
}
