package com.lanritor.video.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanritor.video.app.MainApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的作品数据库：记录各个工具保存的作品（路径、类型、时长）
 */
public class MyMadesDBManager {

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_AUDIO = 2;

    private static final String DB_NAME = "my_mades.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "my_mades";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_PATH = "file_path";
    private static final String COLUMN_TYPE = "media_type";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_CREATE_TIME = "create_time";

    private static MyMadesDBManager sInstance;

    private final Context mAppContext;
    private final DBHelper mDBHelper;

    /**
     * 一条作品记录
     */
    public static class MediaData {
        public long id;
        public String filePath;
        public boolean isVideo;
        public boolean isImage;
        public boolean isAudio;
        /**
         * 时长，毫秒（图片为0）
         */
        public long duration;
        public long createTime;
    }

    private MyMadesDBManager(Context context) {
        mAppContext = context;
        mDBHelper = new DBHelper(context);
    }

    public static synchronized MyMadesDBManager getInstance() {
        // 应用实例变化（如重新启动）时重建，数据库跟随当前应用的数据目录
        if (sInstance == null || sInstance.mAppContext != MainApplication.getInstance()) {
            sInstance = new MyMadesDBManager(MainApplication.getInstance());
        }
        return sInstance;
    }

    /**
     * 添加一条作品记录，同一路径已有记录时替换
     *
     * @param filePath 作品路径
     * @param type     TYPE_VIDEO / TYPE_IMAGE / TYPE_AUDIO
     * @param duration 时长，毫秒
     * @return 记录id，失败为 -1
     */
    public synchronized long addMedia(String filePath, int type, long duration) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        db.delete(TABLE, COLUMN_PATH + " = ?", new String[]{filePath});
        ContentValues values = new ContentValues();
        values.put(COLUMN_PATH, filePath);
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_DURATION, duration);
        values.put(COLUMN_CREATE_TIME, System.currentTimeMillis());
        return db.insert(TABLE, null, values);
    }

    /**
     * 按类型取作品列表，新的在前
     */
    public synchronized List<MediaData> getMediaDataList(boolean isAudio, boolean isVideo, boolean isImage) {
        List<MediaData> list = new ArrayList<>();
        List<String> types = new ArrayList<>();
        if (isVideo) types.add(String.valueOf(TYPE_VIDEO));
        if (isImage) types.add(String.valueOf(TYPE_IMAGE));
        if (isAudio) types.add(String.valueOf(TYPE_AUDIO));
        if (types.isEmpty()) {
            return list;
        }
        StringBuilder selection = new StringBuilder(COLUMN_TYPE + " IN (");
        for (int i = 0; i < types.size(); i++) {
            selection.append(i == 0 ? "?" : ", ?");
        }
        selection.append(")");

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE, null, selection.toString(), types.toArray(new String[0]),
                null, null, COLUMN_CREATE_TIME + " DESC, " + COLUMN_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                MediaData data = new MediaData();
                data.id = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID));
                data.filePath = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PATH));
                int type = cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_TYPE));
                data.isVideo = type == TYPE_VIDEO;
                data.isImage = type == TYPE_IMAGE;
                data.isAudio = type == TYPE_AUDIO;
                data.duration = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_DURATION));
                data.createTime = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_CREATE_TIME));
                list.add(data);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 删除一条记录（只删数据库，文件由调用方删除）
     */
    public synchronized boolean deleteMedia(MediaData mediaData) {
        if (mediaData == null) {
            return false;
        }
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        int count;
        if (mediaData.id > 0) {
            count = db.delete(TABLE, COLUMN_ID + " = ?", new String[]{String.valueOf(mediaData.id)});
        } else {
            count = db.delete(TABLE, COLUMN_PATH + " = ?", new String[]{mediaData.filePath});
        }
        return count > 0;
    }

    private static class DBHelper extends SQLiteOpenHelper {

        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_PATH + " TEXT NOT NULL, "
                    + COLUMN_TYPE + " INTEGER NOT NULL, "
                    + COLUMN_DURATION + " INTEGER NOT NULL DEFAULT 0, "
                    + COLUMN_CREATE_TIME + " INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
