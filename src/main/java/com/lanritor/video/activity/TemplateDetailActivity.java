/*
 * Shows one template's name, cover image and looping preview video, and lets the user switch its
 * collected state through a network call. initData takes the bean, from the static hand-off or
 * else from the Intent extra, and closes the page if neither is there; it relies on initView
 * having already found the views. A tap on the collect button calls setCollection, which sends an
 * add or a delete request, and only a successful reply writes the new flag into the bean and
 * redraws the button.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.green.mainlibrary.app.BaseActivity;
import com.lanritor.video.R;
import com.lanritor.video.bean.BaseEntity;
import com.lanritor.video.bean.response.VideoModelVo;
import com.lanritor.video.net.MethodsRequest;
import com.lanritor.video.net.retrofit.BaseObserver;
import com.lanritor.video.utils.MyUtils;
import com.tino.tino_statusbar.StatusBarUtils;

/**
 * 功能：模板详情；显示模板名称、图片和视频，收藏/取消收藏
 * 收藏状态写回传入的同一个 VideoBean，返回收藏列表时据此移除已取消收藏的模板
 */
public class TemplateDetailActivity extends BaseActivity {

    /**
     * Key under which actionStart serializes the bean into the Intent and initData reads it back.
     */
    private static final String KTemplateBean = "template_bean";

    /**
     * 启动时传入的模板对象，页面创建后取走；Intent 里另存一份副本用于页面重建
     */
    private static VideoModelVo.VideoBean sStartBean;

    private FrameLayout mTitleBackFrameLayout;
    private ImageView mTemplatePicImageView;
    private VideoView mTemplateVideoView;
    private TextView mTemplateNameTextView;
    private TextView mCollectTextView;

    /**
     * The bean shown on this page; setCollection changes its collected flag only after the server
     * confirms.
     */
    private VideoModelVo.VideoBean mVideoBean;
    /**
     * Set when a collect request is sent and cleared in onNext or onError, so that at most one
     * request runs at a time.
     */
    private boolean mIsRequesting;

    public static void actionStart(Activity activity, VideoModelVo.VideoBean bean) {
        // The static hand-off keeps the caller's own object, so a change made here is seen by the
        // caller.
        sStartBean = bean;
        Intent intent = new Intent(activity, TemplateDetailActivity.class);
        intent.putExtra(KTemplateBean, bean);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template_detail;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);

        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mTemplatePicImageView = findViewById(R.id.iv_template_pic);
        mTemplateVideoView = findViewById(R.id.vv_template_video);
        mTemplateNameTextView = findViewById(R.id.tv_template_name);
        mCollectTextView = findViewById(R.id.tv_collect);
    }

    @Override
    protected void initData() {
        // Clear the static field once it is taken, so a later launch cannot pick up a stale bean.
        if (sStartBean != null) {
            mVideoBean = sStartBean;
            sStartBean = null;
        } else {
            mVideoBean = (VideoModelVo.VideoBean) getIntent().getSerializableExtra(KTemplateBean);
        }
        // With both sources empty, close the page instead of dereferencing null below.
        if (mVideoBean == null) {
            finish();
            return;
        }

        mTemplateNameTextView.setText(mVideoBean.getTemplateName());
        Glide.with(this).load(mVideoBean.getTemplatePic()).into(mTemplatePicImageView);

        String videoUrl = mVideoBean.getTemplateVideo();
        // Without a video URL, the video view's visibility is left as it is and only the cover
        // image is shown.
        if (!TextUtils.isEmpty(videoUrl)) {
            mTemplateVideoView.setVisibility(View.VISIBLE);
            mTemplateVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Loop so the preview keeps playing.
                    mp.setLooping(true);
                    // 视频可以播放后隐藏封面
                    mTemplatePicImageView.setVisibility(View.GONE);
                }
            });
            mTemplateVideoView.setVideoURI(Uri.parse(videoUrl));
            mTemplateVideoView.start();
        }
        // Draw the button from the flag the bean arrived with.
        showCollectState();
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCollectTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore taps while a request is pending or if no bean was loaded.
                if (mVideoBean == null || mIsRequesting) {
                    return;
                }
                // Request the opposite of the current state; the bean itself is changed only in
                // onNext.
                setCollection(!mVideoBean.isCollected());
            }
        });
    }

    private void showCollectState() {
        // Collected and uncollected states differ in both label and background colour.
        if (mVideoBean.isCollected()) {
            mCollectTextView.setText(R.string.own_template_collected);
            mCollectTextView.setBackgroundColor(0xFFBBBBBB);
        } else {
            mCollectTextView.setText(R.string.own_template_collect);
            mCollectTextView.setBackgroundColor(0xFF8B5AFF);
        }
    }

    private void setCollection(final boolean collect) {
        mIsRequesting = true;
        BaseObserver<BaseEntity<Boolean>> observer = new BaseObserver<BaseEntity<Boolean>>() {
            @Override
            public void onNext(BaseEntity<Boolean> response) {
                // Clear the flag before branching, so both success and failure re-enable the
                // button.
                mIsRequesting = false;
                if (MyUtils.isResponseSuccess(response)) {
                    // A failed reply leaves both the flag and the button unchanged.
                    mVideoBean.setCollected(collect);
                    showCollectState();
                    Toast.makeText(TemplateDetailActivity.this, collect ? R.string.own_template_collect_success
                            : R.string.own_template_uncollect_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TemplateDetailActivity.this, R.string.own_template_collect_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Release the guard after the base observer's handling so the user can try again.
                mIsRequesting = false;
                Toast.makeText(TemplateDetailActivity.this, R.string.own_template_collect_failed, Toast.LENGTH_SHORT).show();
            }
        };
        // The target state picks the endpoint: true adds the collection, false deletes it.
        if (collect) {
            MethodsRequest.addCollection(mVideoBean.getId(), observer);
        } else {
            MethodsRequest.deleteCollection(mVideoBean.getId(), observer);
        }
    }

    @Override
    protected void onDestroy() {
        // Stop the looping player so playback does not outlive the page.
        if (mTemplateVideoView != null) {
            mTemplateVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
