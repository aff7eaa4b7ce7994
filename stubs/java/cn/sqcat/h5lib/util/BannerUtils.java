/*
 * Replacement for the maker's h5lib library: routes a tapped advert banner to its target by the
 * advert's type.
 */
package cn.sqcat.h5lib.util;

import android.app.Activity;

import com.stx.xhb.xbanner.XBanner;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;

/**
 * The advert's type and its three parameters say where a tap goes:
 * <ul>
 * <li>TYPE_WEB_PAGE "1": the web page param1 (URL) with title param2, in Fhad_WebPageActivity;</li>
 * <li>TYPE_INNER_PAGE "2": the app's page param1, through callBack.goInnerPage;</li>
 * <li>TYPE_MINI_PROGRAM "3": the WeChat mini program param2 (original id) at path param3 with the
 * WeChat appId param1, through callBack.toSmallProgram;</li>
 * <li>any other type: nothing.</li>
 * </ul>
 * userId and jsBridgeName are for web pages that ask the app for the user through a JavaScript
 * bridge of that name; the web page activity of these builds has no such bridge, so they are not
 * used.
 */
public class BannerUtils {

    public static final String TYPE_WEB_PAGE = "1";
    public static final String TYPE_INNER_PAGE = "2";
    public static final String TYPE_MINI_PROGRAM = "3";

    private static final BannerUtils INSTANCE = new BannerUtils();

    private BannerUtils() {
    }

    public static BannerUtils get() {
        return INSTANCE;
    }

    public void clickBanner(XBanner banner, Activity activity, String advertType, String userId,
                            String param1, String param2, String param3, String jsBridgeName,
                            BannerInnerPageCallBack callBack) {
        if (activity == null || advertType == null) {
            return;
        }
        switch (advertType.trim()) {
            case TYPE_WEB_PAGE:
                if (param1 != null && !param1.isEmpty()) {
                    Fhad_WebPageActivity.openActivity(activity, param1, param2 == null ? "" : param2);
                }
                break;
            case TYPE_INNER_PAGE:
                if (callBack != null) {
                    callBack.goInnerPage(param1);
                }
                break;
            case TYPE_MINI_PROGRAM:
                if (callBack != null) {
                    callBack.toSmallProgram(activity, param1, param2, param3);
                }
                break;
            default:
                break;
        }
    }
}
