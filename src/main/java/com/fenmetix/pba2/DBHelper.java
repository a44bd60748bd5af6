/*
 * Creates and upgrades the SQLite database behind AlbumRepo, which holds a single album table.
 */
package com.fenmetix.pba2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes existing installs run onUpgrade the next time they open the
     * database.
     */
    private static final int DATABASE_VERSION = 7;
    private static final String DATABASE_NAME = "crud.db";


    public DBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String CREATE_TABLE_ALBUM = "CREATE TABLE " + Album.TABLE  + "("
                + Album.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + Album.KEY_NAME + " TEXT,"
                + Album.KEY_COVER_IMG + " TEXT,"
                + Album.KEY_PHOTOS + " TEXT,"
                + Album.KEY_NUMPHOTOS + " INTEGER DEFAULT 0)";

        sqLiteDatabase.execSQL(CREATE_TABLE_ALBUM);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrades add the numPhotos column where an older table lacks it; existing rows get 0.
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + Album.TABLE + " LIMIT 0", null);
        boolean hasNumPhotos = cursor.getColumnIndex(Album.KEY_NUMPHOTOS) >= 0;
        cursor.close();
        // Checking for the column first lets the ALTER run once and be skipped on later version
        // bumps.
        if(newVersion>oldVersion && !hasNumPhotos){
            sqLiteDatabase.execSQL("ALTER TABLE "+Album.TABLE+" ADD COLUMN "+Album.KEY_NUMPHOTOS+" INTEGER DEFAULT 0");
        }
    }
}
