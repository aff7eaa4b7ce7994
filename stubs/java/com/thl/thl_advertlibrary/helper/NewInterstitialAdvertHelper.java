// Stand-in for the interstitial ad SDK: only the callback type is used by the app.
package com.thl.thl_advertlibrary.helper;

public class NewInterstitialAdvertHelper {

    public interface OnAdvertCallback {
        void onDismiss();

        void onError(int code, String msg);
    }
}
