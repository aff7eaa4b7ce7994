// Replacement for apache.rio.kluas_update (update library): asks the app to show its update
// dialog.
package apache.rio.kluas_update.listener;

public interface UpdateShowListener {

    /** @param hasNewVersion 是否有新版本 */
    void showUpdateDialog(boolean hasNewVersion);
}
