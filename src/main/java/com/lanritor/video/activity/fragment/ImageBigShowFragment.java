/*
 * Shows one image full screen in a zoomable PhotoView. The image address arrives through onEnter
 * before loading, and a tap on the image goes back.
 */
package com.lanritor.video.activity.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanritor.video.R;
import com.github.chrisbanes.photoview.PhotoView;
import com.thl.framework.base.Sum.SumFragmentActivity;
import com.thl.waterframe.base.BaseAppFragment;

public class ImageBigShowFragment extends BaseAppFragment {

    private String mImageUrl;
    private PhotoView mScaleView;

    @Override
    public void onEnter(Object data, int resultCode) {
        super.onEnter(data, resultCode);
        // Only a String payload is kept; anything else leaves mImageUrl unchanged, possibly null,
        // for initData to load.
        if (data!=null && data instanceof String){
            mImageUrl=(String) data;
        }
    }

    @Override
    public void initializeView() {
        mScaleView=rootView.findViewById(R.id.iv_pic_show);

        mScaleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mScaleView.setBackgroundColor(Color.TRANSPARENT);
        mScaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getSumContext may return null, in which case the tap does nothing.
                SumFragmentActivity sumActivity=getSumContext();
                if (sumActivity!=null){
                    sumActivity.onBackPressed();
                }
            }
        });

        mScaleView.setZoomable(true);
    }

    @Override
    public void initData() {

        // Loads whatever onEnter stored, so an image appears only if onEnter received a String
        // first.
        Glide.with(mScaleView).load(mImageUrl).into(mScaleView);

    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.fragment_image_show;
    }
}
