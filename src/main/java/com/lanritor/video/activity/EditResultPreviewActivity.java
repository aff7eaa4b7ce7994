/*
 * Shows an edited result from a temporary file and lets the user either save it or go back to keep
 * editing. Callers start it through actionStartForResult, or through actionStartForPicture, which
 * first writes a Bitmap to a temp JPEG and builds a timestamped target path. The source path,
 * target path, type, title and action text travel as intent extras and are read back in initData.
 * showResult picks an image view, a looping video or a file-name label by type. save copies the
 * temp file to the target, records it in the works database with a duration for audio or video,
 * and asks the media scanner to index it. It then finishes with a result that isSaveClicked
 * recognises.
 */
package com.lanritor.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.MediaPlayer;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.green.mainlibrary.app.BaseActivity;
import com.green.mainlibrary.utils.BitmapUtils;
import com.lanritor.video.R;
import com.lanritor.video.lib.MyMadesDBManager;
import com.lanritor.video.utils.Utils;
import com.lanritor.video.utils.VideoEditor;
import com.tino.tino_statusbar.StatusBarUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 功能：编辑结果预览；保存时把临时文件复制到目标路径，记入我的作品，并返回 preview_result_save_click；
 * 操作按钮（如“再次编辑”）返回 preview_result_action_click，留在编辑页继续编辑
 */
public class EditResultPreviewActivity extends BaseActivity {

    /**
     * 结果类型
     */
    public static final int KTypeVideo = 1;
    /**
     * KTypeImage is also the fallback when the type extra is missing. KTypeAudio has no player
     * here and falls into the file-name branch of showResult.
     */
    public static final int KTypeAudio = 2;
    public static final int KTypeGif = 3;
    public static final int KTypeImage = 4;

    /**
     * 返回结果
     */
    public static final String KPreviewResult = "preview_result";
    /**
     * Values stored under KPreviewResult. The save button sets KPreviewResultSaveClick together
     * with KPreviewSavePath, and the action button sets KPreviewResultActionClick. The back button
     * finishes without setting any result.
     */
    public static final String KPreviewResultSaveClick = "preview_result_save_click";
    public static final String KPreviewResultActionClick = "preview_result_action_click";
    /**
     * 返回结果中保存后的文件路径
     */
    public static final String KPreviewSavePath = "preview_save_path";

    /**
     * Intent extra keys written by actionStartForResult and read back in initData; both sides must
     * use the same keys.
     */
    private static final String KSourceFile = "source_file";
    private static final String KSaveFile = "save_file";
    private static final String KType = "type";
    private static final String KShowAction = "show_action";
    private static final String KTitle = "title";
    private static final String KActionText = "action_text";

    private FrameLayout mTitleBackFrameLayout;
    private TextView mTitleTextView;
    private ImageView mPreviewImageView;
    private VideoView mPreviewVideoView;
    private TextView mFileNameTextView;
    private TextView mActionTextView;
    private TextView mSaveTextView;

    /**
     * mSourceFile and mSaveFile come from the intent and are not changed afterwards. mIsSaving
     * blocks a second save while one is in progress and is cleared again only when the copy fails.
     */
    private String mSourceFile;
    private String mSaveFile;
    private int mType;
    private boolean mIsSaving;

    /**
     * 启动预览
     *
     * @param activity    来源页面，结果回到它的 onActivityResult
     * @param sourceFile  编辑生成的临时文件
     * @param saveFile    保存的目标路径
     * @param type        结果类型：KTypeVideo / KTypeAudio / KTypeGif / KTypeImage
     * @param showAction  是否显示操作按钮
     * @param title       标题
     * @param actionText  操作按钮文字，如“再次编辑”
     * @param requestCode 请求码
     */
    /**
     * Saves an edited picture to a temp file and opens this preview for it; saving puts it under
     * <external storage>/vivo/<folder>/. Returns false when the temp file can't be written.
     */
    public static boolean actionStartForPicture(Activity activity, Bitmap picture, String folder, String title, int requestCode) {
        // The temp file sits in the app's private files/temp directory and is named after the
        // current time in milliseconds, e.g. <millis>.jpg.
        String tempFilePath = activity.getFilesDir().getPath() + "/temp/" + System.currentTimeMillis() + ".jpg";
        if (!BitmapUtils.saveFile(tempFilePath, picture)) {
            return false;
        }
        // The separator check keeps the join from producing a doubled slash when the storage path
        // already ends in one.
        String saveDir = Environment.getExternalStorageDirectory().getPath();
        if (!saveDir.endsWith("/")) saveDir += "/";
        // Utils.formatDateTime receives seconds, hence the division of the millisecond clock by
        // 1000.
        String savePath = saveDir + "vivo/" + folder + "/" + Utils.formatDateTime(System.currentTimeMillis() / 1000) + ".jpg";
        // Pictures are always previewed as KTypeImage, with the action button shown under a fixed
        // "edit again" label.
        actionStartForResult(activity, tempFilePath, savePath, KTypeImage, true, title, "再次编辑", requestCode);
        return true;
    }

    /** Whether this preview's result says the user saved (the editor then closes). */
    public static boolean isSaveClicked(Intent data) {
        // A null Intent, which is what the caller gets after the back button because no result is
        // set, counts as not saved.
        return data != null && KPreviewResultSaveClick.equals(data.getStringExtra(KPreviewResult));
    }

    public static void actionStartForResult(Activity activity, String sourceFile, String saveFile, int type,
                                            boolean showAction, String title, String actionText, int requestCode) {
        // Every option is packed as an extra so initData can rebuild the screen from getIntent().
        Intent intent = new Intent(activity, EditResultPreviewActivity.class);
        intent.putExtra(KSourceFile, sourceFile);
        intent.putExtra(KSaveFile, saveFile);
        intent.putExtra(KType, type);
        intent.putExtra(KShowAction, showAction);
        intent.putExtra(KTitle, title);
        intent.putExtra(KActionText, actionText);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_result_preview;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(this).setTextBlack(false);

        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mTitleTextView = findViewById(R.id.tv_title);
        mPreviewImageView = findViewById(R.id.iv_preview);
        mPreviewVideoView = findViewById(R.id.vv_preview);
        mFileNameTextView = findViewById(R.id.tv_file_name);
        mActionTextView = findViewById(R.id.tv_action);
        mSaveTextView = findViewById(R.id.tv_save);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mSourceFile = intent.getStringExtra(KSourceFile);
        mSaveFile = intent.getStringExtra(KSaveFile);
        // A missing type extra defaults to KTypeImage.
        mType = intent.getIntExtra(KType, KTypeImage);

        String title = intent.getStringExtra(KTitle);
        // An empty or missing title keeps the title text defined in the layout.
        if (!TextUtils.isEmpty(title)) {
            mTitleTextView.setText(title);
        }
        String actionText = intent.getStringExtra(KActionText);
        // The action button appears only when the flag is true and a label is given. Otherwise it
        // is GONE, so it takes no space in the layout.
        if (intent.getBooleanExtra(KShowAction, false) && !TextUtils.isEmpty(actionText)) {
            mActionTextView.setText(actionText);
            mActionTextView.setVisibility(View.VISIBLE);
        } else {
            mActionTextView.setVisibility(View.GONE);
        }

        // A missing or non-regular source file only shows a toast and leaves the preview blank.
        // The activity stays open, and save() repeats the same check.
        if (TextUtils.isEmpty(mSourceFile) || !new File(mSourceFile).isFile()) {
            Toast.makeText(this, R.string.own_preview_file_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        showResult();
    }

    private void showResult() {
        // GIFs go through the same ImageView and Glide path as still images.
        if (mType == KTypeImage || mType == KTypeGif) {
            mPreviewImageView.setVisibility(View.VISIBLE);
            // 临时文件路径可能复用，不走缓存
            Glide.with(this).load(new File(mSourceFile))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(mPreviewImageView);
        } else if (mType == KTypeVideo) {
            mPreviewVideoView.setVisibility(View.VISIBLE);
            // Looping is set once the MediaPlayer is prepared, because VideoView creates and
            // prepares its player only after setVideoPath.
            mPreviewVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });
            mPreviewVideoView.setVideoPath(mSourceFile);
            mPreviewVideoView.start();
        } else {
            // Audio and any unknown type show just the file name, e.g. a source of
            // .../temp/123.mp3 displays 123.mp3.
            mFileNameTextView.setVisibility(View.VISIBLE);
            mFileNameTextView.setText(new File(mSourceFile).getName());
        }
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the action click with RESULT_OK so the caller can stay in its editor; no
                // file is written.
                Intent result = new Intent();
                result.putExtra(KPreviewResult, KPreviewResultActionClick);
                setResult(RESULT_OK, result);
                finish();
            }
        });
        mSaveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Ignores repeated taps while a save is already in progress.
        if (mIsSaving) {
            return;
        }
        // Re-checks the source because the temp file may have disappeared since initData, and a
        // blank target leaves nowhere to write.
        if (TextUtils.isEmpty(mSourceFile) || !new File(mSourceFile).isFile() || TextUtils.isEmpty(mSaveFile)) {
            Toast.makeText(this, R.string.own_preview_file_invalid, Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the copy, which runs on the UI thread, so a second tap returns early.
        mIsSaving = true;
        File saveFile = new File(mSaveFile);
        try {
            copyFile(new File(mSourceFile), saveFile);
        } catch (IOException e) {
            e.printStackTrace();
            // Clears the flag on failure so the user can tap save again.
            mIsSaving = false;
            Toast.makeText(this, R.string.own_preview_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // 记入我的作品
        int mediaType;
        // Duration stays 0 for images and GIFs. For video and audio it is read from the saved
        // copy, not from the temp file.
        long duration = 0;
        if (mType == KTypeVideo) {
            mediaType = MyMadesDBManager.TYPE_VIDEO;
            duration = readDuration(mSaveFile);
        } else if (mType == KTypeAudio) {
            mediaType = MyMadesDBManager.TYPE_AUDIO;
            duration = readDuration(mSaveFile);
        } else {
            // GIFs and still images are both recorded as TYPE_IMAGE. addToMediaStore later tells
            // them apart by file extension.
            mediaType = MyMadesDBManager.TYPE_IMAGE;
        }
        // The database record is written before the media scan is requested, and both use the
        // target path, not the temp file.
        MyMadesDBManager.getInstance().addMedia(mSaveFile, mediaType, duration);
        // 加入系统媒体库
        addToMediaStore(saveFile, mediaType);

        Toast.makeText(this, getString(R.string.own_preview_saved, mSaveFile), Toast.LENGTH_SHORT).show();
        Intent result = new Intent();
        result.putExtra(KPreviewResult, KPreviewResultSaveClick);
        // The final path is returned so the caller can refer to the saved file.
        result.putExtra(KPreviewSavePath, mSaveFile);
        setResult(RESULT_OK, result);
        finish();
    }

    private static void copyFile(File source, File target) throws IOException {
        // Missing parent folders are created first. A failed mkdirs becomes an IOException, so
        // save() shows the failure toast instead of continuing.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("mkdirs failed: " + parent);
        }
        // The nested try/finally blocks close the output before the input, and the input is still
        // closed when opening the output throws.
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                // Copies in 8 KB chunks until read returns -1. FileOutputStream truncates an
                // existing target, so an older file at the same path is overwritten.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * 读取音视频时长（毫秒），读取不到为0
     */
    static long readDuration(String path) {
        try {
            // Any exception while reading the media info becomes 0, so an unreadable duration does
            // not stop the save.
            return VideoEditor.getVideoInfo(path).durationMs;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 通知系统媒体库扫描新保存的文件
     */
    private void addToMediaStore(File file, int mediaType) {
        // Lower-casing the name lets extensions such as .PNG or .MP3 match.
        String name = file.getName().toLowerCase();
        String mimeType;
        if (mediaType == MyMadesDBManager.TYPE_VIDEO) {
            // Video is reported as video/mp4 whatever its extension.
            mimeType = "video/mp4";
        } else if (mediaType == MyMadesDBManager.TYPE_AUDIO) {
            // For audio, .mp3 maps to audio/mpeg and any other extension to audio/mp4; e.g.
            // song.M4A gives audio/mp4.
            mimeType = name.endsWith(".mp3") ? "audio/mpeg" : "audio/mp4";
        } else {
            // Images are recognised as .png or .gif by extension; anything else, including the
            // .jpg names from actionStartForPicture, is reported as image/jpeg.
            mimeType = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        }
        // Uses the application context because this activity finishes right after the call. The
        // null callback means nothing waits for the scan to complete.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()},
                new String[]{mimeType}, null);
    }

    @Override
    protected void onDestroy() {
        // stopPlayback releases the video player; the null check covers destruction before
        // initView assigned the view.
        if (mPreviewVideoView != null) {
            mPreviewVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
