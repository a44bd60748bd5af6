/*
 * Opens CustomGalleryActivity directly over photo files written to the external storage. Checks
 * which files it lists, how taps change the frame colours, and what Done and back return.
 * pressDone asserts RESULT_OK and returns the "all_path" array. The last test connects the albums
 * screen's add tile to this picker: it resolves the tile's intent and feeds the picker's result
 * back into MainActivity.
 */
package com.fenmetix.pba2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class CustomGalleryActivityTest extends AppTestBase {

    static CustomGalleryActivity openPicker(Intent intent) {
        return Robolectric.buildActivity(CustomGalleryActivity.class, intent).setup().get();
    }

    static List<String> listed(CustomGalleryActivity picker) {
        List<String> paths = new ArrayList<>();
        for (CustomGallery item : picker.arrGallery) {
            paths.add(item.sdcardPath);
        }
        return paths;
    }

    static int frameColor(GridView grid, int position) {
        // A fresh cell is made by passing a null convertView; its background is the ColorDrawable
        // set by the adapter's setBackgroundColor.
        return ((ColorDrawable) grid.getAdapter().getView(position, null, grid).getBackground()).getColor();
    }

    static String[] pressDone(CustomGalleryActivity picker) {
        picker.findViewById(R.id.buttonDone).performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent().getStringArrayExtra("all_path");
    }

    @Test
    public void listsTheImagesOnStorageAndReturnsTheSelectedOnes() throws IOException {
        // Nested folders and an upper-case extension are included, while notes.txt must be left
        // out.
        String a = photo("a.jpg"), b = photo("DCIM/b.JPEG"), c = photo("DCIM/deep/c.png");
        photo("notes.txt");
        CustomGalleryActivity picker = openPicker(new Intent(Action.ACTION_MULTIPLE_PICK));
        List<String> paths = listed(picker);
        assertEquals(3, paths.size());
        // The paths are compared as sets, and positions are found by path below, because the scan
        // order follows listFiles and is not fixed.
        assertEquals(Set.of(a, b, c), new HashSet<>(paths));

        GridView grid = (GridView) picker.findViewById(R.id.gridView);
        int ia = paths.indexOf(a), ic = paths.indexOf(c), ib = paths.indexOf(b);
        grid.performItemClick(null, ia, 0);
        grid.performItemClick(null, ib, 0);
        grid.performItemClick(null, ic, 0);
        // b is tapped twice and ends unselected, so only a and c are returned, with a framed in
        // the selected colour and b in white.
        grid.performItemClick(null, ib, 0);
        assertEquals(main.getResources().getColor(R.color.selected), frameColor(grid, ia));
        assertEquals(main.getResources().getColor(R.color.white), frameColor(grid, ib));
        assertEquals(Set.of(a, c), Set.of(pressDone(picker)));
    }

    @Test
    public void doneWithNothingSelectedReturnsAnEmptyArrayAndBackNothing() throws IOException {
        photo("a.jpg");
        // Done with nothing selected gives an empty array, not null.
        assertArrayEquals(new String[0], pressDone(openPicker(new Intent(Action.ACTION_MULTIPLE_PICK))));

        CustomGalleryActivity picker = openPicker(new Intent(Action.ACTION_MULTIPLE_PICK));
        // Leaving without Done sets no result: RESULT_CANCELED and no intent.
        picker.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }

    @Test
    public void theAddTilesPickerMakesAnAlbum() throws IOException {
        String a = photo("a.jpg");
        GridView grid = albumsGrid();
        // With no albums yet, position 0 is the add tile.
        grid.performItemClick(null, 0, 0);
        Intent pick = started(main);
        // Resolving the tile's intent through the package manager shows that the multiple-pick
        // action leads to this picker.
        assertEquals(CustomGalleryActivity.class.getName(),
                main.getPackageManager().resolveActivity(pick, 0).activityInfo.name);

        CustomGalleryActivity picker = openPicker(new Intent(pick));
        ((GridView) picker.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        picker.findViewById(R.id.buttonDone).performClick();
        // Robolectric does not pass a result between activities, so the picker's code and intent
        // are handed to MainActivity by hand.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // A one-photo album stores just that path as its serial.
        assertEquals(a, new AlbumRepo(main).getAlbumList().get(0).photosSerial);
        assertEquals(2, albumsGrid().getAdapter().getCount());
    }
}
