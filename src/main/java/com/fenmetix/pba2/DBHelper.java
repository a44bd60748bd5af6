package com.fenmetix.pba2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising the version runs onUpgrade on existing databases. New installs get the full table
     * from onCreate.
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
        if(newVersion>oldVersion){
            // Upgrades add the numPhotos column that onCreate already includes for new databases.
            // Existing rows get 0.
            sqLiteDatabase.execSQL("ALTER TABLE "+Album.TABLE+" ADD COLUMN "+Album.KEY_NUMPHOTOS+" INTEGER DEFAULT 0");
        }
    }
}
