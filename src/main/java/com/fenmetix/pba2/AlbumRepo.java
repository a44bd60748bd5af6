/*
 * Reads and writes album rows through DBHelper, opening the database for each call and closing it
 * before returning. The photo list is stored as one comma-joined string in the photos column, and
 * reads split it back into arrPhotos. insert stores numPhotos and coverImg as given, while update
 * recomputes both from arrPhotos, so callers must keep arrPhotos and photosSerial in step before
 * updating.
 */
package com.fenmetix.pba2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class AlbumRepo {
    private DBHelper dbHelper;
    private static final String TAG = "AlbumRepo";

    public AlbumRepo(Context context) {dbHelper = new DBHelper(context); }

    // insert an album to DB
    public int insert(Album album) {
        // Open database for insert
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Album.KEY_NAME, album.name);
        values.put(Album.KEY_COVER_IMG, album.coverImg);
        values.put(Album.KEY_PHOTOS, album.photosSerial);
        values.put(Album.KEY_NUMPHOTOS, album.numPhotos);

        // SQLite returns the new row id, or -1 when the insert fails, and the cast fits it to the
        // int id used by Album.
        long albumId = db.insert(Album.TABLE, null, values);
        db.close();
        return (int)albumId;
    }

    // delete an album from DB
    public void delete(int albumId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes the row whose id matches; an id with no row changes nothing.
        db.delete(Album.TABLE, Album.KEY_ID + "= ?", new String[]{String.valueOf(albumId)});
        db.close();
    }

    // update an album in DB
    public void update(Album album) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(Album.KEY_NAME, album.name);
        values.put(Album.KEY_PHOTOS, album.photosSerial);
        // Count and cover come from arrPhotos, not from the numPhotos and coverImg fields, so
        // arrPhotos must be set before calling; three paths give numPhotos 3 and the first path as
        // cover.
        values.put(Album.KEY_NUMPHOTOS,album.arrPhotos.length);
        //if there any photo in the album, use the first one as cover
        values.put(Album.KEY_COVER_IMG, album.arrPhotos.length>0?album.arrPhotos[0]:null);

        // It's a good practice to use parameter ?, instead of concatenate string
        int rowsUpdated = db.update(Album.TABLE, values, Album.KEY_ID + "= ?", new String[]{String.valueOf(album.id)});
        // Logs how many rows matched the id: 1 for an existing album, 0 otherwise.
        Log.i(TAG,"update " + rowsUpdated);
        db.close();
    }

    // get a list of albums from DB
    public ArrayList<Album> getAlbumList() {
        // Open database for reading
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The numPhotos column is not selected; the count is rebuilt from the split photo list
        // instead.
        String selectQuery = "SELECT " + " "
                + Album.KEY_ID + ","
                + Album.KEY_NAME + ","
                + Album.KEY_COVER_IMG + ","
                + Album.KEY_PHOTOS
                + " FROM " + Album.TABLE;
        ArrayList<Album> albumList = new ArrayList<Album>();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // An empty table skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                Album album = new Album();
                album.id = cursor.getInt(cursor.getColumnIndex(Album.KEY_ID));
                album.name = cursor.getString(cursor.getColumnIndex(Album.KEY_NAME));
                album.coverImg = cursor.getString(cursor.getColumnIndex(Album.KEY_COVER_IMG));
                album.photosSerial = cursor.getString(cursor.getColumnIndex(Album.KEY_PHOTOS));
                album.arrPhotos = album.convertString2Array(album.photosSerial);
                album.numPhotos = album.arrPhotos.length;
                albumList.add(album);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return albumList;
    }
    // get an album from DB by string id
    public Album getAlbumById(String id){
        // Integer.parseInt throws NumberFormatException for text that is not a whole number.
        return getAlbumById(Integer.parseInt(id));
    }

    // get an album from DB by int id
    public Album getAlbumById(int id){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selectQuery = "SELECT " + " "
                + Album.KEY_ID + ","
                + Album.KEY_NAME + ","
                + Album.KEY_COVER_IMG + ","
                + Album.KEY_PHOTOS
                + " FROM " + Album.TABLE
                + " WHERE " + Album.KEY_ID + "=?";
        // Created before the query, so when no row matches the caller gets an Album with default
        // fields rather than null.
        Album album = new Album();

        // It's a good practice to use parameter ?, instead of concatenate string
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(id)});

        if (cursor.moveToFirst()) {
            // id is the primary key, so the loop runs at most once; numPhotos is not filled here
            // and stays 0.
            do {
                album.id = cursor.getInt(cursor.getColumnIndex(Album.KEY_ID));
                album.name = cursor.getString(cursor.getColumnIndex(Album.KEY_NAME));
                album.coverImg = cursor.getString(cursor.getColumnIndex(Album.KEY_COVER_IMG));
                album.photosSerial= cursor.getString(cursor.getColumnIndex(Album.KEY_PHOTOS));
                album.arrPhotos=album.convertString2Array(album.photosSerial);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return album;
    }
}
