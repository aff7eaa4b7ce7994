/*
 * Holds small stand-alone helpers with no shared state. They cover a countdown that disables a
 * TextView and shows the seconds left, checks for an 11-digit mobile number and an email address,
 * a lowercase hex MD5 digest, and two-decimal price formatting.
 */
package com.lanritor.video.utils;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleUtils {

    /**
     * tvVerifyCode must still hold its view when called, because the first line dereferences it;
     * time and step are in seconds. The weak reference lets the view be collected while the timer
     * runs, and the next tick or finish then cancels the timer.
     */
    public static void startTimer(WeakReference<TextView> tvVerifyCode, final String defaultString,int time,int step) {
        tvVerifyCode.get().setEnabled(false);
        new CountDownTimer(time*1000, step*1000 -10) {
            // 10毫秒的缓冲

            @Override
            public void onTick(long millisUntilFinished) {
                if (tvVerifyCode.get() == null) {
                    cancel();
                } else {
                    // Adding 15 ms before dividing keeps ticks that arrive slightly early on the
                    // expected second; for example, 59990 ms left gives 60005 / 1000 = 60, shown
                    // as "60s".
                    tvVerifyCode.get().setText((millisUntilFinished + 15) / 1000 + "s");
                }
            }

            @Override
            public void onFinish() {
                if (tvVerifyCode.get() == null) {
                    cancel();
                    return;
                }
                tvVerifyCode.get().setEnabled(true);
                tvVerifyCode.get().setText(defaultString);
            }
        }.start();
    }

    /**
     * 判断手机号
     */
    public static boolean isMobile(String mobiles) {
        Log.d("SimpleUtils",mobiles);
        if (TextUtils.isEmpty(mobiles))
            return false;
        // matches() needs the whole string to be a 1, any digit, then nine more digits, 11 in all,
        // e.g. "13800000000"; null or empty input returned false above.
        return mobiles.matches("[1][0-9]\\d{9}");
    }





    public static boolean isEmail(String email){
        if (null == email) {
            return false;
        }
        // The local part is letters and digits with a single "-", "|" or "." between runs; "|" is
        // literal inside brackets. It takes one letter or digit per step, so a long input is
        // checked in one pass. The top-level domain needs at least 2 letters, e.g. a.b@x-y.com.
        Pattern pattern = Pattern.compile("^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");

        Matcher mat = pattern.matcher(email);

        if (mat.matches()) {

            return true;
        } else {
            return false;
        }
    }


    //MD5摘要，32位十六进制
    public static String MD5(String str) {
        MessageDigest md5 = null;
        if(TextUtils.isEmpty(str)){
            return "";
        }
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes the bytes of
            // that encoding.
            byte[] bytes = md5.digest(str.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte into 0..255, so -1 becomes "ff", and a
                // one-digit result gets a leading zero, so 10 becomes "0a"; 16 bytes therefore
                // give 32 characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * 数字处理
     */
    public static String getStringPrice(double price){
        DecimalFormat decimalFormat=new DecimalFormat("#0.00");
        // new BigDecimal(double) takes the exact binary value, and HALF_DOWN rounds an exact tie
        // downward, e.g. 1.125 becomes 1.12. The "#0.00" pattern always prints two decimals, e.g.
        // 5 becomes "5.00".
        BigDecimal   b   =   new   BigDecimal(price);
        double   f1   =   b.setScale(2,   BigDecimal.ROUND_HALF_DOWN).doubleValue();
        return decimalFormat.format(f1);
    }
}
