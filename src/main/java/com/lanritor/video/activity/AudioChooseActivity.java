/*
 * Lets the user pick one local media file and hands its path back to the calling activity. A
 * background thread fills a three-column candidate grid from MediaUtils with audio and video
 * files, and tapping a candidate adds it to a horizontal chosen strip backed by a second
 * MediaFileAdapter in single-choose mode. The activity is the listener for both adapters,
 * answering size queries, check-state queries and removals so the grid's check marks follow the
 * strip. Loading needs storage read permission, which is requested on first setup, acted on when
 * the grant result arrives and re-checked with a full reload on every onResume, while mIsLoading
 * keeps two loads from overlapping.
 */
package com.lanritor.video.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import com.green.mainlibrary.app.BaseActivity;
import com.tino.tino_statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioChooseActivity extends BaseActivity implements MediaFileAdapter.OnItemClickListener, MediaFileAdapter.OnItemCheckStatusListener, MediaFileAdapter.OnChosenItemRemoveListener, MediaFileAdapter.OnGetContainerViewOrientSizeListener {

    /**
     * Only storage read access is needed; both isPermissionsGranted and onResume loop over this
     * array to find what is still missing.
     */
    private static String[] KPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Intent extra key under which the chosen file's path is returned to the caller.
     */
    public static final String KChooseResult = "choose_result";

    /**
     * Column count of the candidate grid.
     */
    public static final int KColumnCount = 3;

    /**
     * Gap in pixels used by both item decorations; the grid applies it on both the left and right
     * of each cell, so neighbouring columns end up 20 pixels apart.
     */
    public static final int KItemSpace = 10;

    /**
     * Sent back as the result code, not RESULT_OK, by the next button, so the caller's
     * onActivityResult has to compare resultCode against this value.
     */
    public static final int KChooseAudioRequestCode = 46;

    /**
     * Ties the permission request made in isPermissionsGranted to the check in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION = 1001;

    private TextView mStateTextView;

    private FrameLayout mTitleBackFrameLayout;

    private RecyclerView mMediaChosenRecyclerView;

    private TextView mTitleActionTextView;

    private RecyclerView mMediaForChooseRecyclerView;

    /**
     * Adapter of the candidate grid; it stays null until the first load finishes, which is why
     * every listener method tests it first.
     */
    private MediaFileAdapter mMediaFileForChooseAdapter;

    /**
     * Adapter of the chosen strip; it is created lazily on the first candidate click, so until
     * then nothing counts as chosen.
     */
    private MediaFileAdapter mMediaChosenAdapter;

    /**
     * Kept so visible adapter positions can be turned into child views when check marks are
     * refreshed.
     */
    private GridLayoutManager mContentGridLayoutManagerForChoose;

    /**
     * True while a load runs; getLocalMedia returns at once when it is already set, so the calls
     * from initData and onResume cannot start two queries together.
     */
    private AtomicBoolean mIsLoading = new AtomicBoolean(false);


    public static void actionStartForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AudioChooseActivity.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_select;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setFullView(mContext).setTextBlack(false);
        mTitleBackFrameLayout = findViewById(R.id.fl_title_back);
        mTitleActionTextView = findViewById(R.id.tv_title_action);
        mMediaForChooseRecyclerView = findViewById(R.id.rcv_media_for_choose);
        mStateTextView = findViewById(R.id.tv_state);
        mMediaChosenRecyclerView = findViewById(R.id.rcv_media_chosen);
    }

    @Override
    protected void initData() {
        //设置待选视频部分
        mContentGridLayoutManagerForChoose = new GridLayoutManager(this, KColumnCount);
        mMediaForChooseRecyclerView.setLayoutManager(mContentGridLayoutManagerForChoose);
        mMediaForChooseRecyclerView.addItemDecoration(new SpacesItemDecorationVertical(KItemSpace));

        //设置已选视频部分
        LinearLayoutManager linearLayoutManagerOfChosen = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mMediaChosenRecyclerView.setLayoutManager(linearLayoutManagerOfChosen);
        mMediaChosenRecyclerView.addItemDecoration(new SpacesItemDecorationHorizontal(KItemSpace));

        mTitleActionTextView.setText("下一步");

        // Requests any missing permission as a side effect; when something is missing, loading
        // happens later from onRequestPermissionsResult or onResume instead of here.
        if (isPermissionsGranted()) {
            getLocalMedia();
        }
    }

    @Override
    protected void initEvent() {
        mTitleBackFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTitleActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A chosen adapter that does not exist yet or holds no files means nothing was
                // picked, so a toast is shown and the activity stays open.
                if (mMediaChosenAdapter == null || mMediaChosenAdapter.getMediaFiles() == null || mMediaChosenAdapter.getMediaFiles().isEmpty()) {
                    ToastUtils.s(AudioChooseActivity.this, getString(R.string.choose_video_string));
                } else {
                    Intent intent = new Intent();
                    // Only the path of the first chosen file is returned, whatever else the strip
                    // holds.
                    intent.putExtra(KChooseResult, mMediaChosenAdapter.getMediaFiles().get(0).getPath());
                    setResult(KChooseAudioRequestCode, intent);
                    finish();
                }
            }
        });
    }

    /**
     * 检查权限后重新加载媒体
     */
    @Override
    public void onResume() {
        super.onResume();

        // Repeats the permission test without requesting, so coming back from the settings screen
        // with access granted triggers a reload, while a still-denied state only shows a message.
        List<String> notGrantedPermissions = new ArrayList<>();
        for (String permission : KPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permission);
            }
        }

        if (notGrantedPermissions.isEmpty()) {
            mStateTextView.setVisibility(View.INVISIBLE);
            //加载视频
            if (mMediaFileForChooseAdapter != null) {
                // Clearing first matters because a reload into an existing adapter appends with
                // addMediaFiles, which would otherwise list every file twice.
                mMediaFileForChooseAdapter.clearAllMediaFiles();
            }
            getLocalMedia();
        } else {
            mStateTextView.setVisibility(View.VISIBLE);
            mStateTextView.setText("媒体读取权限未授予！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers for other request codes, or an empty result array from an interrupted request,
        // are ignored.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0) {
            List<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                String permission = permissions[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            //查看是否都已给予授权
            if (deniedPermissions.isEmpty()) {
                //加载视频
                getLocalMedia();
            } else {
                //对没有授权的，弹出对话框，点是要跳转到应用系统设置，手动同意授权
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // When any permission was refused, a non-cancelable dialog offers to open this
                // app's system settings page where access can be granted by hand; choosing no
                // simply closes it.
                builder.setMessage("请授予媒体库读取权限，否则功能将无法正常使用！\n是否前往授予应用授予权限？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent2 = new Intent();
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // API 9 and above get the application details settings screen for this
                        // package; the lower branch targets older releases through the settings
                        // app's InstalledAppDetails class with the package name as an extra.
                        if (Build.VERSION.SDK_INT >= 9) {
                            intent2.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent2.setData(Uri.fromParts("package", AudioChooseActivity.this.getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= 8) {
                            intent2.setAction(Intent.ACTION_VIEW);
                            intent2.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            intent2.putExtra("com.android.settings.ApplicationPkgName", AudioChooseActivity.this.getPackageName());
                        }
                        AudioChooseActivity.this.startActivity(intent2);
                    }
                });
                builder.setNegativeButton("否", null);
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    /**
     * Reports the size the adapter of the given type measures against: the grid's width for
     * candidates and the strip's height for chosen items, or 0 when the view is missing or the
     * type is neither.
     */
    @Override
    public int onGetContainerViewOrientSize(int which) {
        if (which == MediaFileAdapter.TYPE_MEDIA_SHOW) {
            //待选视频
            if (mMediaForChooseRecyclerView == null) {
                return 0;
            }
            return mMediaForChooseRecyclerView.getWidth();
        } else if (which == MediaFileAdapter.TYPE_MEDIA_CHOSEN) {
            //已选视频
            if (mMediaChosenRecyclerView == null) {
                return 0;
            }
            return mMediaChosenRecyclerView.getHeight();
        }
        return 0;
    }

    /**
     * 查看已选列表是否已经包含该媒体文件
     *
     * @param mediaFile 媒体对象
     * @return 状态
     */
    @Override
    public boolean onMediaItemShouldChecked(MediaFile mediaFile, int flag) {
        // Matching uses List.contains and so relies on MediaFile.equals; with no chosen adapter or
        // list yet, nothing counts as checked.
        if (mMediaChosenAdapter == null) {
            return false;
        }
        ArrayList<MediaFile> chosenMediaFiles = mMediaChosenAdapter.getMediaFiles();
        if (chosenMediaFiles == null) {
            return false;
        }
        return chosenMediaFiles.contains(mediaFile);
    }

    /**
     * 将视频点击事件添加进已选视频
     *
     * @param mediaFile 媒体文件
     */
    @Override
    public void onMediaItemClicked(MediaFile mediaFile, int flag) {
        if (mMediaChosenAdapter == null) {
            // The chosen adapter is built on first use and wired with this activity as size,
            // check-state and removal listener before any file is added to it.
            mMediaChosenAdapter = new MediaFileAdapter(this, MediaFileAdapter.TYPE_MEDIA_CHOSEN, true);
            mMediaChosenAdapter.setIsSingleChoose(true);
            mMediaChosenRecyclerView.setAdapter(mMediaChosenAdapter);
            mMediaChosenAdapter.setOnGetContainerViewOrientSizeListener(this);
            mMediaChosenAdapter.setOnItemCheckStatusListener(this);
            mMediaChosenAdapter.setOnChosenItemRemoveListener(this);
        }
        mMediaChosenAdapter.addMediaFile(mediaFile);
        // Scrolls the strip to its last position so its end is in view after the addition.
        mMediaChosenRecyclerView.smoothScrollToPosition(mMediaChosenAdapter.getMediaFiles().size() - 1);
        //将待选区域的状态相应变更
        if (mContentGridLayoutManagerForChoose != null && mMediaFileForChooseAdapter != null) {
            ArrayList<MediaFile> mediaFiles = mMediaFileForChooseAdapter.getMediaFiles();
            if (mediaFiles == null) {
                return;
            }
            // Only the candidate cells currently on screen are refreshed here.
            int first = mContentGridLayoutManagerForChoose.findFirstVisibleItemPosition();
            int last = mContentGridLayoutManagerForChoose.findLastVisibleItemPosition();
            for (int i = first; i <= last; i++) {
                // Child views are numbered from the first visible one, so adapter position i is
                // child i - first; for example with first 6 and last 11 the loop visits children 0
                // through 5.
                View childAt = mMediaForChooseRecyclerView.getChildAt(i - first);
                if (childAt != null && mMediaForChooseRecyclerView.getChildViewHolder(childAt) != null) {
                    if (mMediaChosenAdapter == null) {
                        return;
                    }
                    ArrayList<MediaFile> chosenMediaFiles = mMediaChosenAdapter.getMediaFiles();
                    if (chosenMediaFiles == null) {
                        return;
                    }
                    // Each visible cell's state is recomputed against the whole chosen list, so
                    // cells whose files are no longer chosen are unchecked as well as the clicked
                    // one being checked.
                    boolean isChecked = chosenMediaFiles.contains(mediaFiles.get(i));
                    RecyclerView.ViewHolder viewHolder = mMediaForChooseRecyclerView.getChildViewHolder(childAt);
                    mMediaFileForChooseAdapter.onChooseItemCheckStatusChange(viewHolder, isChecked);
                }
            }
        }
    }

    /**
     * 将视频点击事件中已选视频中移除当前媒体文件
     *
     * @param mediaFile 媒体文件
     */
    @Override
    public void onMediaItemRemoved(MediaFile mediaFile) {
        // Refreshes only the one candidate cell that shows the removed file, and only when it is
        // on screen.
        if (mContentGridLayoutManagerForChoose != null && mMediaFileForChooseAdapter != null) {
            ArrayList<MediaFile> mediaFiles = mMediaFileForChooseAdapter.getMediaFiles();
            if (mediaFiles == null) {
                return;
            }
            // A file missing from the candidate list gives index -1 and leaves the grid untouched.
            int index = mediaFiles.indexOf(mediaFile);
            if (index < 0) {
                return;
            }
            int first = mContentGridLayoutManagerForChoose.findFirstVisibleItemPosition();
            // Converts the adapter position to a child index; a file at position 14 with first
            // visible position 12 is child 2, while a file above the screen gives a negative index
            // and is skipped.
            int realIndex = index - first;
            if (realIndex < 0) {
                return;
            }
            // A file below the visible range gives an index past the last child, for which
            // getChildAt returns null.
            View childAt = mMediaForChooseRecyclerView.getChildAt(realIndex);
            if (childAt == null) {
                return;
            }
            if (mMediaForChooseRecyclerView.getChildViewHolder(childAt) == null) {
                return;
            }
            if (mMediaChosenAdapter == null) {
                return;
            }
            ArrayList<MediaFile> chosenMediaFiles = mMediaChosenAdapter.getMediaFiles();
            if (chosenMediaFiles == null) {
                return;
            }
            // The chosen list is re-read rather than assuming unchecked, so the cell stays checked
            // if the same file is still chosen.
            boolean isChecked = chosenMediaFiles.contains(mediaFile);
            RecyclerView.ViewHolder viewHolder = mMediaForChooseRecyclerView.getChildViewHolder(childAt);
            mMediaFileForChooseAdapter.onChooseItemCheckStatusChange(viewHolder, isChecked);
        }
    }

    /**
     * 检查权限
     */
    private boolean isPermissionsGranted() {
        // Collects every missing permission and requests them in one call; the return value only
        // says whether all were already granted, and the user's answer arrives later in
        // onRequestPermissionsResult.
        List<String> notGrantedPermissions = new ArrayList<>();
        for (String permission : KPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permission);
            }
        }

        if (notGrantedPermissions.isEmpty()) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]), REQUEST_CODE_PERMISSION);
            return false;
        }
    }

    /**
     * 加载本地视频
     */
    private void getLocalMedia() {
        // getAndSet returns the previous value, so only the call that flips the flag from false to
        // true goes on to load.
        if (mIsLoading.getAndSet(true)) {
            return;
        }
        mStateTextView.setVisibility(View.VISIBLE);
        mStateTextView.setText("数据加载中...");
        final MediaUtils.EMediaType mediaType = MediaUtils.EMediaType.EAudioAndVideo;
        // The media query runs on a plain background thread, and every view and adapter change is
        // posted back with runOnUiThread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                final List<MediaFile> mediaFiles = MediaUtils.getLocalMedia(AudioChooseActivity.this, mediaType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result shows an empty-library message, but the adapter
                        // is still created or updated below.
                        if (mediaFiles == null || mediaFiles.size() <= 0) {
                            mStateTextView.setVisibility(View.VISIBLE);
                            mStateTextView.setText("媒体库暂无数据！");
                        } else {
                            mStateTextView.setVisibility(View.INVISIBLE);
                        }
                        // The first load builds the grid adapter around the result; later loads
                        // append to the existing adapter, which onResume clears beforehand.
                        if (mMediaFileForChooseAdapter == null) {
                            mMediaFileForChooseAdapter = new MediaFileAdapter(AudioChooseActivity.this, MediaFileAdapter.TYPE_MEDIA_SHOW, mediaFiles, true);
                            mMediaFileForChooseAdapter.setIsSingleChoose(true);
                            mMediaFileForChooseAdapter.setOnGetContainerViewOrientSizeListener(AudioChooseActivity.this);
                            mMediaFileForChooseAdapter.setOnItemCheckStatusListener(AudioChooseActivity.this);
                            mMediaFileForChooseAdapter.setOnItemClickListener(AudioChooseActivity.this);
                            mMediaForChooseRecyclerView.setAdapter(mMediaFileForChooseAdapter);
                        } else {
                            mMediaFileForChooseAdapter.addMediaFiles(mediaFiles);
                        }
                        // The flag is cleared on the UI thread only after the adapter holds the
                        // new data, so another load cannot start in the middle of the update.
                        mIsLoading.getAndSet(false);
                    }
                });
            }
        };
        thread.start();
    }


    /**
     * 创建RecyclerView纵向间隔
     */
    public class SpacesItemDecorationVertical extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecorationVertical(int space) {
            this.space = space;
        }

        /**
         * Gives every grid cell the gap on its left and right and every row after the first a gap
         * above it, with no bottom gap.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            // The row is position / KColumnCount, so with 3 columns positions 0 to 2 form the top
            // row with no top gap, and position 3 starts row 1 and gets space above it.
            boolean firstRow = itemPosition / KColumnCount == 0;
            if (firstRow) {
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
     * 创建RecyclerView横向间隔
     */
    public class SpacesItemDecorationHorizontal extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecorationHorizontal(int space) {
            this.space = space;
        }

        /**
         * Only left offsets separate the strip's items; no right offset is set, and top and bottom
         * are zero.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            // In this single-row strip, only position 0 gets no left gap, while all others get
            // space.
            boolean firstColumn = itemPosition == 0;
            if (firstColumn) {
                outRect.left = 0;
            } else {
                outRect.left = space;
            }
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }
}
