/*
 * Storage folder paths for edited videos and saved photos, both under external storage.
 */
package com.lanritor.video.constants;

import android.os.Environment;

public class Config {
    /**
     * Both paths are built once, when the class loads, from the external storage root plus a fixed
     * subfolder that ends in a slash.
     */
    public static final String VIDEO_STORAGE_DIR = Environment.getExternalStorageDirectory() + "/videoedit/";
    public static final String PHOTO_STORAGE_DIR = Environment.getExternalStorageDirectory() + "/DCIM/";
}
