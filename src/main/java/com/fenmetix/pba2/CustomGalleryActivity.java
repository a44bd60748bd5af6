/*
 * Recursively scans the external storage once at creation and keeps one CustomGallery for each
 * file whose name ends in .jpg, .jpeg or .png in any case. The grid adapter and both click
 * handlers all index that same list by position. A tap flips an item's isSelected flag and redraws
 * the grid. Done gathers the flagged paths, in list order, into a String array under "all_path"
 * and finishes with RESULT_OK.
 */
package com.fenmetix.pba2;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The photo picker behind Action.ACTION_MULTIPLE_PICK: lists the image files on the external
 * storage, a tap selects or unselects one, and Done returns the selected paths in "all_path".
 */
public class CustomGalleryActivity extends ActionBarActivity {
    /**
     * Filled only by addImages before the adapter exists; a grid position is an index into this
     * list, so its order must not change while the screen is up.
     */
    ArrayList<CustomGallery> arrGallery = new ArrayList<>();
    GalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_gallery);

        // The scan has to finish before the adapter is attached, because getCount reads this
        // list's size. If the storage directory can't be listed, the grid stays empty.
        addImages(Environment.getExternalStorageDirectory());
        adapter = new GalleryAdapter();
        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomGallery item = arrGallery.get(position);
                // A second tap on the same cell unselects it again, so tapping b twice leaves only
                // the other taps selected.
                item.isSelected = !item.isSelected;
                // Redrawing makes getView run again, which recolours each frame from its item's
                // flag.
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paths are kept in scan order. With nothing selected the result is an empty
                // array, not a missing extra.
                ArrayList<String> selected = new ArrayList<>();
                for (CustomGallery item : arrGallery) {
                    if (item.isSelected) {
                        selected.add(item.sdcardPath);
                    }
                }
                Intent data = new Intent();
                data.putExtra("all_path", selected.toArray(new String[selected.size()]));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    // adds the .jpg, .jpeg and .png files under dir, folders included
    private void addImages(File dir) {
        // listFiles gives null for an unreadable folder, which then adds nothing instead of
        // failing.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Descends into every subfolder, so the list holds images from all depths, such as
                // DCIM/deep/c.png.
                addImages(file);
            } else if (file.getName().toLowerCase(Locale.US).matches(".*\\.(jpg|jpeg|png)")) {
                CustomGallery item = new CustomGallery();
                item.sdcardPath = file.getAbsolutePath();
                arrGallery.add(item);
            }
        }
    }

    /**
     * One cell per image; a selected one has a coloured frame, the others a white one.
     */
    public class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return arrGallery.size();
        }

        @Override
        public Object getItem(int position) {
            return arrGallery.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Items carry no ID of their own, so the position serves as the ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as it is; only a newly made one gets its size, scaling and
            // padding.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(parent.getContext());
                // The 120 by 120 size is in pixels, because AbsListView.LayoutParams takes raw
                // pixel values.
                imageView.setLayoutParams(new AbsListView.LayoutParams(120, 120));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The 8 pixel padding leaves a band of background around the image, and that band
                // is the coloured frame. Cropping to the padding keeps the centre-cropped image
                // from covering it.
                imageView.setPadding(8, 8, 8, 8);
                imageView.setCropToPadding(true);
            }
            CustomGallery item = arrGallery.get(position);
            // The colour is set on every call because a recycled cell may still show the previous
            // item's frame.
            imageView.setBackgroundColor(getResources().getColor(item.isSelected ? R.color.selected : R.color.white));

            BitmapFactory.Options options = new BitmapFactory.Options();
            // downsizing image as it throws OutOfMemory Exception for larger images
            options.inSampleSize = 6;
            // BitmapFactory rounds inSampleSize down to a power of two, so 6 decodes at a quarter
            // of each side: a 4000x3000 file becomes 1000x750. A file that can't be decoded gives
            // null, which clears the cell's image.
            imageView.setImageBitmap(BitmapFactory.decodeFile(item.sdcardPath, options));
            return imageView;
        }
    }
}
