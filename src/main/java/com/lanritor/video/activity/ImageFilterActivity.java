/*
 * Lets the user pick one of 19 color-matrix looks for an image, preview it live, and export the
 * filtered result. The source path arrives as an intent extra, ImageManager decodes it, and the
 * decoded image is shown in the GPUImageView. A horizontal RecyclerView draws each look as a
 * thumbnail by running that filter over a bundled demo bitmap through one shared ImageFilterTool.
 * Tapping a thumbnail updates mCurrentFilterIndex and mGPUImageViewCurrentFilter. The done button
 * later uses that filter to render the full-size image offscreen, write it to a temp JPEG and open
 * EditResultPreviewActivity. When that screen reports a save, this one finishes too.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanritor.video.R;
import com.lanritor.video.utils.Utils;
import com.green.mainlibrary.app.BaseActivity;
import com.green.mainlibrary.utils.BitmapUtils;
import com.smit.mediaeditbase.ImageManager;
import com.smit.mediaeditbase.RenderFilter;
import com.smit.mediaeditbase.filter.ColorMatrixFilter;
import com.smit.mediaeditbase.tool.ImageFilterTool;
import com.smit.mediaeditbase.view.GPUImageView;
import com.tino.tino_statusbar.StatusBarUtils;

import java.io.File;

public class ImageFilterActivity extends BaseActivity {
    private FrameLayout mTitleBackFrameLayout;//标题栏返回按钮
    private TextView mDoActionTextView;//标题栏右侧文本按钮
    /**
     * Intent extra key read back in initView; ImageWaterMarkEraseActivity uses the same string for
     * its own key.
     */
    public static final String KSourceFilePath = "source_file_Path";// 图片源文件路径
    /**
     * Decoded once in initView from a bundled resource. Every thumbnail is this bitmap with a
     * different filter, so thumbnails do not depend on the user's image.
     */
    private Bitmap mFilterDemoBitmap;//用于产生滤镜缩略图的静态bitmap
    private GPUImageView mPreviewImageView;//预览GPUImageView
    private RecyclerView mFilterRecyclerView;//滤镜视图
    private FilterAdapter mFilterAdapter;//滤镜预览Adapter
    private LinearLayoutManager mFilterLinearLayoutManager;//滤镜预览LayoutManager
    /**
     * Starts at 0, matching the filter created in initData, so the first thumbnail is highlighted
     * and the no-style filter is active before any tap.
     */
    private int mCurrentFilterIndex;//当前选中的滤镜序号
    /**
     * Replaced by a new getFilter result on each thumbnail tap and read by the done button. It is
     * null only before initData runs.
     */
    private RenderFilter mGPUImageViewCurrentFilter;//GPUImageView中当前设置的滤镜
    /**
     * Stays null until ImageManager reports a successful decode; the done button refuses to run
     * while it is null.
     */
    private Bitmap mSourceBitmap;//源文件bitmap
    /**
     * Created lazily by getFilterBitmap at the demo bitmap's size, shared by all thumbnail
     * renders, and released in onDestroy. The done button uses its own separate tool.
     */
    private ImageFilterTool mImageFilterTool;//图片绘制工具（绘制滤镜效果用）
    private String mImageSourceFilePath;// 图片源文件路径

    /**
     * 启动
     *
     * @param activity      调用方Activity
     * @param imageFilePath 图片源文件路径
     */
    public static void actionStart(Activity activity, String imageFilePath) {
        // The path travels as a string extra under KSourceFilePath, and initView reads it back. No
        // result is requested from the caller.
        Intent intent = new Intent(activity, ImageFilterActivity.class);
        intent.putExtra(KSourceFilePath, imageFilePath);
        activity.startActivity(intent);
    }

    /**
     * 构造函数
     */
    public ImageFilterActivity() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_filter;
    }

    @Override
    protected void initView() {
        // Must be decoded before the adapter binds any item, because onBindViewHolder passes it to
        // getFilterBitmap.
        mFilterDemoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.one);
        //标题栏控件
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mDoActionTextView = findViewById(R.id.tv_title_action);
        mPreviewImageView = findViewById(R.id.gpuiv_image_first_frame);//预览GPUImageView
        //滤镜预览控件
        mFilterRecyclerView = findViewById(R.id.rcv_filter);
        if (mFilterAdapter == null) {
            mFilterAdapter = new FilterAdapter();
        }
        (mFilterLinearLayoutManager = new LinearLayoutManager(ImageFilterActivity.this, RecyclerView.HORIZONTAL, false) {
            // Exceptions thrown while laying out children are printed and swallowed, so a failed
            // layout pass leaves the list as it is instead of crashing the activity.
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returning null saves no layout state, so the scroll position of the thumbnail strip
            // is not restored when the activity is recreated.
            @Override
            public Parcelable onSaveInstanceState() {
                return null;
            }
        }).setInitialPrefetchItemCount(0);//disable prefetch
        // Together with the zero view cache below, no item is bound before it is shown. Views
        // scrolled off are rebound when they return, and each bind re-renders its thumbnail
        // through the shared tool.
        mFilterLinearLayoutManager.setItemPrefetchEnabled(false);
        mFilterRecyclerView.setLayoutManager(mFilterLinearLayoutManager);
        mFilterRecyclerView.setAdapter(mFilterAdapter);
        mFilterRecyclerView.setItemViewCacheSize(0);
        Intent activityIntent = getIntent();
        // Without the extra the path stays null and no image is loaded. The preview then stays
        // empty and the done button shows the invalid-image toast.
        if (activityIntent != null && activityIntent.hasExtra(KSourceFilePath)) {
            mImageSourceFilePath = activityIntent.getStringExtra(KSourceFilePath);
        }
        //开启图片解码
        if (mImageSourceFilePath != null) {
            // Results arrive through the listener, and mSourceBitmap is set only in
            // onDecodeSuccess. On failure it stays null and only a toast is shown.
            ImageManager.getInstance().loadImage(mImageSourceFilePath,
                    false, null, new ImageManager.OnImageStateChangeListener() {
                        @Override
                        public void onDecodeSuccess(String path, Bitmap sourceBitmap,
                                                    Bitmap thumbBitmap, Object obj) {
                            //显示预览效果
                            mSourceBitmap = sourceBitmap;
                            // The preview shows the decoded source with whichever filter was last
                            // set on the GPUImageView by a thumbnail tap or the done button.
                            mPreviewImageView.setSourceBitmap(mSourceBitmap);
                        }

                        @Override
                        public void onDecodeFail(String path, String msg, Object obj) {
                            //提示用户
                            Toast.makeText(ImageFilterActivity.this, "打开图片失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    protected void initData() {
        StatusBarUtils.setFullView(mContext).setTextBlack(false);
        // Index 0 yields a ColorMatrixFilter with EStyleNone, the same look as the preselected
        // first thumbnail.
        mGPUImageViewCurrentFilter = getFilter(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //释放GPUImageView
        mPreviewImageView.destroy();
        // mImageFilterTool exists only if at least one thumbnail was bound, since getFilterBitmap
        // creates it lazily. The preview view above is destroyed in every case.
        if (mImageFilterTool != null) {
            mImageFilterTool.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //判断是否点击编辑结果预览中的保存按钮；如果是则退回主界面
        if (EditResultPreviewActivity.isSaveClicked(data)) {
            finish();
        }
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
                // Covers both a failed decode and a decode that has not finished yet.
                if (null == mSourceBitmap) {
                    Toast.makeText(ImageFilterActivity.this, "图片无效！", Toast.LENGTH_SHORT).show();
                    return;
                }
                //绘制图片
                ImageFilterTool imageFilterTool = new ImageFilterTool(mSourceBitmap.getWidth(), mSourceBitmap.getHeight());
                imageFilterTool.setOnDrawListener(new ImageFilterTool.OnDrawListener() {
                    @Override
                    public boolean onDraw(Canvas canvas) {
                        // Draws the source unscaled at the origin into a tool of exactly the same
                        // width and height.
                        canvas.drawBitmap(mSourceBitmap, 0f, 0f, null);
                        return true;
                    }
                });
                //设置滤镜
                if (null == mGPUImageViewCurrentFilter) {
                    return;
                }
                mGPUImageViewCurrentFilter.release();
                imageFilterTool.setFilter(mGPUImageViewCurrentFilter);
                //开启绘制
                imageFilterTool.lockCurrentContext();
                // The image is read back after invalidate and before unlockCurrentContext, all
                // while the context is locked. This local tool is released right after, because it
                // lives only for this click.
                imageFilterTool.invalidate();
                Bitmap outputBitmap = imageFilterTool.getImage(null);
                imageFilterTool.unlockCurrentContext();
                //释放绘制工具
                imageFilterTool.release();
                //把当前选中的滤镜设置到GPUImageView
                mPreviewImageView.setFilter(mGPUImageViewCurrentFilter);
                //保存文件
                String targetFilePath = getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".jpg";
                //删除已有文件
                File targetFilePathFile = new File(targetFilePath);
                File targetFilePathFileParent = targetFilePathFile.getParentFile();
                // Every existing file in the temp directory is deleted before the new one is
                // written, so only the latest export remains there. The millisecond timestamp in
                // the name keeps it distinct from earlier exports. If the directory does not exist
                // yet, nothing is deleted. The watermark screen clears the same directory.
                if (targetFilePathFileParent.exists() && targetFilePathFileParent.isDirectory()) {
                    File[] files = targetFilePathFileParent.listFiles();
                    if (files != null) {
                        for (File f : files) f.delete();
                    }
                }
                // This temp file, not savePath, is the file handed to the preview screen.
                BitmapUtils.saveFile(targetFilePath, outputBitmap);
                //目标保存路径
                String savePath = Environment.getExternalStorageDirectory().getPath();
                // Destination under the external storage root; a slash is appended only when the
                // root path lacks one.
                if (!savePath.endsWith("/")) savePath += "/";
                // A fixed subfolder and a name formatted from the current time in seconds. This
                // path and the temp file go to EditResultPreviewActivity with the title strings
                // and a request code, which onActivityResult never checks.
                savePath += "vivo/filter/" + Utils.formatDateTime(
                        System.currentTimeMillis() / 1000) + ".jpg";
                //开启处理结果预览
                EditResultPreviewActivity.actionStartForResult(ImageFilterActivity.this,
                        targetFilePath, savePath, EditResultPreviewActivity.KTypeImage,
                        true, "照片滤镜", "再次编辑",
                        56);
            }
        });
    }

    /**
     * 生成滤镜效果
     *
     * @param sourceBitmap 源图片
     * @param renderFilter 滤镜，为null时直接返回源图片
     * @return 滤镜处理后的图片
     */
    private Bitmap getFilterBitmap(Bitmap sourceBitmap, RenderFilter renderFilter) {
        // A null filter short-circuits and returns the input bitmap object itself.
        if (null == renderFilter)
            return sourceBitmap;
        // Created once at the first bitmap's size and reused. Its only caller, onBindViewHolder,
        // always passes mFilterDemoBitmap, so the size matches on every call.
        if (null == mImageFilterTool) {
            mImageFilterTool = new ImageFilterTool(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        // The draw listener is replaced on each call, so the tool draws the bitmap passed in this
        // time.
        mImageFilterTool.setOnDrawListener(new ImageFilterTool.OnDrawListener() {
            @Override
            public boolean onDraw(Canvas canvas) {
                canvas.drawBitmap(sourceBitmap, 0f, 0f, null);
                return true;
            }
        });
        mImageFilterTool.setFilter(renderFilter);
        //开启绘制
        mImageFilterTool.lockCurrentContext();
        mImageFilterTool.invalidate();
        // Returns the rendered bitmap but keeps the tool alive for the next thumbnail; onDestroy
        // releases it.
        Bitmap outputBitmap = mImageFilterTool.getImage(null);
        mImageFilterTool.unlockCurrentContext();
        return outputBitmap;
    }

    /**
     * 获取指定索引的滤镜
     *
     * @param filterIndex 滤镜序号
     * @return 颜色矩阵滤镜
     */
    private ColorMatrixFilter getFilter(int filterIndex) {
        // A new filter object is built on every call, so each thumbnail render and each tap gets
        // its own instance.
        ColorMatrixFilter currentFilter = new ColorMatrixFilter();
        // Indices 0 to 18 each select one style, matching getItemCount's 19. Any other index falls
        // through and returns the filter without setColorStyle having been called.
        switch (filterIndex) {
            case 0: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleNone);
                break;
            }
            case 1: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleHeibai);
                break;
            }
            case 2: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleHuaijiu);
                break;
            }
            case 3: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleGete);
                break;
            }
            case 4: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleDanya);
                break;
            }
            case 5: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleLandiao);
                break;
            }
            case 6: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleGuangyun);
                break;
            }
            case 7: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleMenghuan);
                break;
            }
            case 8: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleJiuhong);
                break;
            }
            case 9: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleFanhuang);
                break;
            }
            case 10: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleHuguang);
                break;
            }
            case 11: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleHepian);
                break;
            }
            case 12: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleFugu);
                break;
            }
            case 13: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleChuantong);
                break;
            }
            case 14: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleJiaopian);
                break;
            }
            case 15: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleRuise);
                break;
            }
            case 16: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleQingxin);
                break;
            }
            case 17: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleLangman);
                break;
            }
            case 18: {
                currentFilter.setColorStyle(ColorMatrixFilter.EColorStyle.EStyleYese);
                break;
            }
        }
        return currentFilter;
    }


    /**
     * 滤镜预览缩略图Adapter
     */
    private class FilterAdapter extends RecyclerView.Adapter {

        /**
         * All items share one layout and one view type.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_mark_erase_prev_thumb, parent, false);
            return new PreviewThumbItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PreviewThumbItemViewHolder previewThumbItemViewHolder = (PreviewThumbItemViewHolder) holder;
            //调整布局尺寸
            ViewGroup.LayoutParams layoutParameter = previewThumbItemViewHolder.itemView.getLayoutParams();
            // Each item is a square as wide as the list is tall; for example, a list 180 px high
            // gives 180x180 items. LayoutParams are created when missing and otherwise changed in
            // place.
            int defaultSpace = mFilterRecyclerView.getHeight();
            if (layoutParameter == null) {
                layoutParameter = new ViewGroup.LayoutParams(defaultSpace, defaultSpace);
                previewThumbItemViewHolder.itemView.setLayoutParams(layoutParameter);
            } else {
                layoutParameter.width = defaultSpace;
                layoutParameter.height = defaultSpace;
            }
            //更新背景视图选中状态显示
            if (mCurrentFilterIndex == position) {
                // The background view marks the selected item. INVISIBLE rather than GONE keeps
                // the item's layout space unchanged when selection moves.
                previewThumbItemViewHolder.backgroundView.setVisibility(View.VISIBLE);
            } else {
                previewThumbItemViewHolder.backgroundView.setVisibility(View.INVISIBLE);
            }
            //设置滤镜索引
            previewThumbItemViewHolder.position = position;
            //生成预览效果并显示
            RenderFilter renderFilter = getFilter(position);
            // The position is stored just above so the click listener, created once in the
            // holder's constructor, knows which filter this recycled view now shows. The thumbnail
            // is rendered synchronously during the bind.
            Bitmap filterBitmap = getFilterBitmap(mFilterDemoBitmap, renderFilter);
            // A null result leaves whatever image the recycled view showed before.
            if (filterBitmap != null) {
                previewThumbItemViewHolder.contentImageView.setImageBitmap(filterBitmap);
            }
        }

        @Override
        public int getItemCount() {
            // Must match the number of cases handled in getFilter.
            return 19;
        }

        /**
         * 预览效果缩略图ViewHolder
         */
        private class PreviewThumbItemViewHolder extends RecyclerView.ViewHolder {
            private View backgroundView;//背景View
            private ImageView contentImageView;//内容视图
            private int position;//当前索引值

            /**
             * 构造函数
             *
             * @param itemView 条目视图
             */
            public PreviewThumbItemViewHolder(View itemView) {
                // The click listener is attached once per holder and reads the holder's position
                // field at click time, so it stays correct after the view is rebound to another
                // item.
                super(itemView);
                backgroundView = itemView.findViewById(R.id.v_background);
                contentImageView = itemView.findViewById(R.id.iv_content);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //判断当前选中是否就是点击的这个选项，如果是，则不做处理
                        if (mCurrentFilterIndex == position) return;
                        //更新UI显示，刷新、选中当前这个选项，并取消掉已经选中的效果
                        notifyItemChanged(mCurrentFilterIndex);
                        // The old index is notified before it is overwritten, so that item rebinds
                        // with its highlight hidden. The new item is then notified so it rebinds
                        // highlighted, and the preview gets a fresh filter for the tapped index.
                        mCurrentFilterIndex = position;
                        notifyItemChanged(position);
                        //获取当前滤镜
                        mGPUImageViewCurrentFilter = getFilter(position);
                        //把当前选中的滤镜设置到GPUImageView
                        mPreviewImageView.setFilter(mGPUImageViewCurrentFilter);
                    }
                });
            }
        }
    }
}
