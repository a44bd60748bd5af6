/*
 * Drives the albums and album detail screens through MainActivity, the way a user would.
 * AppTestBase's helpers make the photo files and answer the picker with intents, so the picker
 * never runs. Each test checks both what the views show and what AlbumRepo and the numPhotos
 * column hold. On either grid the last cell is the add tile, so counts are albums or photos plus
 * one. Dialogs are answered only after the main looper is idled. Two tests recreate the activity
 * while a dialog is open, to check that the answer reaches the new instance.
 */
package com.fenmetix.pba2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AlbumsScreenTest extends AppTestBase {

    @Test
    public void launcherShowsAlbumsAndRunsTheServerUntilDestroyed() {
        Intent launch = main.getPackageManager().getLaunchIntentForPackage(main.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // On a fresh start there are no albums, so the one cell is the add tile.
        assertEquals(1, albumsGrid().getAdapter().getCount());
        assertTrue(main.webServer.isAlive());
        app.destroy();
        assertFalse(main.webServer.isAlive());
        // Starting again points app at a live activity, so the @After destroy does not destroy the
        // same one twice.
        startApp();
    }

    @Test
    public void storedAlbumsShowAsCellsWithTheirPhotoCountsAndAnAddTile() throws IOException {
        addAlbum(photo("a.jpg"), photo("b.jpg"));
        app.destroy();
        // Restarting makes the grid load from the database rather than from the running fragment's
        // state.
        startApp();
        GridView grid = albumsGrid();
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("2 Photos", ((TextView) cell.findViewById(R.id.textViewNumOfPhotos)).getText().toString());
        ImageView tile = grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageViewCoverAlbum);
        // With one album, position 1 is the add tile.
        assertEquals(R.drawable.add_new, shadowOf(tile.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pickedPhotosBecomeANewAlbumAndAnEmptyPickNone() throws IOException {
        String a = photo("a.jpg");
        addAlbum(a, photo("b.jpg"));
        Album album = new AlbumRepo(main).getAlbumList().get(0);
        assertEquals("new album", album.name);
        // The first picked path becomes the new album's cover.
        assertEquals(a, album.coverImg);
        assertEquals(2, storedNumPhotos(album.id));
        assertEquals(2, albumsGrid().getAdapter().getCount());

        shadowOf(main).clickMenuItem(R.id.action_add_album);
        Intent pick = started(main);
        assertEquals(Action.ACTION_MULTIPLE_PICK, pick.getAction());
        // A pick that returns no paths must add no album: the list stays at 1 and the grid at 2
        // cells.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked());
        assertEquals(1, new AlbumRepo(main).getAlbumList().size());
        assertEquals(2, albumsGrid().getAdapter().getCount());
    }

    /** Taps the first album and opens the screen that the tap starts. */
    AlbumDetailActivity openFirstAlbum() {
        return openFirstAlbumScreen().get();
    }

    ActivityController<AlbumDetailActivity> openFirstAlbumScreen() {
        albumsGrid().performItemClick(null, 0, 0);
        Intent intent = started(main);
        assertEquals(AlbumDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the started intent but doesn't open the screen, so the detail
        // activity is built from that intent here.
        return Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup();
    }

    @Test
    public void tappingAnAlbumOpensItsPhotos() throws IOException {
        addAlbum(photo("a.jpg"), photo("b.jpg"));
        AlbumDetailActivity detail = openFirstAlbum();
        assertEquals("2 Photos", detail.getTitle().toString());
        // Two photos plus the add tile give 3 cells.
        assertEquals(3, detail.gridView.getAdapter().getCount());
    }

    @Test
    public void addingPhotosAppendsOnlyNewPaths() throws IOException {
        String a = photo("a.jpg"), b = photo("b.jpg"), c = photo("c.jpg");
        addAlbum(a, b);
        AlbumDetailActivity detail = openFirstAlbum();
        shadowOf(detail).clickMenuItem(R.id.action_add_photo);
        Intent pick = started(detail);
        assertEquals(Action.ACTION_MULTIPLE_PICK, pick.getAction());
        // The picker returns c and a. Since a is already in the album it is skipped, and c is
        // appended after the stored photos, giving "a,b,c", 3 stored photos and 4 cells.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, picked(c, a));

        Album album = new AlbumRepo(main).getAlbumById(detail.album.id);
        assertEquals(a + "," + b + "," + c, album.photosSerial);
        assertEquals(3, storedNumPhotos(album.id));
        assertEquals("3 Photos", detail.getTitle().toString());
        assertEquals(4, detail.gridView.getAdapter().getCount());
    }

    /** Long-presses a cell and answers the dialog it opens; returns that dialog. */
    static AlertDialog longPressAndAnswer(GridView grid, int position, int button) {
        // A long-press listener returns true when it opened a dialog; the first idle lets the
        // dialog fragment show, and the second lets the answer's callback run.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, 0));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle();
        return dialog;
    }

    @Test
    public void deletingPhotosMovesTheCoverAndTheLastDeletesTheAlbum() throws IOException {
        String a = photo("a.jpg"), b = photo("b.jpg"), c = photo("c.jpg");
        addAlbum(a, b, c);
        ActivityController<AlbumDetailActivity> screen = openFirstAlbumScreen();
        AlbumDetailActivity detail = screen.get();
        int id = detail.album.id;
        GridView grid = detail.gridView;
        // With three photos, position 3 is the add tile; a long press there returns false and
        // opens nothing.
        assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 0));

        AlertDialog dialog = longPressAndAnswer(grid, 0, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.delete_photo), shadowOf(dialog).getMessage().toString());
        assertEquals(3, new AlbumRepo(main).getAlbumById(id).arrPhotos.length);

        // Deleting a, which was the cover, moves the cover to the next photo, b.
        longPressAndAnswer(grid, 0, AlertDialog.BUTTON_POSITIVE);
        Album album = new AlbumRepo(main).getAlbumById(id);
        assertEquals(b + "," + c, album.photosSerial);
        assertEquals(b, album.coverImg);
        assertEquals(2, storedNumPhotos(id));
        assertEquals("2 Photos", detail.getTitle().toString());

        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0));
        idle();
        // The dialog for c is open when the screen is recreated. Answering it afterwards must
        // still delete c, and the new instance's title must show "1 Photos".
        detail = screen.recreate().get();
        grid = detail.gridView;
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(b, new AlbumRepo(main).getAlbumById(id).photosSerial);
        assertEquals("1 Photos", detail.getTitle().toString());

        // When one photo is left, the dialog uses the last-photo text; confirming removes the
        // album and finishes the detail screen.
        dialog = longPressAndAnswer(grid, 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.delete_last_photo), shadowOf(dialog).getMessage().toString());
        assertTrue(new AlbumRepo(main).getAlbumList().isEmpty());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void deletingAnAlbumRemovesItButNeverTheAddTile() throws IOException {
        addAlbum(photo("a.jpg"));
        addAlbum(photo("b.jpg"));
        GridView grid = albumsGrid();
        // With two albums, position 2 is the add tile, so no dialog appears at all.
        assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 0));
        idle();
        assertNull(ShadowAlertDialog.getLatestDialog());

        // Deleting the first album leaves b's album as the only one and the grid at 2 cells.
        longPressAndAnswer(grid, 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals(photo("b.jpg"), new AlbumRepo(main).getAlbumList().get(0).coverImg);
        assertEquals(1, new AlbumRepo(main).getAlbumList().size());
        assertEquals(2, grid.getAdapter().getCount());

        addAlbum(photo("c.jpg"));
        // Position 1 is now c's album. MainActivity is recreated before the answer, so the
        // restored dialog must reach the new albums fragment and delete c, not b.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0));
        idle();
        main = app.recreate().get();
        idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(photo("b.jpg"), new AlbumRepo(main).getAlbumList().get(0).coverImg);
        assertEquals(1, new AlbumRepo(main).getAlbumList().size());
    }

    @Test
    public void albumsReloadWhenTheDetailScreenReturns() throws IOException {
        addAlbum(photo("a.jpg"), photo("b.jpg"));
        AlbumDetailActivity detail = openFirstAlbum();
        longPressAndAnswer(detail.gridView, 0, AlertDialog.BUTTON_POSITIVE);
        Intent opened = detail.getIntent();
        // Coming back from the detail screen, even with RESULT_CANCELED and no data, must reload
        // the albums. The cell then shows the count after the deletion made there.
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        GridView grid = albumsGrid();
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("1 Photos", ((TextView) cell.findViewById(R.id.textViewNumOfPhotos)).getText().toString());
    }
}
