/*
 * Base RxJava observer for network calls that can show a loading dialog for one request. Building
 * it with a live Activity shows the dialog at once, and onComplete or onError dismisses it, so
 * subclasses only supply onNext.
 */
package com.lanritor.video.net.retrofit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import com.lanritor.video.R;
import com.lanritor.video.dialog.LoadNetDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class BaseObserver<T> implements Observer<T> {

    private final static String TAG = "BaseObserver";

    private static final String HTTP_401 = "HTTP 401 Unauthorized";
    public ProgressDialog myProgressDialog;
    public BaseObserver(){

    }
    /**
     * The dialog is created only when the context is an Activity that is neither finishing nor
     * destroyed. Any other context, or null, leaves myProgressDialog null and the observer runs
     * without a dialog.
     */
    public BaseObserver(Context context){

        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                myProgressDialog = new LoadNetDialog(context, R.style.dialog);
                myProgressDialog.setCancelable(true);
                myProgressDialog.setCanceledOnTouchOutside(false);
                myProgressDialog.show();
            }
        }
    }

    @Override
    public abstract void onNext(T t);

    @Override
    public void onComplete() {

        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * Logs the message and hides the dialog; the error is not passed any further.
     */
    @Override
    public void onError(Throwable e) {
        String message = e.getMessage();
        Log.e(TAG, "onError: " +e.getMessage());
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

}
