/*
 * Writes by hand a version 6 crud.db whose Album table has no numPhotos column, then opens it
 * through DBHelper. The upgrade must add the column with 0 and keep the existing row. The second
 * half sets the version back to 6 while the column holds 1. Opening it again must neither add the
 * column a second time nor reset it, so the 1 survives.
 */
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
    public void upgradeFromVersion6AddsNumPhotosOnlyWhereItIsMissing() {
        Context context = RuntimeEnvironment.getApplication();
        // The databases folder may not exist before the first open, and openOrCreateDatabase needs
        // it.
        context.getDatabasePath("crud.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("crud.db"), null);
        old.execSQL("CREATE TABLE Album(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, coverImg TEXT, photos TEXT)");
        old.execSQL("INSERT INTO Album(name, coverImg, photos) VALUES('old', '/a.jpg', '/a.jpg')");
        // Marking the file as version 6 makes DBHelper's next open run its upgrade from 6.
        old.setVersion(6);
        old.close();
        assertEquals(0, storedNumPhotos(context));

        old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("crud.db"), null);
        // This update works only because the first open through DBHelper already added the column.
        old.execSQL("UPDATE Album SET numPhotos=1");
        old.setVersion(6);
        old.close();
        assertEquals(1, storedNumPhotos(context));
    }

    static int storedNumPhotos(Context context) {
        // getReadableDatabase is the call that opens the file and runs any upgrade.
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT name, numPhotos FROM Album", null)) {
            cursor.moveToFirst();
            assertEquals("old", cursor.getString(0));
            return cursor.getInt(1);
        } finally {
            db.close();
        }
    }
}
