/*
 * Shows the user's saved works in a two-column grid and lets each one be opened, deleted or
 * shared. Three flags, which must be set before loading, pick videos, images or audio. initData
 * copies the filtered list from MyMadesDBManager into mMediaDataList, which the inner adapter
 * reads by position, and onResume calls initData again so the grid reloads each time the fragment
 * resumes. Deleting removes the database row, the file and its MediaStore entry, then removes the
 * item from the shared list and notifies the adapter. Sharing opens ShareDialog, whose four
 * callbacks each pass the item to a method that sends it to one target app.
 */
package com.lanritor.video.activity.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apache.rio.kluas_third.qq.TencentHelper;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.lanritor.video.R;
import com.lanritor.video.dialog.ShareDialog;
import com.lanritor.video.lib.MyMadesDBManager;
import com.lanritor.video.lib.RoundedCornersTransformation;
import com.lanritor.video.utils.ShareHelper;
import com.green.mainlibrary.app.BaseFragment;
import com.smit.mediaeditbase.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyMadesFragment extends BaseFragment {

    /**
     * Used by the grid layout manager, by the item width sum in onBindViewHolder and by the
     * top-row test in SpacesItemDecorationVertical, so changing it changes all three together.
     */
    private static final int KColumnCount = 2;// 列数
    /**
     * Raw pixels, not dp: it is applied as each item's left, right and top offset, and it is
     * subtracted twice per column when item width is worked out.
     */
    private static final int KItemSpace = 10;// item间距

    /**
     * These flags are passed unchanged to getMediaDataList; MyMadesFragment1 sets exactly one of
     * them on each instance before adding it as a page.
     */
    private boolean mIsAudio;
    private boolean mIsVideo;
    private boolean mIsImage;

    private LinearLayout mEmptyNoteLinearLayout;
    private RecyclerView mContentRecyclerView;
    private GridLayoutManager mContentGridLayoutManager;
    private MediaFileAdapter mContentAdapter;

    /**
     * The list is cleared and refilled in place and never replaced, so the adapter, which reads
     * this field, always sees the current items.
     */
    private List<MyMadesDBManager.MediaData> mMediaDataList = new ArrayList<>();
    /**
     * -1 means no item is tracked; onActivityResult removes the item at this index only when it is
     * 0 or more, then resets it to -1.
     */
    private int mCurrentPlayItemIndex = -1;

    public void setIsAudio(boolean isAudio) {
        mIsAudio = isAudio;
    }

    public void setIsVideo(boolean isVideo) {
        mIsVideo = isVideo;
    }

    public void setIsImage(boolean isImage) {
        mIsImage = isImage;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_mades;
    }

    @Override
    protected void initView(View view) {
        mEmptyNoteLinearLayout = view.findViewById(R.id.ll_empty_note);
        mContentRecyclerView = view.findViewById(R.id.rcv_my_mades);
        mContentGridLayoutManager = new GridLayoutManager(getContext(), KColumnCount);
        mContentRecyclerView.setLayoutManager(mContentGridLayoutManager);
        mContentRecyclerView.addItemDecoration(new SpacesItemDecorationVertical(KItemSpace));
        mContentAdapter = new MediaFileAdapter();
        mContentRecyclerView.setAdapter(mContentAdapter);
    }

    @Override
    protected void initData() {
        // The query result is copied rather than kept, so this list and the adapter's backing list
        // stay separate objects.
        List<MyMadesDBManager.MediaData> mediaDataList = MyMadesDBManager.getInstance().getMediaDataList(mIsAudio, mIsVideo, mIsImage);
        if (mediaDataList != null && mediaDataList.size() > 0) {
            // INVISIBLE rather than GONE keeps the empty note's space in the layout while the grid
            // has items.
            mEmptyNoteLinearLayout.setVisibility(View.INVISIBLE);
            mMediaDataList.clear();
            mMediaDataList.addAll(mediaDataList);
            mContentAdapter.notifyDataSetChanged();

        } else {
            mEmptyNoteLinearLayout.setVisibility(View.VISIBLE);
            // The list is also cleared on a null or empty result, so items from an earlier load
            // don't stay on screen after a reload finds nothing.
            mMediaDataList.clear();
            mContentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initEvent() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent is ignored, whatever its requestCode or resultCode.
        if (data == null) {
            return;
        }

        // A true is_play_delete extra removes the item by its stored index, not by identity, and
        // then clears that index so a second result cannot remove another item.
        boolean isPlayDelete = data.getBooleanExtra("is_play_delete", false);
        if (isPlayDelete) {
            if (mCurrentPlayItemIndex >= 0) {
                mMediaDataList.remove(mCurrentPlayItemIndex);
                mContentAdapter.notifyItemRemoved(mCurrentPlayItemIndex);
                mCurrentPlayItemIndex = -1;
            }
        }
    }

    /**
     * A raw adapter type is used, so onBindViewHolder receives a plain ViewHolder and has to cast
     * it.
     */
    private class MediaFileAdapter extends RecyclerView.Adapter {

        public MediaFileAdapter() {
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets its own view type, so a holder is only ever reused for the same
            // position. After a reload that position can hold another kind of work, so bind shows
            // the title and duration again before hiding them for images.
            return position;
        }

        @Override
        public MediaItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent leaves the root view without LayoutParams, which is why
            // onBindViewHolder creates new params when getLayoutParams returns null.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_my_made, null, false);
            return new MediaItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast always holds because onCreateViewHolder only creates MediaItemViewHolder.
            MediaItemViewHolder mediaItemViewHolder = (MediaItemViewHolder) holder;
            MyMadesDBManager.MediaData mediaData = mMediaDataList.get(position);
            // The holder keeps the bound item so that its click listeners, which are set once in
            // the constructor, act on whatever item is bound at click time.
            mediaItemViewHolder.mediaData = mediaData;
            mediaItemViewHolder.position = position;

            ViewGroup.LayoutParams layoutParams = mediaItemViewHolder.itemView.getLayoutParams();
            // The width is read at bind time, so the RecyclerView must already be laid out. Each
            // item has a gap on both sides. For a 1080 px wide list: (1080 - 40) / 2 = 520 px wide
            // and (int)(520 × 1.4) = 728 px tall.
            int itemWidth = (mContentRecyclerView.getWidth() - 2 * KColumnCount * KItemSpace) / KColumnCount;
            int itemHeight = (int) (itemWidth * 1.4);
            // A freshly inflated item has no params yet and gets new ones; a reused item has its
            // existing params resized in place.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(itemWidth, itemHeight);
                mediaItemViewHolder.itemView.setLayoutParams(layoutParams);

            } else {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            }

            File file = new File(mediaData.filePath);
            // A missing path or a directory shows the broken-file image. An existing audio file
            // shows a plain gray shape, because Glide is only used to load thumbnails for video
            // and image files.
            if (file.exists() && file.isFile()) {
                if (mediaData.isVideo || mediaData.isImage) {
                    Glide.with(mContext).load(mediaData.filePath).transform(new RoundedCornersTransformation(5, 0)).into(mediaItemViewHolder.thumbnailImageView);
                } else {
                    mediaItemViewHolder.thumbnailImageView.setImageResource(R.drawable.shape_round_10_gray);
                }

            } else {
                mediaItemViewHolder.thumbnailImageView.setImageResource(R.drawable.mymades_file_broken);
            }

            // Only the last path segment is shown, for example clip.mp4 from a full storage path.
            mediaItemViewHolder.titleTextView.setText(new File(mediaData.filePath).getName());

            mediaItemViewHolder.titleTextView.setVisibility(View.VISIBLE);
            mediaItemViewHolder.durationTextView.setVisibility(View.VISIBLE);
            if (mediaData.isVideo) {
                // The duration is treated as milliseconds and truncated to whole seconds, and
                // anything under a second shows as 1 s: 85500 gives 85 and so 00:01:25, while 400
                // gives 0, raised to 1, so 00:01 shows as 00:00:01.
                int duration = (int) (mediaData.duration / 1000) >= 1 ? (int) (mediaData.duration / 1000) : 1;
                mediaItemViewHolder.durationTextView.setText(secToTime(duration));

            } else if (mediaData.isAudio) {
                // Audio uses the same one-second floor as video.
                String durationText = secToTime((int) (mediaData.duration / 1000) >= 1 ? (int) (mediaData.duration / 1000) : 1);
                mediaItemViewHolder.durationTextView.setText(durationText);

            } else {
                // 标题和时长隐藏
                mediaItemViewHolder.titleTextView.setVisibility(View.INVISIBLE);
                mediaItemViewHolder.durationTextView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return mMediaDataList.size();
        }

        /**
         * 转换为时间样式，例如，30秒 00:00:30，85秒 00:01:25
         */
        private String secToTime(int duration) {
            // Zero or negative input returns the all-zero string unchanged.
            String retStr = "00:00:00";
            if (duration <= 0) return retStr;

            int hour = 0;
            int minute = 0;
            int second = 0;
            // Hours are not capped: 3725 s gives 1 h, 125 / 60 = 2 min and 3725 % 60 = 5 s, so
            // 01:02:05, and 90000 s gives 25:00:00.
            hour = duration / 3600;
            minute = (duration % 3600) / 60;
            second = duration % 60;
            retStr = String.format("%02d:%02d:%02d", hour, minute, second);
            return retStr;
        }

        // 设置item布局和数据
        public class MediaItemViewHolder extends RecyclerView.ViewHolder {

            /**
             * These fields are rewritten on every bind, and the listeners below read them when
             * clicked rather than when the holder is built.
             */
            MyMadesDBManager.MediaData mediaData;
            int position;
            ImageView thumbnailImageView;
            TextView durationTextView;
            TextView typeTextView;
            TextView titleTextView;
            ImageView actionImageView;
            ImageView shareImageView;

            public MediaItemViewHolder(View itemView) {
                super(itemView);

                thumbnailImageView = itemView.findViewById(R.id.video_thumbnail);
                durationTextView = itemView.findViewById(R.id.duration_text);

                typeTextView = itemView.findViewById(R.id.tv_type);
                titleTextView = itemView.findViewById(R.id.tv_title);
                actionImageView = itemView.findViewById(R.id.iv_action);
                shareImageView = itemView.findViewById(R.id.iv_share);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens whatever file is bound to this holder at click time, through
                        // FileManager.openFile.
                        FileManager.openFile(getActivity(), MediaItemViewHolder.this.mediaData.filePath);
                    }
                });

                actionImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion goes in this order: the database row, then the file, then
                        // the MediaStore rows of the work's own kind. The MediaStore step runs
                        // only when the file existed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("是否删除确认删除所选作品");
                        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyMadesDBManager mediaDBManger = MyMadesDBManager.getInstance();
                                // If the manager is null, the database row is kept but the file,
                                // MediaStore and list removal below still go ahead.
                                if (mediaDBManger != null) {
                                    mediaDBManger.deleteMedia(mediaData);
                                }

                                File file = new File(mediaData.filePath);
                                // The return value of delete is not checked, so the MediaStore
                                // removal runs whenever the file was found beforehand.
                                if (file.exists() && file.isFile()) {
                                    file.delete();
                                    /**
                                     * 这里删除图库里的视频，之前录制的视频会被扫描，文件系统和图库都会被扫描
                                     */
                                    try {
                                        // Only the entry whose DATA path is this file's path.
                                        String where = MediaStore.Images.Media.DATA + " = ?";
                                        // The flags are tested in the order video, then audio,
                                        // then images as the fallback, so an item with no kind
                                        // flag set is removed from the image table.
                                        Uri mediaUri = mediaData.isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                                                : mediaData.isAudio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                        getContext().getContentResolver().delete(mediaUri, where, new String[]{mediaData.filePath});
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                // The item is looked up with indexOf rather than taken from the
                                // holder's stored position, which can go stale after earlier
                                // removals that did not rebind this holder.
                                int itemPos = mMediaDataList.indexOf(mediaData);
                                mMediaDataList.remove(itemPos);
                                mContentAdapter.notifyItemRemoved(itemPos);

                                // Only the empty note changes when the last item is removed; the
                                // grid itself is left as it is.
                                if (mMediaDataList == null || mMediaDataList.size() <= 0) {
                                    mEmptyNoteLinearLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        // A null listener means the negative button just closes the dialog, and
                        // with cancelable set to false, back or outside taps cannot close it, so
                        // one of the two buttons must be chosen.
                        builder.setNegativeButton("否", null);
                        builder.setCancelable(false);
                        builder.show();
                    }
                });

                shareImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShareClick(mediaData);
                    }
                });
            }
        }
    }

    /**
     * Returns quietly when there is no item or path. Otherwise ShareDialog gets the video flag and
     * four callbacks, each passing the same item to its own share method.
     */
    private void onShareClick(MyMadesDBManager.MediaData mediaData) {
        if (mediaData == null) {
            return;
        }

        if (mediaData.filePath == null) {
            return;
        }

        new ShareDialog(this.mContext, mediaData.isVideo, new ShareDialog.SharedListener() {
            @Override
            public void sharedToWXFriend() {
                doSharedToWX(mediaData);
            }

            @Override
            public void sharedToQQFriend() {
                doSharedToQQ(mediaData);
            }

            @Override
            public void sharedToSina() {
                doSharedToWeibo(mediaData);
            }

            @Override
            public void sharedToPYQ() {
                doSharedToPYQ(mediaData);
            }
        }).show();
    }

    private void doSharedToPYQ(MyMadesDBManager.MediaData mediaData) {
        // The target app is checked by package name first, and a toast is shown when it is
        // missing.
        if (!TencentHelper.isAppInstalled(mContext, "com.tencent.mm")) {
            ToastUtils.showShort("请先安装微信");
            return;
        }

        if (mediaData == null) {
            return;
        }

        if (mediaData.filePath == null) {
            return;
        }

        String shareType = "*/*";
        if (mediaData.isVideo) {
            shareType = "video/*";
        } else if (mediaData.isImage) {
            shareType = "image/*";
        } else if (mediaData.isAudio) {
            shareType = "*/*";
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(mediaData.filePath);
        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);

        } else {
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", file);
        }

        // The share itself goes through ShareHelper.sharePYQWithPicPath, which is given only the
        // file path.
        ShareHelper.sharePYQWithPicPath(mContext, file.getPath());
    }

    private void doSharedToWX(MyMadesDBManager.MediaData mediaData) {
        if (mediaData == null) {
            return;
        }

        if (mediaData.filePath == null) {
            return;
        }

        String shareType = "*/*";
        if (mediaData.isVideo) {
            shareType = "video/*";
        } else if (mediaData.isImage) {
            shareType = "image/*";
        } else if (mediaData.isAudio) {
            shareType = "*/*";
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(mediaData.filePath);
        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);

        } else {
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", file);
        }

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(shareType);//此处可发送多种文件
        // setFlags replaces any flags already set on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //下面的包名为微信的包名
        intent.setPackage("com.tencent.mm");
        // resolveActivity returns null when no activity in the target package accepts this send,
        // which includes the case where the app is not installed.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "尚未安装微信！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as doSharedToWX; only the target package and the toast text differ.
     */
    private void doSharedToQQ(MyMadesDBManager.MediaData mediaData) {
        if (mediaData == null) {
            return;
        }

        if (mediaData.filePath == null) {
            return;
        }

        String shareType = "*/*";
        if (mediaData.isVideo) {
            shareType = "video/*";
        } else if (mediaData.isImage) {
            shareType = "image/*";
        } else if (mediaData.isAudio) {
            shareType = "*/*";
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(mediaData.filePath);
        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);

        } else {
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", file);
        }

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(shareType);//此处可发送多种文件
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //下面的包名为QQ的包名
        intent.setPackage("com.tencent.mobileqq");
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "尚未安装QQ！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same steps as doSharedToWX; only the target package and the toast text differ.
     */
    private void doSharedToWeibo(MyMadesDBManager.MediaData mediaData) {
        if (mediaData == null) {
            return;
        }

        if (mediaData.filePath == null) {
            return;
        }

        String shareType = "*/*";
        if (mediaData.isVideo) {
            shareType = "video/*";
        } else if (mediaData.isImage) {
            shareType = "image/*";
        } else if (mediaData.isAudio) {
            shareType = "*/*";
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(mediaData.filePath);
        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);

        } else {
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", file);
        }

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(shareType);//此处可发送多种文件
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        //下面的包名为新浪微博的包名
        intent.setPackage("com.sina.weibo");
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "尚未安装新浪微博！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that works added or removed while away show up.
        initData();
    }

    public class SpacesItemDecorationVertical extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecorationVertical(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // With two columns, positions 0 and 1 form the first row and get no top gap, while
            // later rows get space. A view whose adapter position is NO_POSITION (-1) also lands
            // here, since -1 / 2 is 0 in Java integer division.
            if (parent.getChildAdapterPosition(view) / KColumnCount == 0) {
                outRect.top = 0;
            } else {
                outRect.top = space;
            }
            // Each item has a gap on both sides, which is where the 2 × columns × space subtracted
            // in the item width comes from.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = 0;
        }
    }
}
