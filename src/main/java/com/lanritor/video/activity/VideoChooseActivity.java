/*
 * Lets the user pick local videos from a three-column grid and hands them to one of fourteen
 * editing screens, chosen by an int passed under TYPE. Once storage read access is held, a
 * background thread loads the video list through MediaUtils into a grid adapter. Tapping a grid
 * item adds it to a second adapter that backs a horizontal strip of chosen files. The activity
 * serves as a listener for both adapters: it reports container sizes, answers each item's check
 * state from the chosen list, and re-marks visible grid cells when the choice changes. The next
 * button checks how many files are chosen, may show an advert first, and then opens the target
 * screen with the chosen paths.
 */
package com.lanritor.video.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanritor.video.R;
import com.lanritor.video.adapter.MediaFileAdapter;
import com.lanritor.video.model.MediaFile;
import com.lanritor.video.utils.MediaUtils;
import com.lanritor.video.utils.ToastUtils;
import com.lanritor.video.utils.VideoUtils;
import com.green.mainlibrary.app.BaseActivity;
import com.thl.thl_advertlibrary.helper.CommonAdvertLoadHelper;
import com.thl.thl_advertlibrary.helper.NewInterstitialAdvertHelper;
import com.tino.tino_statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 视频选择
 */
public class VideoChooseActivity extends BaseActivity implements MediaFileAdapter.OnItemClickListener,
        MediaFileAdapter.OnItemCheckStatusListener,
        MediaFileAdapter.OnChosenItemRemoveListener,
        MediaFileAdapter.OnGetContainerViewOrientSizeListener {

    /**
     * These fourteen K values are the ones read from the TYPE extra. initData and the next button
     * split them into twelve single-choice types and two multi-choice ones (4 and 5), and
     * jumpActivity maps each one to its screen. A missing extra reads as 0, which matches none of
     * them.
     */
    public static final int KChooseForVideoExtractAudio = 1;//音频提取功能对应于 Type
    public static final int KChooseForVideoChangeSpeed = 2;//视频变速功能对应于 Type
    public static final int KChooseForVideoCameraPuzzle = 3;//合拍功能对应于 Type
    public static final int KChooseForVideoPuzzle = 4;//视频拼图功能对应于 Type
    public static final int KChooseForVideoConcat = 5;//视频拼接功能对应于 Type
    public static final int KChooseForVideoReverse = 6;//视频倒放功能对应于 Type
    public static final int KChooseForVideoClip = 7;//视频剪辑功能对应于 Type
    public static final int KChooseForVideoFilter = 8;//视频滤镜功能对应于 Type
    public static final int KChooseForVideoReplaceAudio = 9;//视频换音功能对应于 Type
    public static final int KChooseForVideoWaterMarkErase = 10;//视频去水印功能对应于 Type
    public static final int KChooseForVideoWaterMarkAdd = 11;//视频添加水印功能对应于 Type
    public static final int KChooseForVideoToGIF = 12;//视频转GIF功能对应于 Type
    public static final int KChooseForVideoVoiceChange = 13;//视频变声功能对应于 Type
    public static final int KChooseForVideoBackground = 14;//视频添加背景功能对应于 Type
    /**
     * Intent extra key under which a caller passes one of the K type values above.
     */
    public static final String TYPE = "operation_type";
    /**
     * Links the request made in isPermissionsGranted to onRequestPermissionsResult, which ignores
     * results carrying any other code.
     */
    private static final int REQUEST_CODE_PERMISSION = 1001;
    /**
     * Only storage read access is listed, and onResume and isPermissionsGranted both check against
     * this array.
     */
    private static String[] KPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private FrameLayout mTitleBackFrameLayout;
    private TextView mTitleTextView;
    private TextView mTitleActionTextView;
    private RecyclerView mMediaForChooseRecyclerView;
    private TextView mStateTextView;
    private RecyclerView mMediaChosenRecyclerView;
    /**
     * Kept as a field because the click and removal handlers read the first and last visible grid
     * positions from it to map adapter positions onto attached child views.
     */
    private GridLayoutManager mContentGridLayoutManagerForChoose;
    /**
     * Adapter for the grid of all local videos. It is created when the first load finishes and
     * kept after that; later loads append to it rather than replace it.
     */
    private MediaFileAdapter mMediaFileForChooseAdapter;
    /**
     * Adapter for the strip of chosen files. It stays null until the first grid click, so every
     * reader checks it for null. Its list is what the next button validates and what jumpActivity
     * sends on.
     */
    private MediaFileAdapter mMediaChosenAdapter;
    private int mType;
    /**
     * True for the twelve single-choice types, and false for puzzle, concat and any unknown type.
     * Each adapter receives this value when it is created.
     */
    private boolean mIsSingleChoose;

    /**
     * Set while a background load runs, so overlapping calls from initData, onResume and the
     * permission result start at most one loading thread at a time.
     */
    private AtomicBoolean mIsLoading = new AtomicBoolean(false);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_media_select;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(mContext).setTextBlack(false);

        this.mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        this.mTitleTextView = findViewById(R.id.tv_title);
        this.mTitleActionTextView = findViewById(R.id.tv_title_action);

        this.mMediaForChooseRecyclerView = findViewById(R.id.rcv_media_for_choose);
        this.mStateTextView = findViewById(R.id.tv_state);

        this.mMediaChosenRecyclerView = findViewById(R.id.rcv_media_chosen);
    }

    @Override
    protected void initData() {
        // A missing extra gives 0, which falls through both branches below. The title and action
        // texts then keep whatever the layout set, and mIsSingleChoose stays false.
        this.mType = getIntent().getIntExtra(TYPE, 0);

        // The grid gets KColumnCount (3) columns and SpacesItemDecorationVertical, and the chosen
        // strip runs horizontally with SpacesItemDecorationHorizontal. Both use KItemSpace as
        // their gap.
        this.mContentGridLayoutManagerForChoose = new GridLayoutManager(this, KColumnCount);
        this.mMediaForChooseRecyclerView.setLayoutManager(this.mContentGridLayoutManagerForChoose);
        this.mMediaForChooseRecyclerView.addItemDecoration(new SpacesItemDecorationVertical(KItemSpace));

        LinearLayoutManager contentLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.mMediaChosenRecyclerView.setLayoutManager(contentLinearLayoutManager);
        this.mMediaChosenRecyclerView.addItemDecoration(new SpacesItemDecorationHorizontal(KItemSpace));

        // These twelve types each work on one video, so they turn single choice on and set a
        // per-type title. The branch below covers the two types that combine several videos.
        if (this.mType == KChooseForVideoExtractAudio ||
                this.mType == KChooseForVideoChangeSpeed ||
                this.mType == KChooseForVideoCameraPuzzle ||
                this.mType == KChooseForVideoReverse ||
                this.mType == KChooseForVideoClip ||
                this.mType == KChooseForVideoFilter ||
                this.mType == KChooseForVideoReplaceAudio ||
                this.mType == KChooseForVideoWaterMarkErase ||
                this.mType == KChooseForVideoWaterMarkAdd ||
                this.mType == KChooseForVideoToGIF ||
                this.mType == KChooseForVideoVoiceChange ||
                this.mType == KChooseForVideoBackground) {
            String title = "";
            if (this.mType == KChooseForVideoExtractAudio) {
                title = "音频提取";
            } else if (this.mType == KChooseForVideoChangeSpeed) {
                title = "视频变速";
            } else if (this.mType == KChooseForVideoCameraPuzzle) {
                title = "合拍模式";
            } else if (this.mType == KChooseForVideoReverse) {
                title = "视频倒放";
            } else if (this.mType == KChooseForVideoClip) {
                title = "视频剪裁";
            } else if (this.mType == KChooseForVideoFilter) {
                title = "视频滤镜";
            } else if (this.mType == KChooseForVideoReplaceAudio) {
                title = "视频配乐";
            } else if (this.mType == KChooseForVideoWaterMarkErase) {
                title = "视频去水印";
            } else if (this.mType == KChooseForVideoWaterMarkAdd) {
                title = "视频加水印";
            } else if (this.mType == KChooseForVideoToGIF) {
                title = "视频转GIF";
            } else if (this.mType == KChooseForVideoVoiceChange) {
                title = "视频变声";
            } else if (this.mType == KChooseForVideoBackground) {
                title = "视频背景";
            }
            this.mIsSingleChoose = true;
            this.mTitleTextView.setText(title);
            this.mTitleActionTextView.setText("下一步");
        } else if (this.mType == KChooseForVideoPuzzle ||
                this.mType == KChooseForVideoConcat) {
            String title = "";
            if (this.mType == KChooseForVideoPuzzle) {
                title = "视频拼图";
            } else if (this.mType == KChooseForVideoConcat) {
                title = "视频拼接";
            }
            this.mIsSingleChoose = false;
            this.mTitleTextView.setText(title);
            this.mTitleActionTextView.setText("下一步");
        }

        // When access is missing, isPermissionsGranted asks for it and returns false. The load
        // then waits for onRequestPermissionsResult instead of starting here.
        if (this.isPermissionsGranted()) {
            this.getLocalMedia();
        }
    }

    @Override
    protected void initEvent() {
        this.mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.mTitleActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run before any advert. Single-choice types need at least one chosen
                // file, and puzzle and concat need two to four; for example, three files pass for
                // concat and five are refused with a toast. For any other type no check runs, and
                // jumpActivity starts nothing.
                if (mType == KChooseForVideoExtractAudio ||
                        mType == KChooseForVideoChangeSpeed ||
                        mType == KChooseForVideoCameraPuzzle ||
                        mType == KChooseForVideoReverse ||
                        mType == KChooseForVideoClip ||
                        mType == KChooseForVideoFilter ||
                        mType == KChooseForVideoReplaceAudio ||
                        mType == KChooseForVideoWaterMarkErase ||
                        mType == KChooseForVideoWaterMarkAdd ||
                        mType == KChooseForVideoToGIF ||
                        mType == KChooseForVideoVoiceChange ||
                        mType == KChooseForVideoBackground) {
                    if (mMediaChosenAdapter == null || mMediaChosenAdapter.getMediaFiles() == null || mMediaChosenAdapter.getMediaFiles().isEmpty()) {
                        ToastUtils.s(VideoChooseActivity.this, getString(R.string.choose_video_string));
                        return;
                    }
                } else if (mType == KChooseForVideoPuzzle ||
                        mType == KChooseForVideoConcat) {
                    if (mMediaChosenAdapter == null || mMediaChosenAdapter.getMediaFiles() == null) {
                        Toast.makeText(VideoChooseActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (mMediaChosenAdapter.getMediaFiles().size() < 2) {
                        ToastUtils.s(VideoChooseActivity.this, "请选择至少 2 个媒体文件");
                        return;
                    } else if (mMediaChosenAdapter.getMediaFiles().size() > 4) {
                        ToastUtils.s(VideoChooseActivity.this, "请选择最多 4 个媒体文件");
                        return;
                    }
                }

                // If VideoUtils.isNow(mContext) returns false, an advert is shown first and
                // jumpActivity runs from its callback. Otherwise the next screen opens at once.
                if (!VideoUtils.isNow(mContext)) {
                    showActiveDialog();
                } else {
                    jumpActivity();
                }
            }
        });
    }

    /**
     * Relies on the next button's checks: the chosen list is non-empty for single types and holds
     * two to four files for puzzle and concat. Single types pass only the path of element 0. The
     * two multi types copy every path, in chosen order, into an ArrayList<CharSequence>.
     */
    private void jumpActivity() {
        if (mType == KChooseForVideoExtractAudio) {
            VideoToAudioPickerActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
        } else if (mType == KChooseForVideoChangeSpeed) {
            VideoSpeedActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
        } else if (mType == KChooseForVideoCameraPuzzle) {
            VideoCameraPuzzleActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
        } else if (mType == KChooseForVideoPuzzle) {
            ArrayList<CharSequence> paths = new ArrayList<>();
            for (MediaFile mediaFile : mMediaChosenAdapter.getMediaFiles()) {
                paths.add(mediaFile.getPath());
            }
            VideosPuzzleActivity.actionStart(VideoChooseActivity.this, paths);
        } else if (mType == KChooseForVideoConcat) {
            ArrayList<CharSequence> paths = new ArrayList<>();
            for (MediaFile mediaFile : mMediaChosenAdapter.getMediaFiles()) {
                paths.add(mediaFile.getPath());
            }
            VideoConcatActivity.actionStart(VideoChooseActivity.this, paths);
        } else if (mType == KChooseForVideoReverse) {
            VideoReverseActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
        } else if (mType == KChooseForVideoClip) {
            VideoClipActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
        } else if (mType == KChooseForVideoFilter) {
            VideoFilterActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
        } else if (mType == KChooseForVideoReplaceAudio) {
            VideoBuiltInAudioChangeActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
        } else if (mType == KChooseForVideoWaterMarkErase) {
            VideoWaterMarkEraseActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
        } else if (mType == KChooseForVideoWaterMarkAdd) {
            VideoWaterMarkAddActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
        } else if (mType == KChooseForVideoToGIF) {
            VideoToGifActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
        } else if (mType == KChooseForVideoVoiceChange) {
            VideoVoiceChangeActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
        } else if (mType == KChooseForVideoBackground) {
            VideoBackgroundActivity.actionStart(VideoChooseActivity.this, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
        }
    }

    private void showActiveDialog() {
        // Both callbacks post jumpActivity to the UI thread, so the chosen screen opens whether
        // the advert is dismissed or fails. The string argument is passed to the helper unchanged.
        CommonAdvertLoadHelper.shoNewExpressAdv(this, new NewInterstitialAdvertHelper.OnAdvertCallback() {
            @Override
            public void onDismiss() {
                runOnUiThread(() -> {
                    jumpActivity();
                });
            }

            @Override
            public void onError(int i, String s) {
                runOnUiThread(() -> {
                    jumpActivity();
                });
            }
        }, "newinsert");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked again on every resume, so access granted on the settings page opened from the
        // dialog below takes effect when the user returns.
        List<String> notGrantPermissions = new ArrayList<>();
        for (String permission : KPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                notGrantPermissions.add(permission);
            }
        }
        if (notGrantPermissions.isEmpty()) {
            this.mStateTextView.setVisibility(View.INVISIBLE);
            // The grid is emptied before reloading because getLocalMedia appends to an existing
            // adapter; without this, each resume would add every video again. If a load is already
            // running, getLocalMedia returns at once, and only that load's results reach the
            // emptied grid.
            if (this.mMediaFileForChooseAdapter != null) {
                this.mMediaFileForChooseAdapter.clearAllMediaFiles();
            }
            this.getLocalMedia();
        } else {
            this.mStateTextView.setVisibility(View.VISIBLE);
            this.mStateTextView.setText("媒体读取权限未授予！");
        }
    }

    // ************* ↓ requestPermission start ↓ *************//

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only on REQUEST_CODE_PERMISSION with a non-empty result array. The permissions and
     * grantResults arrays run in parallel, so index i of one describes index i of the other.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0) {
            List<String> notGrantedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                String permission = permissions[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    notGrantedPermissions.add(permission);
                }
            }
            if (notGrantedPermissions.isEmpty()) {
                // Every permission was granted, so this starts the load that initData skipped.
                this.getLocalMedia();
            } else {
                // Any denial shows a dialog that cannot be cancelled, so the user must answer it.
                // The positive button opens this app's settings details page in a new task, using
                // a package URI. The negative button only closes the dialog and leaves the grid
                // unloaded until a later resume finds access granted.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("请授予媒体库读取权限，否则功能将无法正常使用！\n是否前往授予应用授予权限？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= 9) {
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= 8) {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                        }
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("否", null);
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    // ************* ↑ requestPermission end   ↑ *************//

    @Override
    public int onGetContainerViewOrientSize(int type) {
        // TYPE_MEDIA_SHOW returns the grid's width and TYPE_MEDIA_CHOSEN the chosen strip's
        // height. Any other value, or a view not yet created, gives 0, and so does a view before
        // layout. Callers must accept 0.
        if (type == MediaFileAdapter.TYPE_MEDIA_SHOW) {
            return this.mMediaForChooseRecyclerView == null ? 0 : this.mMediaForChooseRecyclerView.getWidth();
        } else if (type == MediaFileAdapter.TYPE_MEDIA_CHOSEN) {
            return this.mMediaChosenRecyclerView == null ? 0 : this.mMediaChosenRecyclerView.getHeight();
        } else {
            return 0;
        }
    }

    @Override
    public boolean onMediaItemShouldChecked(MediaFile mediaFile, int position) {
        if (this.mMediaChosenAdapter == null) {
            return false;
        } else {
            ArrayList<MediaFile> mediaFiles = this.mMediaChosenAdapter.getMediaFiles();
            if (mediaFiles == null) {
                return false;
            } else {
                return mediaFiles.contains(mediaFile);
            }
        }
    }

    @Override
    public void onMediaItemClicked(MediaFile mediaFile, int position) {
        if (this.mMediaChosenAdapter == null) {
            this.mMediaChosenAdapter = new MediaFileAdapter(this, MediaFileAdapter.TYPE_MEDIA_CHOSEN, false);
            this.mMediaChosenAdapter.setIsSingleChoose(this.mIsSingleChoose);
            this.mMediaChosenRecyclerView.setAdapter(this.mMediaChosenAdapter);
            this.mMediaChosenAdapter.setOnGetContainerViewOrientSizeListener(this);
            this.mMediaChosenAdapter.setOnItemCheckStatusListener(this);
            this.mMediaChosenAdapter.setOnChosenItemRemoveListener(this);
        }
        this.mMediaChosenAdapter.addMediaFile(mediaFile);
        // Scrolls to the last index so the newest addition is in view; for example, three chosen
        // files scroll to position 2.
        this.mMediaChosenRecyclerView.smoothScrollToPosition(this.mMediaChosenAdapter.getMediaFiles().size() - 1);

        // check status change
        if (this.mIsSingleChoose && this.mContentGridLayoutManagerForChoose != null && this.mMediaFileForChooseAdapter != null) {
            ArrayList<MediaFile> mediaFileList = this.mMediaFileForChooseAdapter.getMediaFiles();
            if (mediaFileList == null) {
                return;
            }
            int firstVisibleItemIndex = this.mContentGridLayoutManagerForChoose.findFirstVisibleItemPosition();
            int lastVisibleItemIndex = this.mContentGridLayoutManagerForChoose.findLastVisibleItemPosition();
            for (int i = firstVisibleItemIndex; i <= lastVisibleItemIndex; i++) {
                // Child views are counted from the first visible item, so adapter position i maps
                // to child i - first. For example, first visible 6 and i = 8 give child 2. A
                // missing child or holder is skipped.
                View childView = this.mMediaForChooseRecyclerView.getChildAt(i - firstVisibleItemIndex);
                if (childView != null && this.mMediaForChooseRecyclerView.getChildViewHolder(childView) != null) {
                    if (this.mMediaChosenAdapter == null) {
                        return;
                    }
                    ArrayList<MediaFile> mediaFiles = this.mMediaChosenAdapter.getMediaFiles();
                    if (mediaFiles == null) {
                        return;
                    }
                    boolean isShouldChecked = mediaFiles.contains(mediaFileList.get(i));
                    RecyclerView.ViewHolder viewHolder = this.mMediaForChooseRecyclerView.getChildViewHolder(childView);
                    this.mMediaFileForChooseAdapter.onChooseItemCheckStatusChange(viewHolder, isShouldChecked);
                }
            }
        }
    }

    @Override
    public void onMediaItemRemoved(MediaFile mediaFile) {
        // change choose check status change
        if (this.mContentGridLayoutManagerForChoose != null && this.mMediaFileForChooseAdapter != null) {
            ArrayList<MediaFile> mediaFileList = this.mMediaFileForChooseAdapter.getMediaFiles();
            if (mediaFileList == null) {
                return;
            }
            int chosenIndex = mediaFileList.indexOf(mediaFile);
            if (chosenIndex < 0) {
                return;
            }
            // For example, grid index 7 with first visible position 3 gives child 4. An index past
            // the attached children makes getChildAt return null, and the method returns.
            int childIndex = chosenIndex - this.mContentGridLayoutManagerForChoose.findFirstVisibleItemPosition();
            if (childIndex < 0) {
                return;
            }

            View childView = this.mMediaForChooseRecyclerView.getChildAt(childIndex);
            if (childView == null) {
                return;
            }
            if (this.mMediaForChooseRecyclerView.getChildViewHolder(childView) == null) {
                return;
            }
            if (this.mMediaChosenAdapter == null) {
                return;
            }
            ArrayList<MediaFile> mediaFiles = this.mMediaChosenAdapter.getMediaFiles();
            if (mediaFiles == null) {
                return;
            }
            // The mark follows the chosen list rather than being cleared outright, so a file that
            // still appears there keeps its check.
            boolean isShouldChecked = mediaFiles.contains(mediaFile);
            RecyclerView.ViewHolder viewHolder = this.mMediaForChooseRecyclerView.getChildViewHolder(childView);
            this.mMediaFileForChooseAdapter.onChooseItemCheckStatusChange(viewHolder, isShouldChecked);
        }
    }

    /**
     * Returns true only when every permission in KPermissions is held. Otherwise it requests just
     * the missing ones and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean isPermissionsGranted() {
        List<String> notGrantedPermissions = new ArrayList<>();
        for (String permission : KPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permission);
            }
        }
        if (notGrantedPermissions.isEmpty()) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]), REQUEST_CODE_PERMISSION); //申请权限
            return false;
        }
    }

    /**
     * Runs MediaUtils.getLocalMedia for videos on a new thread and then updates the views on the
     * UI thread. The first result creates and wires the grid adapter; later results are appended
     * with addMediaFiles.
     */
    private void getLocalMedia() {
        // getAndSet returns the previous value, so a call made while a load runs sees true and
        // returns without starting another thread or touching the state text.
        if (this.mIsLoading.getAndSet(true)) { // check duplicate media request
            return;
        }
        this.mStateTextView.setVisibility(View.VISIBLE);
        this.mStateTextView.setText("数据加载中...");
        MediaUtils.EMediaType mediaType = MediaUtils.EMediaType.EVideo;
        new Thread() {
            @Override
            public void run() {
                final List<MediaFile> mediaFiles = MediaUtils.getLocalMedia(VideoChooseActivity.this, mediaType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result shows the empty-library message, but the adapter
                        // is still created with, or appended from, that result.
                        if (mediaFiles != null && mediaFiles.size() > 0) {
                            mStateTextView.setVisibility(View.INVISIBLE);
                        } else {
                            mStateTextView.setVisibility(View.VISIBLE);
                            mStateTextView.setText("媒体库暂无数据！");
                        }
                        if (mMediaFileForChooseAdapter == null) {
                            mMediaFileForChooseAdapter = new MediaFileAdapter(VideoChooseActivity.this, MediaFileAdapter.TYPE_MEDIA_SHOW, mediaFiles, false);
                            mMediaFileForChooseAdapter.setIsSingleChoose(mIsSingleChoose);
                            mMediaFileForChooseAdapter.setOnGetContainerViewOrientSizeListener(VideoChooseActivity.this);
                            mMediaFileForChooseAdapter.setOnItemCheckStatusListener(VideoChooseActivity.this);
                            mMediaFileForChooseAdapter.setOnItemClickListener(VideoChooseActivity.this);
                            mMediaForChooseRecyclerView.setAdapter(mMediaFileForChooseAdapter);
                        } else {
                            mMediaFileForChooseAdapter.addMediaFiles(mediaFiles);
                        }
                        // Cleared only after the adapter holds the new data, so the next load
                        // cannot begin until this one has been applied.
                        mIsLoading.getAndSet(false);
                    }
                });
            }
        }.start();
    }

    /**
     * KColumnCount is the grid's column count, and SpacesItemDecorationVertical also divides by it
     * to find the first row. KItemSpace is the gap both decorations apply, in pixels, since it
     * goes straight into the offset Rect.
     */
    public static final int KColumnCount = 3;
    public static final int KItemSpace = 10;

    /**
     * Gives each grid item a gap of space on its left and right, and a top gap on every row except
     * the first. The bottom gap is always 0.
     */
    public class SpacesItemDecorationVertical extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecorationVertical(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Integer division by the column count gives the row. For example, positions 0 to 2
            // give row 0 and no top gap, while position 3 gives row 1 and a top gap of 10.
            if (parent.getChildAdapterPosition(view) / VideoChooseActivity.KColumnCount == 0) {
                outRect.top = 0;
            } else {
                outRect.top = space;
            }
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = 0;
        }
    }

    /**
     * Separates the chosen strip's items horizontally with a gap of space before each item except
     * the first.
     */
    public class SpacesItemDecorationHorizontal extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecorationHorizontal(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Only position 0 gets no left gap, and all others get space. Top and bottom are
            // always 0.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = 0;
            } else {
                outRect.left = space;
            }
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
