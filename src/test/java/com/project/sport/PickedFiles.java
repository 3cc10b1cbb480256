package com.project.sport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Stands in for the device's media store, whose pickers hand the app a content Uri: the app asks
 * it for the file's path in the DATA column.
 */
public class PickedFiles extends ContentProvider {

    private static final String AUTHORITY = "com.project.sport.test.files";
    private static File picked;

    /** The Uri a picker would answer with, the user having chosen the file. */
    static Uri pick(File file) {
        picked = file;
        return Uri.parse("content://" + AUTHORITY + "/" + file.getName());
    }

    static void install() {
        org.robolectric.Robolectric.setupContentProvider(PickedFiles.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            row[i] = MediaStore.MediaColumns.DATA.equals(projection[i]) ? picked.getAbsolutePath() : null;
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
