/*
 * The host's media store (authority "media"), which Robolectric lacks in a usable form (its own
 * fake rejects the _data column): rows for files in the emulated storage, kept in an in-memory
 * SQLite table, answering query, insert and delete on the images, video, audio and files uris
 * of MediaStore, and on one row by its item uri (such as .../images/media/2).
 * AppHost.addMedia(file, mime, durationMs) puts a file in it, as the scanner would.
 */
package com.lanritor.video.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Files.FileColumns;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, duration INTEGER DEFAULT 0, date_added INTEGER, media_type INTEGER)");
        return true;
    }

    /** The media_type the uri is about (images 1, audio 2, video 3), or 0 for the files uri. */
    private static int mediaType(Uri uri) {
        String path = uri.getPath();
        return path.contains("/images/") ? FileColumns.MEDIA_TYPE_IMAGE
                : path.contains("/audio/") ? FileColumns.MEDIA_TYPE_AUDIO
                : path.contains("/video/") ? FileColumns.MEDIA_TYPE_VIDEO : 0;
    }

    /** The row id at the end of an item uri such as .../images/media/2, or null for a table uri. */
    private static String itemId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    private static String where(Uri uri, String selection) {
        int type = mediaType(uri);
        String byType = type == 0 ? null : "media_type = " + type;
        if (itemId(uri) != null) {
            byType = (byType == null ? "" : byType + " AND ") + "_id = ?";
        }
        if (selection == null || selection.isEmpty()) {
            return byType;
        }
        return byType == null ? selection : byType + " AND (" + selection + ")";
    }

    /** The selection's arguments, after the item uri's id when where() asks for it first. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        String id = itemId(uri);
        if (id == null) {
            return selectionArgs;
        }
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = id;
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("media_type", mediaType(uri));
        if (!row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        return Uri.withAppendedPath(uri, String.valueOf(mDb.insert("files", null, row)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete("files", where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update("files", values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
