/*
 * An entry screen with five actions, each wired to one view found in initView. The two video
 * buttons open VideoChooseActivity and use the operation_type extra to tell it whether to add or
 * erase a mark. The two image buttons open a one-image picker and pass the chosen path to the add
 * or erase image editor. The link button opens the link-erase screen directly. initEvent attaches
 * listeners to the views that initView looks up, so initView must run first.
 */
package com.lanritor.video.activity.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanritor.video.R;
import com.lanritor.video.activity.ImageWaterMarkAddActivity;
import com.lanritor.video.activity.ImageWaterMarkEraseActivity;
import com.lanritor.video.activity.VideoChooseActivity;
import com.lanritor.video.activity.VideoLinkMarkEraseActivity;
import com.green.mainlibrary.app.BaseFragment;
import com.green.mainlibrary.retrofit.base.BaseObserver;
import com.rx.img.RxImagePicker;
import com.rx.img.bean.Image;

import java.util.List;

public class MarkFragment extends BaseFragment {

    //视频水印添加按钮容器
    private FrameLayout videoMarkAddFrameLayout;
    //视频水印擦除按钮容器
    private FrameLayout videoMarkEraseFrameLayout;
    //图片水印添加按钮容器
    private ConstraintLayout imageMarkAddConstraintLayout;
    //图片水印擦除按钮容器
    private ConstraintLayout imageMarkEraseConstraintLayout;
    //视频去链接按钮容器
    private ConstraintLayout linkMarkEraseConstraintLayout;

    /**
     * 初始化View
     *
     * @param rootView View父容器
     */
    @Override
    protected void initView(View rootView) {

        videoMarkAddFrameLayout = rootView.findViewById(R.id.fl_video_mark_add);
        videoMarkEraseFrameLayout = rootView.findViewById(R.id.fl_video_mark_erase);
        imageMarkAddConstraintLayout = rootView.findViewById(R.id.cl_image_mark_add);
        imageMarkEraseConstraintLayout = rootView.findViewById(R.id.cl_image_mark_erase);
        linkMarkEraseConstraintLayout = rootView.findViewById(R.id.cl_link_mark_erase);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        videoMarkAddFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both video buttons start the same activity and differ only in the operation_type
                // value, so that extra is what selects the mode.
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                // With CLEAR_TOP, if a VideoChooseActivity is already in the task, the activities
                // above it are closed first, so the chooser does not pile up on repeated taps.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // 11：添加视频水印
                intent.putExtra("operation_type",VideoChooseActivity.KChooseForVideoWaterMarkAdd);
                startActivity(intent);

            }
        });

        videoMarkEraseFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), VideoChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // 10：擦除视频水印
                intent.putExtra("operation_type",VideoChooseActivity.KChooseForVideoWaterMarkErase);
                startActivity(intent);
            }
        });
        imageMarkAddConstraintLayout.setOnClickListener(new View.OnClickListener() {
            // The picker is started from the host activity, so this fragment must sit in an
            // AppCompatActivity or the cast fails.
            @Override
            public void onClick(View v) {
                //选择图片
                RxImagePicker.with().single(true).showCamera(true).start((AppCompatActivity) getActivity())
                        .subscribe(new BaseObserver<List<Image>>(){
                            @Override
                            public void onNext(List<Image> oList) {
                                // The picker runs in single mode, so only the first image's path
                                // is used; a cancelled or empty pick does nothing.
                                if (oList != null && oList.size() != 0){
                                    ImageWaterMarkAddActivity.actionStart(getActivity(),oList.get(0).path);
                                }
                            }

                        });
            }
        });

        imageMarkEraseConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择图片
                RxImagePicker.with().single(true).showCamera(true).start((AppCompatActivity) getActivity())
                        .subscribe(new BaseObserver<List<Image>>(){
                            @Override
                            public void onNext(List<Image> oList) {
                                // Handled the same way as the add button, but the path goes to the
                                // erase editor.
                                if (oList != null && oList.size() != 0){
                                    ImageWaterMarkEraseActivity.actionStart(getActivity(),oList.get(0).path);
                                }
                            }

                        });
            }
        });

        linkMarkEraseConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the link-erase screen with no picked file or extra passed in.
                VideoLinkMarkEraseActivity.actionStart(getActivity());
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mark;
    }

}
