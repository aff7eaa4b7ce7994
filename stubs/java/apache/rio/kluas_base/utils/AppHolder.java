/*
 * Replacement for the maker's kluas_base library: the running Application the library's static
 * utilities use when the caller passes no Context.
 */
package apache.rio.kluas_base.utils;

import android.app.Application;

/**
 * Asks the framework (ActivityThread.currentApplication()) each time, so the app needs no init
 * call and a new Application (a test's) is always the one used.
 */
final class AppHolder {

    private AppHolder() {
    }

    static Application get() {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
        if (app == null) {
            throw new IllegalStateException("no running application");
        }
        return app;
    }
}
