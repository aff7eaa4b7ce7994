// Replacement for apache.rio.kluas_update (update library): the callback of an APK download.
package apache.rio.kluas_update.listener;

public interface UpdateListener {

    void onGoMain();

    /** @param progress 下载进度，百分比 */
    void inProgress(int progress);

    /** @param filePath 下载好的文件 */
    void onSuccess(String filePath);

    void onFailed(String message);
}
