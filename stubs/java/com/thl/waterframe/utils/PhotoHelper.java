// Replacement for com.thl.waterframe (watermark frame library): keeps the Uri of the photo being
// taken for its activity.
package com.thl.waterframe.utils;

import android.app.Activity;
import android.net.Uri;

public class PhotoHelper {
    private Uri mPhoto;

    public PhotoHelper(Activity activity) {
    }

    public Uri getPhoto() {
        return mPhoto;
    }

    public void setPhoto(Uri photo) {
        mPhoto = photo;
    }
}
