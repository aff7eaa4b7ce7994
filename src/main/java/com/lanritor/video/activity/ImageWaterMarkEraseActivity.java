/*
 * Lets the user mark regions of an image to erase, runs the erase, and shows the result for
 * saving. The source path from the intent is decoded through ImageManager into
 * ImageMarkEraseLayout, and the done button stays hidden until that decode succeeds. Taps on the
 * layout add or remove erase layers. The done button points the layout at the source and a fresh
 * temp output file, installs a process listener, and starts processing behind a progress dialog.
 * On completion it opens EditResultPreviewActivity with the output. mExitAtomicBooleanFlag, set in
 * onDestroy, makes late process callbacks do nothing.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.video.R;
import com.lanritor.video.utils.Utils;
import com.lanritor.video.view.CustomProgressDialog;
import com.green.mainlibrary.app.BaseActivity;
import com.smit.mediaeditbase.ImageManager;
import com.tino.tino_statusbar.StatusBarUtils;
import com.xteam.mediaedit.view.ImageMarkEraseLayout;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImageWaterMarkEraseActivity extends BaseActivity {
    private FrameLayout mTitleBackFrameLayout;//标题栏返回按钮
    private TextView mDoActionTextView;//标题栏右侧文本按钮
    public static final String KSourceFilePath = "source_file_Path";// 图片源文件路径
    private ImageMarkEraseLayout mImageMarkEraseLayout;// 图片消除编辑视图
    /**
     * Set once in onDestroy and checked first in both process callbacks. A result arriving after
     * destruction therefore shows no dialog change, toast or new screen.
     */
    private AtomicBoolean mExitAtomicBooleanFlag = new AtomicBoolean(false);// 退出处理标志位
    /**
     * Rebuilt on every done click from the current millisecond time, so repeated runs write
     * differently named files.
     */
    private String mTempFilePath;// 临时文件路径
    private String mSourceImagePath;// 原文件路径
    /**
     * Created on the first successful start and reused for later runs.
     */
    private CustomProgressDialog mComposeProgressDialog;// 绘制处理进度条Dialog
    /**
     * Kept as a field so onDestroy can hand the same listener instance to releaseImage.
     */
    private ImageManager.OnImageStateChangeListener mPreviewImageDecodeListener;//预览图片解码监听接口

    /**
     * 启动
     *
     * @param activity      调用方Activity
     * @param imageFilePath 图片源文件路径
     */
    public static void actionStart(Activity activity, String imageFilePath) {
        Intent intent = new Intent(activity, ImageWaterMarkEraseActivity.class);
        intent.putExtra(KSourceFilePath, imageFilePath);
        activity.startActivity(intent);
    }

    /**
     * 构造函数
     */
    public ImageWaterMarkEraseActivity() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_mark_erase;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(mContext).setTextBlack(false);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mImageMarkEraseLayout = findViewById(R.id.imrl_mark_erase_preview);
        // The done button is hidden just below and revealed only in onDecodeSuccess, so processing
        // cannot start before the layout has a preview image.
        mDoActionTextView = findViewById(R.id.tv_title_action);
        //默认不显示完成按钮
        mDoActionTextView.setVisibility(View.INVISIBLE);
        // The first hex pair is alpha 0x80, so the mark fill is about half transparent.
        mImageMarkEraseLayout.setMarkBackgroundColor(Color.parseColor("#80FF4191"));
        mImageMarkEraseLayout.setMarkCornerLineColor(Color.TRANSPARENT);
        //取消按钮
        Bitmap cancleBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_cancle);
        //缩放按钮
        Bitmap resizeBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_suofang);
        // Only the second and third button slots get icons; the first and fourth are null.
        mImageMarkEraseLayout.setLayerButtonBitmap(null, cancleBitmap, resizeBitmap, null);
    }

    @Override
    protected void initData() {
        Intent activityIntent = getIntent();
        // A missing extra leaves the path null, and it is passed unchecked to loadImage and later
        // to setInputImagePath.
        mSourceImagePath = activityIntent.getStringExtra(KSourceFilePath);
    }

    @Override
    protected void initEvent() {
        //取消按钮点击事件
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //完成按钮
        mDoActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置文件路径
                mImageMarkEraseLayout.setInputImagePath(mSourceImagePath);
                // The input path is given to the layout at click time, not when the preview loads.
                mTempFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".jpg";
                //删除已有文件
                {
                    File targetFilePathFile = new File(mTempFilePath);
                    File targetFilePathFileParent = targetFilePathFile.getParentFile();
                    // Clears every file in the shared temp directory, including outputs of earlier
                    // runs and of the filter screen, before this run writes its own.
                    if (targetFilePathFileParent.exists() && targetFilePathFileParent.isDirectory()) {
                        File[] files = targetFilePathFileParent.listFiles();
                        if (files != null) {
                            for (File f : files) f.delete();
                        }
                    }
                }
                // The listener set below is installed on each click and follows the no-op listener
                // set later in initEvent.
                mImageMarkEraseLayout.setOutputImagePath(mTempFilePath);
                //开启处理状态监听
                mImageMarkEraseLayout.setOnProcessStateListener(new ImageMarkEraseLayout.OnProcessStateListener() {
                    @Override
                    public void onProcessFailed(String sourceFile, String targetFile,
                                                String message) {
                        // Once onDestroy has set the flag, the failure is ignored entirely.
                        if (mExitAtomicBooleanFlag.get()) {
                            return;
                        }
                        // 取消等待框
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.dismiss();
                        }
                        //提示用户
                        Toast.makeText(ImageWaterMarkEraseActivity.this,
                                "去水印失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProcessFinished(String sourceFile, String targetFile) {
                        if (mExitAtomicBooleanFlag.get()) {
                            return;
                        }
                        // 取消等待框
                        if (mComposeProgressDialog != null) {
                            mComposeProgressDialog.dismiss();
                        }
                        //目标保存路径
                        String savePath = Environment.getExternalStorageDirectory().getPath();
                        if (!savePath.endsWith("/")) savePath += "/";
                        // Same path scheme as the filter screen but a different subfolder. The
                        // output path reported by the callback, not mTempFilePath, is passed as
                        // the file to preview.
                        savePath += "vivo/water_mark/" + Utils.formatDateTime(
                                System.currentTimeMillis() / 1000) + ".jpg";
                        //开启处理结果预览
                        EditResultPreviewActivity.actionStartForResult(ImageWaterMarkEraseActivity.this,
                                targetFile, savePath, EditResultPreviewActivity.KTypeImage,
                                true, "预览效果", "再次编辑",
                                56);
                    }
                });
                //开启处理
                if (mImageMarkEraseLayout.startProcess()) {
                    // Runs only when startProcess reports that processing began. A dialog left
                    // over from an earlier run is dismissed before being shown again, and either
                    // process callback dismisses it.
                    if (mComposeProgressDialog == null) {
                        mComposeProgressDialog = new CustomProgressDialog(ImageWaterMarkEraseActivity.this);
                    } else {
                        mComposeProgressDialog.dismiss();
                    }
                    mComposeProgressDialog.show();
                } else {
                    Toast.makeText(ImageWaterMarkEraseActivity.this,
                            "去水印失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //编辑视图按钮点击
        mImageMarkEraseLayout.setOnLayerButtonClickListener(new ImageMarkEraseLayout.OnLayerButtonClickListener() {
            @Override
            public void onLayerButtonClicked(int index, ImageMarkEraseLayout.EMarkClickType markClickType) {
                // A top-right button tap removes the layer at index, and a blank-type tap adds a
                // layer without a position. Other click types are ignored.
                if (markClickType == ImageMarkEraseLayout.EMarkClickType.EClickButtonTopRight) {
                    mImageMarkEraseLayout.removeEraseLayer(index);
                } else if (markClickType == ImageMarkEraseLayout.EMarkClickType.EClickBlank) {
                    mImageMarkEraseLayout.addEraseLayer();
                }
            }

            @Override
            public void onBlankClicked(float x, float y) {
                //在点击位置添加消除图层
                mImageMarkEraseLayout.addEraseLayer(x, y);
            }
        });
        //处理过程监听
        mImageMarkEraseLayout.setOnProcessStateListener(new ImageMarkEraseLayout.OnProcessStateListener() {
            // Both callbacks of this initial listener do nothing. The done button installs the
            // listener that actually handles results.
            @Override
            public void onProcessFailed(String sourceFile, String targetFile, String message) {

            }

            @Override
            public void onProcessFinished(String sourceFile, String targetFile) {

            }
        });
        //链接图片解码监听
        mPreviewImageDecodeListener = new ImageManager.OnImageStateChangeListener() {
            @Override
            public void onDecodeSuccess(String path, Bitmap sourceBitmap,
                                        Bitmap thumbBitmap, Object obj) {
                // Feeds the decoded bitmap to the layout, and only now reveals the done button.
                mImageMarkEraseLayout.setPreviewImageSource(sourceBitmap);
                mDoActionTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDecodeFail(String path, String msg, Object obj) {
                // Uses the application context for the toast.
                Toast.makeText(ImageWaterMarkEraseActivity.this.getApplicationContext(),
                        "图片加载失败！", Toast.LENGTH_SHORT).show();
            }
        };
        //加载预览图片
        ImageManager.getInstance().loadImage(mSourceImagePath, false, null,
                mPreviewImageDecodeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The exit flag is set before the decode listener is released, so any process callback
        // that arrives later returns early.
        super.onDestroy();
        // 设置退出标志位
        mExitAtomicBooleanFlag.getAndSet(true);
        //释放加载图片资源
        ImageManager.getInstance().releaseImage(null, mPreviewImageDecodeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //判断是否点击编辑结果预览中的保存按钮；如果是则退回主界面
        if (EditResultPreviewActivity.isSaveClicked(data)) {
            finish();
        }
    }
}
