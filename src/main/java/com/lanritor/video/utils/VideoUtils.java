/*
 * Tells whether today's date was already recorded in the default shared preferences, and records
 * it if not.
 */
package com.lanritor.video.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoUtils {
    public static final String PATTEN_DEFAULT_YMD = "yyyy-MM-dd";

    public static boolean isNow(Context context){
        boolean isEquals = false;
        try{
            Date lastDate = new Date();
            // Defaults to 0 when nothing is stored, so the first call ever compares against the
            // epoch and returns false.
            long lastMillis =  PreferenceManager.getDefaultSharedPreferences(context).getLong("last_express_time",0);
            lastDate.setTime(lastMillis);
            Date newDate = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat(PATTEN_DEFAULT_YMD);
            String newDateSimple = sdf.format(newDate);
            String lastDateSimple = sdf.format(lastDate);
            // Both dates are formatted as yyyy-MM-dd in the default time zone, so only the
            // calendar day counts. A new day is saved, so the first call each day returns false
            // and later calls that day return true; an exception leaves the result false.
            isEquals = lastDateSimple.equals(newDateSimple);
            if(!isEquals){
                PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_express_time",newDate.getTime()).apply();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return isEquals;
    }
}
