/*
 * Replacement for the maker's com.green.mainlibrary library: the callback of a file download.
 */
package com.green.mainlibrary.retrofit.http.download;

import java.io.File;

public interface DownloadListener {

    void onStartDownload();

    /**
     * @param progress 0 to 100
     */
    void onProgress(int progress);

    void onFinishDownload(File file);

    void onFail(Throwable e);
}
