/*
 * Lets the user place text, location and check-in watermark cells over a decoded image, then draws
 * them onto a full-resolution copy of the bitmap and hands the result to
 * EditResultPreviewActivity. ImageManager decodes the image asynchronously, and the save button
 * stays hidden until the decode callback stores mSourceBitmap. Each watermark is a MarkCellView
 * child of mMarkContainer. One cell is selected at a time; tapping it again opens its edit dialog,
 * and edits come back through setCell. Location updates fill the still-empty location and weather
 * rows of existing check-in cells, and a save confirmed in the preview closes this screen as well.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.lanritor.video.R;
import com.lanritor.video.activity.fragment.BaseCellEditDialogFragment;
import com.lanritor.video.activity.fragment.CellWxEditorDialogFragment;
import com.lanritor.video.activity.fragment.LocationEditorDialogFragment;
import com.smit.mediaeditbase.ImageManager;
import com.thl.waterframe.base.BaseAppActivity;
import com.thl.waterframe.config.AppConfig;
import com.thl.waterframe.config.PreferenceConfig;
import com.tino.tino_statusbar.StatusBarUtils;

import java.util.List;

import ja.burhanrashid52.photoeditor.edit.CellText;
import ja.burhanrashid52.photoeditor.edit.CellWXB;
import ja.burhanrashid52.photoeditor.edit.MarkCell;
import ja.burhanrashid52.photoeditor.edit.MarkCellView;
import ja.burhanrashid52.photoeditor.edit.MarkFactory;

/**
 * 图片水印添加：在图片上放置文字、地点、打卡水印，可拖动、编辑、删除；保存时把水印画到原图上并打开结果预览
 */
public class ImageWaterMarkAddActivity extends BaseAppActivity implements MarkCellView.OnCellViewListener {
    public static final String KSourceFilePath = "source_file_Path";// 图片源文件路径
    /**
     * Passed to the preview, but onActivityResult does not compare it and relies on isSaveClicked
     * alone.
     */
    private static final int KPreviewRequestCode = 56;

    private FrameLayout mTitleBackFrameLayout;//标题栏返回按钮
    private TextView mDoActionTextView;//标题栏右侧保存按钮
    private FrameLayout mMarkContainer;//图片与水印容器
    private ImageView mMarkImageView;//图片
    private String mSourceImagePath;// 原文件路径
    private Bitmap mSourceBitmap;// 原图
    /**
     * Null when nothing is selected. It is cleared by a tap on the empty container or by deleting
     * the selected cell.
     */
    private MarkCellView mSelectedCellView;// 当前选中的水印
    /**
     * Kept in a field so onDestroy can unregister the same listener instance from ImageManager.
     */
    private ImageManager.OnImageStateChangeListener mImageDecodeListener;

    /**
     * 启动
     *
     * @param activity      调用方Activity
     * @param imageFilePath 图片源文件路径
     */
    public static void actionStart(Activity activity, String imageFilePath) {
        Intent intent = new Intent(activity, ImageWaterMarkAddActivity.class);
        intent.putExtra(KSourceFilePath, imageFilePath);
        activity.startActivity(intent);
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_image_watermark_add;
    }

    @Override
    public void initializeView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mDoActionTextView = findViewById(R.id.tv_title_action);
        mMarkContainer = findViewById(R.id.fl_mark_container);
        mMarkImageView = findViewById(R.id.iv_mark_image);
        //图片解码完成前不显示保存按钮
        mDoActionTextView.setVisibility(View.INVISIBLE);

        // The activity itself serves as the click listener, and onClick dispatches by view id.
        mTitleBackFrameLayout.setOnClickListener(this);
        mDoActionTextView.setOnClickListener(this);
        // A tap on the container outside any cell deselects the current cell.
        mMarkContainer.setOnClickListener(this);
        findViewById(R.id.tv_add_text).setOnClickListener(this);
        findViewById(R.id.tv_add_location).setOnClickListener(this);
        findViewById(R.id.tv_add_wxb).setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        //进入即定位，打卡水印添加时地点与天气已就绪
        if (TextUtils.isEmpty(AppConfig.locationStr)) {
            // Location is requested only when no location text is cached yet. The result arrives
            // later through onLocationChanged.
            setLocation();
        }
        // The path is read before the load starts, and the same listener object is reused in
        // onDestroy.
        mSourceImagePath = getIntent().getStringExtra(KSourceFilePath);
        mImageDecodeListener = new ImageManager.OnImageStateChangeListener() {
            @Override
            public void onDecodeSuccess(String path, Bitmap sourceBitmap, Bitmap thumbBitmap, Object obj) {
                // Keeping the full-size bitmap lets saveImage draw at the original resolution and
                // lets getImageRect compute the displayed area.
                mSourceBitmap = sourceBitmap;
                mMarkImageView.setImageBitmap(sourceBitmap);
                mDoActionTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDecodeFail(String path, String msg, Object obj) {
                // On decode failure the save button stays invisible, so no result can be produced
                // from this screen.
                Toast.makeText(ImageWaterMarkAddActivity.this, R.string.image_mark_load_fail, Toast.LENGTH_SHORT).show();
            }
        };
        ImageManager.getInstance().loadImage(mSourceImagePath, false, null, mImageDecodeListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_title_back) {
            finish();
        } else if (id == R.id.tv_title_action) {
            saveImage();
        } else if (id == R.id.fl_mark_container) {
            selectCellView(null);
        } else if (id == R.id.tv_add_text) {
            // A new text cell starts with a default string and opens its editor at once.
            CellText cell = (CellText) MarkFactory.getMarkCell(MarkFactory.ViewType.TEXT);
            cell.setContent(getString(R.string.image_mark_default_text));
            MarkCellView cellView = addCellView(cell);
            editCellView(cellView);
        } else if (id == R.id.tv_add_location) {
            // A location cell is added only when the dialog returns non-empty content.
            LocationEditorDialogFragment fragment = LocationEditorDialogFragment.show(this);
            fragment.setOnTextEditorListener(new LocationEditorDialogFragment.TextEditor() {
                @Override
                public void onDone(CellText cell) {
                    if (!TextUtils.isEmpty(cell.getContent())) {
                        addCellView(cell);
                    }
                }

                @Override
                public void onDismiss() {
                }
            });
        } else if (id == R.id.tv_add_wxb) {
            if (TextUtils.isEmpty(AppConfig.locationStr)) {
                //定位结果到达后补上地点（onLocationChanged）
                setLocation();
            }
            // The check-in cell is added immediately even without a location; its empty rows are
            // filled later by onLocationChanged.
            addCellView(createWxbCell());
        }
    }

    /**
     * 新建打卡水印：时间为当前时间；地点、天气、备注优先用上次编辑保存的内容，否则用定位与天气
     */
    private CellWXB createWxbCell() {
        // Saved preferences are comma-separated lists indexed by row. Saved text is restored from
        // row 1 on, so row 0 keeps the content built by MarkFactory, while hide flags apply from
        // row 0 and "1" hides a row. For example, info "a,地点：X,,b" sets row 1 to 地点：X, leaves row
        // 2 as built and sets row 3 to b.
        CellWXB cell = (CellWXB) MarkFactory.getMarkCell(MarkFactory.ViewType.WXB);
        List<CellText> rows = cell.getInfoCells();
        String[] infos = split(PreferenceConfig.getKeyValue("CellWXB_Info", String.class));
        String[] hides = split(PreferenceConfig.getKeyValue("CellWXB_Hide", String.class));
        for (int i = 1; i < rows.size(); i++) {
            if (i < infos.length && !TextUtils.isEmpty(infos[i])) {
                rows.get(i).setContent(infos[i]);
            }
        }
        // Runs after restoring the saved text, so saved non-empty location or weather text wins
        // over fresh location data.
        fillLocationRows(cell);
        for (int i = 0; i < rows.size() && i < hides.length; i++) {
            rows.get(i).setShow(!"1".equals(hides[i]));
        }
        return cell;
    }

    private static String[] split(String value) {
        // A limit of -1 keeps trailing empty fields so indexes stay aligned with rows; e.g. "a,,"
        // yields three entries, not one.
        return TextUtils.isEmpty(value) ? new String[0] : value.split(",", -1);
    }

    /**
     * 地点、天气行为空（只有标签）时填入定位与天气
     *
     * @return 是否有改动
     */
    private boolean fillLocationRows(CellWXB cell) {
        // A row counts as empty only when its text is exactly the bare label 地点： or 天气：. Any
        // longer text, such as restored content, is left alone.
        boolean changed = false;
        List<CellText> rows = cell.getInfoCells();
        if (rows.size() > 1 && "地点：".equals(rows.get(1).getContent()) && !TextUtils.isEmpty(AppConfig.locationStr)) {
            rows.get(1).setContent("地点：" + AppConfig.locationStr);
            changed = true;
        }
        if (rows.size() > 2 && "天气：".equals(rows.get(2).getContent()) && !TextUtils.isEmpty(AppConfig.weatherStr)) {
            // The temperature is appended only when present: weather 晴 with temp 20 gives 天气：晴
            // 20℃, and without temp just 天气：晴.
            String temp = TextUtils.isEmpty(AppConfig.temp) ? "" : " " + AppConfig.temp + "℃";
            rows.get(2).setContent("天气：" + AppConfig.weatherStr + temp);
            changed = true;
        }
        return changed;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        super.onLocationChanged(aMapLocation);
        // Walks every container child and, for check-in cells, re-sets the cell on its view only
        // when fillLocationRows reports a changed row.
        for (int i = 0; i < mMarkContainer.getChildCount(); i++) {
            View child = mMarkContainer.getChildAt(i);
            if (child instanceof MarkCellView && ((MarkCellView) child).getCell() instanceof CellWXB) {
                MarkCellView cellView = (MarkCellView) child;
                if (fillLocationRows((CellWXB) cellView.getCell())) {
                    cellView.setCell(cellView.getCell());
                }
            }
        }
    }

    /**
     * 把水印加到图片中央并选中
     */
    private MarkCellView addCellView(MarkCell cell) {
        final MarkCellView cellView = new MarkCellView(this, cell);
        cellView.setOnCellViewListener(this);
        // Wrap-content size lets each cell view measure itself around its content.
        mMarkContainer.addView(cellView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Positioning waits for post() because the new view has no measured width or height until
        // after layout. It then centres on the visible image area, or on the container centre when
        // the image rect is still empty.
        cellView.post(new Runnable() {
            @Override
            public void run() {
                RectF imageRect = getImageRect();
                float cx = imageRect.isEmpty() ? mMarkContainer.getWidth() / 2f : imageRect.centerX();
                float cy = imageRect.isEmpty() ? mMarkContainer.getHeight() / 2f : imageRect.centerY();
                // Example: an image centre of (540, 800) and a 200×100 cell move the cell's
                // top-left to (440, 750).
                cellView.moveTo(cx - cellView.getWidth() / 2f, cy - cellView.getHeight() / 2f);
            }
        });
        selectCellView(cellView);
        return cellView;
    }

    private void selectCellView(MarkCellView cellView) {
        if (mSelectedCellView != null) {
            // The previous selection is cleared and redrawn before the new one is marked.
            mSelectedCellView.setSelected(false);
            mSelectedCellView.invalidate();
        }
        mSelectedCellView = cellView;
        if (cellView != null) {
            cellView.setSelected(true);
            // bringToFront also moves the view to the end of the child list, so saveImage draws it
            // last and it ends up on top in the output too.
            cellView.bringToFront();
            cellView.invalidate();
        }
    }

    @Override
    public void onCellClick(MarkCellView view) {
        // The first tap on a cell selects it, and a tap on the already selected cell opens its
        // editor.
        if (view != mSelectedCellView) {
            selectCellView(view);
        } else {
            editCellView(view);
        }
    }

    @Override
    public void onCellDelete(MarkCellView view) {
        // The selection reference is dropped before removal so it never points at a detached view.
        if (view == mSelectedCellView) {
            mSelectedCellView = null;
        }
        mMarkContainer.removeView(view);
    }

    /**
     * 打开水印对应的编辑对话框，编辑结果更新到该水印
     */
    private void editCellView(final MarkCellView cellView) {
        // One callback serves both dialog types; each onDone replaces the view's cell with the
        // edited one.
        BaseCellEditDialogFragment.CellEditor editor = new BaseCellEditDialogFragment.CellEditor() {
            @Override
            public void onDone(MarkCell cell) {
                cellView.setCell(cell);
            }

            @Override
            public void onDismiss() {
            }
        };
        MarkCell cell = cellView.getCell();
        // Check-in cells get their own editor. Text and location cells, both CellText, share
        // TextCellEditorDialogFragment.
        if (cell instanceof CellWXB) {
            CellWxEditorDialogFragment.show(this, (CellWXB) cell).setOnCellEditorListener(editor);
        } else if (cell instanceof CellText) {
            TextCellEditorDialogFragment.show(this, (CellText) cell).setOnCellEditorListener(editor);
        }
    }

    /**
     * 图片在容器中的显示区域（fitCenter）
     */
    private RectF getImageRect() {
        RectF rect = new RectF();
        // Returns an empty rect before decoding or before layout; callers treat isEmpty() as "no
        // image area yet".
        if (mSourceBitmap == null) return rect;
        int w = mMarkImageView.getWidth();
        int h = mMarkImageView.getHeight();
        if (w <= 0 || h <= 0) return rect;
        // fitCenter example: a 1080×1200 view and a 4000×3000 bitmap give scale min(0.27, 0.4) =
        // 0.27, a displayed size of 1080×810, and a top inset of (1200−810)/2 = 195.
        float scale = Math.min(w / (float) mSourceBitmap.getWidth(), h / (float) mSourceBitmap.getHeight());
        float dw = mSourceBitmap.getWidth() * scale;
        float dh = mSourceBitmap.getHeight() * scale;
        // The view's left and top are added so the rect is in container coordinates, the same
        // space as the cell views' x and y.
        float left = mMarkImageView.getLeft() + (w - dw) / 2f;
        float top = mMarkImageView.getTop() + (h - dh) / 2f;
        rect.set(left, top, left + dw, top + dh);
        return rect;
    }

    /**
     * 把水印画到原图上，保存为临时文件并打开结果预览
     */
    private void saveImage() {
        RectF imageRect = getImageRect();
        // Saving needs both the bitmap and a laid-out image area, because the scale below divides
        // by the rect width.
        if (mSourceBitmap == null || imageRect.isEmpty()) {
            Toast.makeText(this, R.string.image_mark_image_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // Draws on a mutable ARGB_8888 copy so the bitmap shown on screen stays unchanged.
        Bitmap output = mSourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        // Converts screen pixels to bitmap pixels; e.g. a 4000 px wide image shown 1080 px wide
        // gives a scale of about 3.70.
        float scale = output.getWidth() / imageRect.width();
        for (int i = 0; i < mMarkContainer.getChildCount(); i++) {
            View child = mMarkContainer.getChildAt(i);
            // Skips the ImageView and any other non-watermark child.
            if (!(child instanceof MarkCellView)) continue;
            MarkCellView cellView = (MarkCellView) child;
            // The cell position plus its content offset is taken relative to the image's top-left
            // and then scaled to bitmap pixels. Children are drawn in container order, so cells
            // further back are painted first.
            float left = (cellView.getX() + cellView.getContentOffset() - imageRect.left) * scale;
            float top = (cellView.getY() + cellView.getContentOffset() - imageRect.top) * scale;
            // The cell's unit is scaled by the same factor, so the watermark keeps its on-screen
            // size relative to the image.
            cellView.getCell().draw(this, canvas, left, top, cellView.getUnit() * scale);
        }
        // A false return means the temp file could not be written, so no preview opens.
        if (!EditResultPreviewActivity.actionStartForPicture(this, output, "water_mark", getString(R.string.image_mark_add_title), KPreviewRequestCode)) {
            Toast.makeText(this, R.string.image_mark_save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //点击了预览中的保存按钮则退回主界面
        if (EditResultPreviewActivity.isSaveClicked(data)) {
            // The editor closes only after a save in the preview; the action button or back leaves
            // the user here.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and passes the same listener instance that was used to load
        // the image.
        ImageManager.getInstance().releaseImage(null, mImageDecodeListener);
    }

    /**
     * 文字水印编辑：文字、颜色、字体、加粗
     */
    public static class TextCellEditorDialogFragment extends BaseCellEditDialogFragment {
        public static final String TAG = TextCellEditorDialogFragment.class.getSimpleName();
        private CellText mCell;

        /**
         * Puts the cell into the arguments bundle and shows the dialog under TAG. The returned
         * fragment is where the caller attaches its listener.
         */
        public static TextCellEditorDialogFragment show(@NonNull AppCompatActivity activity, CellText cell) {
            Bundle args = new Bundle();
            args.putSerializable("extra_mark_cell", cell);
            TextCellEditorDialogFragment fragment = new TextCellEditorDialogFragment();
            fragment.setArguments(args);
            fragment.show(activity.getSupportFragmentManager(), TAG);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_dialog_cell_edit, container, false);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Reads the cell back from the arguments and seeds the inherited colour, typeface and
            // bold state before initColorView and initStyleView build their controls.
            mCell = (CellText) requireArguments().getSerializable("extra_mark_cell");
            currentColor = mCell.getFontColor();
            currentTypeface = mCell.getFontStyle();
            currentBold = mCell.isBold();

            EditText contentEditText = view.findViewById(R.id.et_cell_text);
            contentEditText.setText(mCell.getContent());
            // Places the cursor at the end of the existing text.
            contentEditText.setSelection(contentEditText.getText().length());
            contentEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each text change updates the cell and publishes it, so the watermark on the
                    // image updates live.
                    mCell.setContent(s.toString());
                    publish();
                }
            });
            view.findViewById(R.id.tv_cell_edit_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Done only dismisses, because every change has already been published.
                    dismiss();
                }
            });
            initColorView();
            initStyleView();
        }

        private void publish() {
            // With no listener attached, edits stay in mCell and are not applied to any view.
            if (textEditor != null) {
                textEditor.onDone(mCell);
            }
        }

        @Override
        public void onColorChange(int color) {
            // Colour, typeface and bold changes are each written to the cell and published at
            // once, like text edits.
            mCell.setFontColor(color);
            publish();
        }

        @Override
        public void onTypefaceChange(String typeface) {
            mCell.setFontStyle(typeface);
            publish();
        }

        @Override
        public void onTypefaceBoldChange(boolean isBold) {
            mCell.setBold(isBold);
            publish();
        }

        @Override
        public void onEditFinish() {
            publish();
        }
    }
}
