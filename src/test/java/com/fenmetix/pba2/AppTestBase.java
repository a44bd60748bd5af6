package com.fenmetix.pba2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app from MainActivity, as the launcher does, and makes photos and albums through it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    ActivityController<MainActivity> app;
    MainActivity main;

    @Before
    public void startApp() {
        app = Robolectric.buildActivity(MainActivity.class).setup();
        main = app.get();
    }

    @After
    public void stopApp() {
        app.destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a photo file, whose bytes are its name, to the external storage. */
    static String photo(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), name.getBytes());
        return file.getPath();
    }

    GridView albumsGrid() {
        return (GridView) main.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    /** The intent that the activity started last for a result. */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** What the picker returns for these paths. */
    static Intent picked(String... paths) {
        return new Intent().putExtra("all_path", paths);
    }

    /** Taps the albums screen's add tile and answers the picker with these paths. */
    void addAlbum(String... paths) {
        GridView grid = albumsGrid();
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        shadowOf(main).receiveResult(started(main), Activity.RESULT_OK, picked(paths));
    }

    int storedNumPhotos(int idAlbum) {
        SQLiteDatabase db = new DBHelper(main).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT numPhotos FROM Album WHERE id=?", new String[]{String.valueOf(idAlbum)})) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        } finally {
            db.close();
        }
    }
}
