/*
 * Replacement for the maker's kluas_base library: the running app's package name and version
 * code, without a Context from the caller.
 */
package apache.rio.kluas_base.utils;

import android.app.Application;
import android.content.pm.PackageManager;

public class PackageUtil {

    public static String getPackageName() {
        return AppHolder.get().getPackageName();
    }

    /**
     * versionCode of the manifest; 0 when it can't be read.
     */
    public static int getVersionCode() {
        try {
            Application app = AppHolder.get();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
