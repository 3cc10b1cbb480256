package com.project.utils;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The device's own database. Its table "video" keeps the favourite coaches, one row a coach:
 * any row with a coach_id marks that coach as a favourite.
 */
public class DBAdapter extends SQLiteOpenHelper {

    private static final String DB_NAME = "sport.db";
    private static final String SCHEMA =
            "CREATE TABLE video (user_name TEXT, coach_id TEXT, description TEXT, location TEXT)";

    public DBAdapter(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Creates the database and its table on first use; later calls find them there.
     */
    public void createDataBase() throws IOException {
        try {
            getWritableDatabase();
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    public void openDataBase() throws SQLException {
        getReadableDatabase();
    }
}
