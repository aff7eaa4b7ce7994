package com.lanritor.video.model;

import java.io.Serializable;

/**
 * 本地媒体文件（来自系统媒体库）
 */
public class MediaFile implements Serializable {

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 2;

    /**
     * 文件路径
     */
    private String path;
    /**
     * 类型：0 视频，1 图片，2 音频
     */
    private int type;
    /**
     * 时长，毫秒
     */
    private long duration;
    /**
     * 显示名称
     */
    private String displayName;

    public MediaFile(String path, int type, long duration, String displayName) {
        this.path = path;
        this.type = type;
        this.duration = duration;
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * 同一路径即同一文件
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaFile)) return false;
        MediaFile other = (MediaFile) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
