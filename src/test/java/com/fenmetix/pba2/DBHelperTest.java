package com.fenmetix.pba2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void upgradeFromVersion6AddsNumPhotos() {
        Context context = RuntimeEnvironment.getApplication();
        context.getDatabasePath("crud.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("crud.db"), null);
        old.execSQL("CREATE TABLE Album(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, coverImg TEXT, photos TEXT)");
        old.execSQL("INSERT INTO Album(name, coverImg, photos) VALUES('old', '/a.jpg', '/a.jpg')");
        old.setVersion(6);
        old.close();

        try (Cursor cursor = new DBHelper(context).getReadableDatabase().rawQuery("SELECT name, numPhotos FROM Album", null)) {
            cursor.moveToFirst();
            assertEquals("old", cursor.getString(0));
            assertEquals(0, cursor.getInt(1));
        }
    }
}
