// Replacement for RxImagePicker (com.rx.img): picks pictures through the system picker intent
// (ACTION_GET_CONTENT, image/*, EXTRA_ALLOW_MULTIPLE when not single; in a chooser with the camera
// when showCamera). The result comes back through a headless fragment's onActivityResult; each
// picked uri becomes a file path. A cancelled pick gives an empty list.
package com.rx.img;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rx.img.bean.Image;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * 图片选择
 */
public class RxImagePicker {
    private boolean mSingle = true;
    private boolean mShowCamera;
    private int mMin = 1;
    private int mMax = 9;

    public static RxImagePicker with() {
        return new RxImagePicker();
    }

    /**
     * @param single 是否单选
     */
    public RxImagePicker single(boolean single) {
        mSingle = single;
        return this;
    }

    /**
     * @param showCamera 是否提供拍照
     */
    public RxImagePicker showCamera(boolean showCamera) {
        mShowCamera = showCamera;
        return this;
    }

    /**
     * 多选时的最少、最多张数
     */
    public RxImagePicker minAndMax(int min, int max) {
        mMin = Math.max(1, min);
        mMax = Math.max(mMin, max);
        return this;
    }

    public boolean isSingle() {
        return mSingle;
    }

    public boolean isShowCamera() {
        return mShowCamera;
    }

    public int getMin() {
        return mSingle ? 1 : mMin;
    }

    public int getMax() {
        return mSingle ? 1 : mMax;
    }

    public Observable<List<Image>> start(final AppCompatActivity activity) {
        return start(activity.getSupportFragmentManager());
    }

    public Observable<List<Image>> start(final Fragment fragment) {
        return start(fragment.getChildFragmentManager());
    }

    private Observable<List<Image>> start(final FragmentManager fragmentManager) {
        return Observable.create(new ObservableOnSubscribe<List<Image>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Image>> emitter) {
                RxImagePickerFragment fragment = new RxImagePickerFragment();
                fragment.setRequest(RxImagePicker.this, emitter);
                fragmentManager.beginTransaction()
                        .add(fragment, RxImagePickerFragment.TAG + System.nanoTime())
                        .commitAllowingStateLoss();
            }
        });
    }
}
