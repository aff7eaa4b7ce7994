/*
 * Backs a RecyclerView of media files in one of two modes fixed at construction: a picker grid
 * (TYPE_MEDIA_SHOW) and a strip of chosen items (TYPE_MEDIA_CHOSEN). The mode picks the item
 * layout, the cell size and what a click does. Cell size comes from
 * OnGetContainerViewOrientSizeListener. Check marks in the grid come from
 * OnItemCheckStatusListener, which is asked on every bind and again after each click. In the
 * strip, a click removes the item from the list and then reports it to OnChosenItemRemoveListener.
 * Thumbnails load through Glide; for audio files the thumbnail is the embedded cover art, or a
 * gray fill when there is none.
 */
package com.lanritor.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanritor.video.R;
import com.lanritor.video.lib.RoundedCornersTransformation;
import com.lanritor.video.model.MediaFile;

import java.util.ArrayList;
import java.util.List;

public class MediaFileAdapter extends RecyclerView.Adapter<MediaFileAdapter.MediaItemViewHolder> {
    public final static int TYPE_MEDIA_SHOW = 0;
    public final static int TYPE_MEDIA_CHOSEN = 1;

    private Context mContext;
    private ArrayList<MediaFile> mDataSource;
    private OnItemCheckStatusListener mOnItemCheckStatusListener;
    private OnItemClickListener mOnItemClickListener;
    private OnChosenItemRemoveListener mOnChosenItemRemoveListener;
    /**
     * Holds TYPE_MEDIA_SHOW or TYPE_MEDIA_CHOSEN; any other value gets the chosen layout but skips
     * sizing in onBindViewHolder.
     */
    private int mType;
    /**
     * Stays -1 until the first click, then holds the adapter position captured when the clicked
     * row was bound.
     */
    private int mCurrentSelectedPosition = -1;
    private boolean mIsSingleChoose;
    private boolean mIsShowType = false;   // 是否显示文件类型
    private OnGetContainerViewOrientSizeListener mOnGetContainerViewOrientSizeListener;

    public MediaFileAdapter(Context context, int type, boolean isShowType) {
        this(context, type, null, isShowType);
    }

    /**
     * Copies the given list into a new list the adapter owns, so the caller's list can change
     * without affecting the adapter; null starts empty.
     */
    public MediaFileAdapter(Context context, int type, List<MediaFile> datas, boolean isShowType) {
        mContext = context;
        mType = type;
        mDataSource = new ArrayList<>();
        if (datas != null) {
            mDataSource.addAll(datas);
        }
        mIsShowType = isShowType;
    }

    public void setOnGetContainerViewOrientSizeListener(OnGetContainerViewOrientSizeListener onGetContainerViewOrientSizeListener){
        mOnGetContainerViewOrientSizeListener = onGetContainerViewOrientSizeListener;
    }

    public void setOnItemCheckStatusListener(OnItemCheckStatusListener l) {
        mOnItemCheckStatusListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    public void setOnChosenItemRemoveListener(OnChosenItemRemoveListener l) {
        mOnChosenItemRemoveListener = l;
    }

    public void setIsSingleChoose(boolean isSingleChoose) {
        mIsSingleChoose = isSingleChoose;
    }

    /**
     * In single-choose mode the list is replaced, so it holds at most this one file. Otherwise the
     * file is appended only if no equal file is already present.
     */
    public void addMediaFile(MediaFile data) {
        if (mDataSource != null) {
            // Read before the add, so it is the position the new item lands at; with 2 items it is
            // 2.
            int itemIndex = mDataSource.size();
            if (mIsSingleChoose) {
                mDataSource.clear();
                mDataSource.add(data);
                notifyDataSetChanged();
            } else {
                if (!mDataSource.contains(data)) {
                    mDataSource.add(data);
                    notifyItemInserted(itemIndex);
                }
            }
        }
    }

    /**
     * Each file is checked against the list as it grows, so a file repeated within mediaFiles is
     * added once. A single full refresh follows, and only when something was added.
     */
    public void addMediaFiles(List<MediaFile> mediaFiles) {
        if (mDataSource != null) {
            boolean isChanged = false;
            for (MediaFile file : mediaFiles) {
                if (!mDataSource.contains(file)) {
                    isChanged = true;
                    mDataSource.add(file);
                }
            }
            if (isChanged) {
                notifyDataSetChanged();
            }
        }
    }

    public void clearAllMediaFiles() {
        if (mDataSource != null) {
            mDataSource.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list; a caller that changes it must trigger the matching notify
     * call.
     */
    public ArrayList<MediaFile> getMediaFiles() {
        return mDataSource;
    }

    /**
     * Lets the host flip the check mark on a bound row directly, without a rebind; the holder must
     * come from this adapter because it is cast.
     */
    public void onChooseItemCheckStatusChange(RecyclerView.ViewHolder viewHolder, boolean isChecked) {
        if (viewHolder == null) {
            return;
        }

        MediaItemViewHolder mediaItemViewHolder = (MediaItemViewHolder) viewHolder;
        if (isChecked) {
            mediaItemViewHolder.actionImageView.setVisibility(View.VISIBLE);
            mediaItemViewHolder.actionImageView.setImageResource(R.mipmap.icon_xuantu);
        } else {
            mediaItemViewHolder.actionImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every position gets its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public MediaItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = null;
        if(mType == TYPE_MEDIA_SHOW){
            // Inflated with no parent, so the root has no layout params yet; onBindViewHolder
            // creates them when they are null.
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_file, null, false);
        }else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_file_chosen, null, false);
        }
        return new MediaItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MediaItemViewHolder mediaItemViewHolder, int position) {
        final MediaFile mediaFile = mDataSource.get(position);

        if(mType == TYPE_MEDIA_SHOW){
            ViewGroup.LayoutParams params = mediaItemViewHolder.itemView.getLayoutParams();
            int containerSize = 0;
            if(mOnGetContainerViewOrientSizeListener != null){
                containerSize = mOnGetContainerViewOrientSizeListener.onGetContainerViewOrientSize(mType);
            }

            // Fits three cells per row with 40 left for gaps; a 1080 container gives (1080-40)/3 =
            // 346 per side.
            int desiredSize = (containerSize-40)/3;
            if(params == null){
                params = new ViewGroup.LayoutParams(desiredSize, desiredSize);
                mediaItemViewHolder.itemView.setLayoutParams(params);
            }else{
                params.width = desiredSize;
                params.height = desiredSize;
            }
        }else if(mType == TYPE_MEDIA_CHOSEN){
            ViewGroup.LayoutParams params = mediaItemViewHolder.itemView.getLayoutParams();
            int containerSize = 0;
            if(mOnGetContainerViewOrientSizeListener != null){
                containerSize = mOnGetContainerViewOrientSizeListener.onGetContainerViewOrientSize(mType);
            }
            // A chosen cell is a square whose side equals the full container size.
            int desiredSize = containerSize;

            if(params == null){
                params = new ViewGroup.LayoutParams(desiredSize, desiredSize);
                mediaItemViewHolder.itemView.setLayoutParams(params);
            }else{
                params.width = desiredSize;
                params.height = desiredSize;
            }
        }

        if (mediaItemViewHolder.mediaFile != mediaFile) {
            // Types 0 and 1 load straight from the file path with rounded corners.
            if (mediaFile.getType() == 0 || mediaFile.getType() == 1) {
                if(mType == TYPE_MEDIA_CHOSEN){
                    Glide.with(mContext)
                            .load(mediaFile.getPath())
                            .transform(new RoundedCornersTransformation(10, 0))
                            .into(mediaItemViewHolder.thumbnailImageView);
                }else{
                    Glide.with(mContext)
                            .load(mediaFile.getPath())
                            .transform(new RoundedCornersTransformation(10, 0))
                            .into(mediaItemViewHolder.thumbnailImageView);
                }
            } else if (mediaFile.getType() == MediaFile.TYPE_AUDIO) {
                // Stays null if the retriever fails or the file has no embedded picture, and that
                // leads to the gray placeholder below.
                byte[] art = null;
                try {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        mediaMetadataRetriever.setDataSource(mediaFile.getPath());
                        art = mediaMetadataRetriever.getEmbeddedPicture();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when setDataSource threw, because that exception is caught just
                    // above.
                    mediaMetadataRetriever.release();

                    if(mType == TYPE_MEDIA_CHOSEN){
                        if (art == null) {
                            ColorDrawable colorDrawable = new ColorDrawable(mContext.getResources().getColor(R.color.gray_b));
                            Glide.with(mContext)
                                    .load(colorDrawable)
                                    .transform(new RoundedCornersTransformation(10, 0))
                                    .into(mediaItemViewHolder.thumbnailImageView);
                        } else {
                            Bitmap bm = BitmapFactory.decodeByteArray(art, 0, art.length);
                            Glide.with(mContext)
                                    .load(bm)
                                    .transform(new RoundedCornersTransformation(10, 0))
                                    .into(mediaItemViewHolder.thumbnailImageView);
                        }
                    }else{
                        if (art == null) {
                            ColorDrawable colorDrawable = new ColorDrawable(mContext.getResources().getColor(R.color.gray_b));
                            Glide.with(mContext)
                                    .load(colorDrawable)
                                    .transform(new RoundedCornersTransformation(10, 0))
                                    .into(mediaItemViewHolder.thumbnailImageView);
                        } else {
                            // Unlike the chosen strip, the grid shows decoded cover art without
                            // rounded corners.
                            Bitmap bm = BitmapFactory.decodeByteArray(art, 0, art.length);
                            Glide.with(mContext)
                                    .load(bm)
                                    .into(mediaItemViewHolder.thumbnailImageView);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (mIsShowType) {
            mediaItemViewHolder.typeTextView.setVisibility(View.VISIBLE);
        } else {
            mediaItemViewHolder.typeTextView.setVisibility(View.INVISIBLE);
        }

        // Reset on every bind; only the audio cases below make the title visible again.
        mediaItemViewHolder.titleTextView.setVisibility(View.INVISIBLE);
        // Chosen cells always show the close icon and hide both the type label and the duration;
        // audio cells also show their display name.
        if (mType == TYPE_MEDIA_CHOSEN) {
            mediaItemViewHolder.typeTextView.setVisibility(View.INVISIBLE);
            mediaItemViewHolder.actionImageView.setVisibility(View.VISIBLE);
            mediaItemViewHolder.actionImageView.setImageResource(R.mipmap.icon_close_edit);
            mediaItemViewHolder.durationTextView.setVisibility(View.GONE);
            if (mediaFile.getType() == MediaFile.TYPE_AUDIO) {
                mediaItemViewHolder.titleTextView.setVisibility(View.VISIBLE);
                mediaItemViewHolder.titleTextView.setText(mediaFile.getDisplayName());
            }
        } else {
            // The host decides whether this file is checked; with no listener every row shows as
            // unchecked.
            boolean isAlreadyChecked = false;
            if (mOnItemCheckStatusListener != null) {
                isAlreadyChecked = mOnItemCheckStatusListener.onMediaItemShouldChecked(mediaFile, position);
            }

            if (isAlreadyChecked) {
                mediaItemViewHolder.actionImageView.setVisibility(View.VISIBLE);
                mediaItemViewHolder.actionImageView.setImageResource(R.mipmap.icon_xuantu);
            } else {
                mediaItemViewHolder.actionImageView.setVisibility(View.INVISIBLE);
            }

            // Cleared first so that types other than video and audio show no label.
            mediaItemViewHolder.typeTextView.setText("");
            if (mediaFile.getType() == MediaFile.TYPE_VIDEO) {
                mediaItemViewHolder.typeTextView.setText("视频");
                mediaItemViewHolder.durationTextView.setVisibility(View.VISIBLE);
                mediaItemViewHolder.durationTextView.getPaint().setAntiAlias(true);
                // The duration is treated as milliseconds and truncated to seconds, then raised to
                // at least 1; 999 becomes 0, then 1, so it shows "00:00:01".
                int second = (int) (mediaFile.getDuration() / 1000);
                second = second >= 1 ? second : 1;
                mediaItemViewHolder.durationTextView.setText(secToTime(second));
            } else if (mediaFile.getType() == MediaFile.TYPE_AUDIO) {
                mediaItemViewHolder.typeTextView.setText("音频");
                mediaItemViewHolder.titleTextView.setVisibility(View.VISIBLE);
                mediaItemViewHolder.durationTextView.setVisibility(View.VISIBLE);
                mediaItemViewHolder.durationTextView.getPaint().setAntiAlias(true);
                int second = (int) (mediaFile.getDuration() / 1000);
                second = second >= 1 ? second : 1;
                String formatTime = secToTime(second);
                mediaItemViewHolder.titleTextView.setText(mediaFile.getDisplayName());
                mediaItemViewHolder.durationTextView.setText(formatTime);
            }
        }

        // The listener captures the file and the position from this bind.
        mediaItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentSelectedPosition = position;

                // The click listener runs before the removal or the check refresh, so the host can
                // update its selection state before it is asked about the check mark.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onMediaItemClicked(mediaFile, mCurrentSelectedPosition);
                }

                if (mType == TYPE_MEDIA_CHOSEN) {
                    // The index is looked up again by file instead of using the captured position,
                    // since earlier removals may have shifted it.
                    int index = mDataSource.indexOf(mediaFile);
                    mDataSource.remove(mediaFile);
                    notifyItemRemoved(index);
                    // Rebinds the rows after the removed one, so their click listeners capture the
                    // shifted positions.
                    notifyItemRangeChanged(index, mDataSource.size());

                    if (mOnChosenItemRemoveListener != null) {
                        mOnChosenItemRemoveListener.onMediaItemRemoved(mediaFile);
                    }
                } else {
                    boolean isAlreadyChecked = false;
                    if (mOnItemCheckStatusListener != null) {
                        // Asked again after the click so the icon reflects whatever the click
                        // listener changed.
                        isAlreadyChecked = mOnItemCheckStatusListener.onMediaItemShouldChecked(mediaFile, mCurrentSelectedPosition);
                    }

                    if (isAlreadyChecked) {
                        mediaItemViewHolder.actionImageView.setVisibility(View.VISIBLE);
                        mediaItemViewHolder.actionImageView.setImageResource(R.mipmap.icon_xuantu);
                    } else {
                        mediaItemViewHolder.actionImageView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    class MediaItemViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailImageView;
        TextView typeTextView;
        ImageView actionImageView;
        TextView durationTextView;
        /**
         * Compared against the file being bound in onBindViewHolder to decide whether to reload
         * the thumbnail.
         */
        MediaFile mediaFile;
        TextView titleTextView;

        public MediaItemViewHolder(View itemView) {
            super(itemView);

            thumbnailImageView = itemView.findViewById(R.id.video_thumbnail);
            typeTextView = itemView.findViewById(R.id.tv_type);
            actionImageView = itemView.findViewById(R.id.iv_action);
            durationTextView = itemView.findViewById(R.id.duration_text);
            titleTextView = itemView.findViewById(R.id.tv_title);
        }
    }

    public interface OnItemCheckStatusListener {
        boolean onMediaItemShouldChecked(MediaFile mediaFile, int position);
    }

    public interface OnItemClickListener {
        void onMediaItemClicked(MediaFile mediaFile, int position);
    }

    public interface OnChosenItemRemoveListener {
        void onMediaItemRemoved(MediaFile mediaFile);
    }

    /**
     * Receives the adapter's mode and returns the size that the cells are derived from.
     */
    public interface OnGetContainerViewOrientSizeListener{
        int onGetContainerViewOrientSize(int type);
    }

    /**
     * Splits seconds into fields, each padded to two digits. For example, 125 gives "00:02:05",
     * and 3725 gives minute 62, which becomes hour 1, minute 2 and second 3725-3600-120 = 5, so
     * "01:02:05". Zero or less gives "00:00:00".
     */
    private String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = "00:" + twoDigits(minute) + ":" + twoDigits(second);
            } else {
                hour = minute / 60;
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = twoDigits(hour) + ":" + twoDigits(minute) + ":" + twoDigits(second);
            }
        }
        return timeStr;
    }


    /**
     * Pads any int to at least two digits, so 5 gives "05".
     */
    private String twoDigits(int value) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%02d", value));
        return sb.toString();
    }
}
