/*
 * Shows one album's photos in a grid whose last cell is an add tile, and keeps the album row in
 * step with every edit. onCreate loads the album by the idAlbum extra and splits its serial string
 * into arrPhoto, the list the grid adapter reads directly. Adding goes through the picker action
 * and comes back in onActivityResult. Deleting starts with a long click that records indexDelPhoto
 * and opens DeletePhotoDialog, whose positive callback removes the photo. Each edit rebuilds
 * arrPhotos and photosSerial from arrPhoto before AlbumRepo.update writes them, and removing the
 * last photo deletes the whole album and closes the screen.
 */
package com.fenmetix.pba2;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class AlbumDetailActivity extends ActionBarActivity implements DeletePhotoDialog.DeletePhotoDialogListener {
    final static String TAG = "AlbumDetailActivity";
    /**
     * Request code shared by the add tile and the add-photo menu item, so both results arrive at
     * the same branch of onActivityResult.
     */
    final static int REQ_LOAD_IMAGE = 1;
    PhotosGridAdapter adapter;
    /**
     * Working copy of the album's photo paths; the adapter holds this same list, so edits made
     * here show once the grid is refreshed.
     */
    ArrayList<String> arrPhoto;
    GridView gridView;
    AlbumRepo albumRepo;
    Album album;
    DeletePhotoDialog delDialog;
    /**
     * Position of the photo chosen for deletion, set by a long click and read when the dialog is
     * confirmed; onSaveInstanceState stores it so it outlives recreation.
     */
    int indexDelPhoto;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);
        // A delete dialog restored after a rotation still refers to the photo pressed before it.
        if (savedInstanceState != null) {
            indexDelPhoto = savedInstanceState.getInt("indexDelPhoto");
        }

        albumRepo = new AlbumRepo(this);
        Intent intent = getIntent();
        // The album list puts idAlbum into the intent when one of its cells is clicked.
        album = albumRepo.getAlbumById(intent.getIntExtra("idAlbum", 0));
        //convert serial string into arrayList object
        arrPhoto = new ArrayList<>(Arrays.asList(album.convertString2Array(album.photosSerial)));
        // The title counts only real photos, not the add tile.
        setTitle(arrPhoto.size() + " Photos");

        adapter = new PhotosGridAdapter(this, arrPhoto);
        gridView = (GridView) findViewById(R.id.gridView);
        ActionBar actionBar = getActionBar();

        // A platform action bar, when present, would cover the top of the grid, so its height is
        // added to the top padding.
        if (actionBar != null) {
            gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop() + actionBar.getHeight(),
                    gridView.getPaddingRight(), gridView.getPaddingBottom());
        }
        gridView.setAdapter(adapter);

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The last position is the add tile and has no photo to delete, so returning false
                // leaves that long press unhandled; with 3 photos, positions 0 to 2 open the
                // dialog and position 3 does not.
                if(arrPhoto.size()>0 && position!=arrPhoto.size()) {
                    indexDelPhoto = position;
                    showDeleteDialog();
                    return true;
                }
                return false;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "TODO: See the real me!");

                // On a plain click only the add tile, at index arrPhoto.size(), does anything: it
                // opens the picker for more photos.
                if (position == arrPhoto.size()) {
                    Intent i = new Intent(Action.ACTION_MULTIPLE_PICK);
                    startActivityForResult(i, REQ_LOAD_IMAGE);
                }

            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or any other request code leaves the album untouched.
        if (requestCode == REQ_LOAD_IMAGE && resultCode == RESULT_OK) {
            // Get the paths returned by the picker
            String all_path[] = data.getStringArrayExtra("all_path");

            // Paths already in the album are skipped, so picking [b, c] for an album of [a, b]
            // gives [a, b, c] and the title reads 3 Photos.
            for (String string : all_path) {
                if(!arrPhoto.contains(string)){
                    arrPhoto.add(string);
                }

            }

            // The row is rewritten whenever the picker returned any path, even if every one of
            // them was a duplicate.
            if (all_path.length > 0) {

                // update() takes the count and the cover from arrPhotos
                album.arrPhotos = arrPhoto.toArray(new String[arrPhoto.size()]);
                album.photosSerial = album.convertArray2String(album.arrPhotos);
                album.numPhotos = arrPhoto.size();

                // updating a row in sqlite
                albumRepo.update(album);
                // refresh gridview
                gridView.invalidateViews();
                // Setting the same adapter again makes the grid rebuild its cells, including the
                // add tile at the new end.
                gridView.setAdapter(adapter);
                setTitle(album.numPhotos + " Photos");
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putInt("indexDelPhoto", indexDelPhoto);
    }

    /**
     * Builds a new dialog for each long click; lastPhoto is set only when a single photo remains,
     * which is the case where confirming deletes the album.
     */
    void showDeleteDialog(){
        delDialog = new DeletePhotoDialog();
        if(arrPhoto.size()==1){
            delDialog.lastPhoto=true;
        }
        delDialog.show(getSupportFragmentManager(),"delete photo dialog");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Removing the entry at indexDelPhoto and rewriting the row makes update() take the first
        // remaining path as cover, so deleting index 0 of [a, b, c] leaves [b, c] with cover b.
        if(arrPhoto.size()>1){
            //the album is still having another photo, just delete and let it live
            arrPhoto.remove(indexDelPhoto);
            album.arrPhotos = arrPhoto.toArray(new String[arrPhoto.size()]);
            album.photosSerial = album.convertArray2String(album.arrPhotos);
            // updating a row in sqlite
            albumRepo.update(album);
            // refresh gridview
            gridView.invalidateViews();
            gridView.setAdapter(adapter);
            setTitle(arrPhoto.size() + " Photos");
        } else {
            //now last photo of the album is deleted, album will be also deleted then finish this activity
            albumRepo.delete(album.id);
            finish();
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        boolean toReturn = false;

        if (id == R.id.action_add_photo) {
            Log.i(TAG, "adding photo");
            startActivityForResult(new Intent(Action.ACTION_MULTIPLE_PICK), REQ_LOAD_IMAGE);
            toReturn = true;

        } else {
            toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }

    /**
     * Feeds the grid from the list passed in, shared with arrPhoto by reference rather than
     * copied, and appends one extra cell for adding photos.
     */
    public class PhotosGridAdapter extends BaseAdapter {
        private ArrayList mPhotos;
        private Context mContext;


        public PhotosGridAdapter(Context c, ArrayList arrPhotos) {
            mContext = c;
            mPhotos = arrPhotos;
        }

        @Override
        public int getCount() {
            // One more than the photo count, because the extra last position is the add tile.
            return mPhotos.size()+1;
        }

        @Override
        public Object getItem(int arg0) {
            // Items and ids are not used; the click listeners work from the position and arrPhoto.
            return null;
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumView imageView;

            // New cells get a fixed 120-pixel square with padding and a white background; recycled
            // cells keep that setup and only get a new image below.
            if (convertView == null) {
                imageView = new AlbumView(parent.getContext(),position);
                imageView.setLayoutParams(new AbsListView.LayoutParams(120, 120));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(8, 8, 8, 8);
                imageView.setCropToPadding(true);
                imageView.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                imageView = (AlbumView) convertView;
            }

            if (position == mPhotos.size()) {
                imageView.setImageResource(R.drawable.add_new);

            } else {

                String pathPhoto = (String) mPhotos.get(position);
                File imgFile = new File(pathPhoto);
                // If the file is missing, the cell shows no image.
                imageView.setImageDrawable(null);
                if (imgFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    // Asks the decoder to subsample instead of loading the full photo, keeping
                    // memory use small for a 120-pixel cell.
                    options.inSampleSize = 6;

                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
                    imageView.setImageBitmap(myBitmap);
                }
            }
            return imageView;
        }


    }

}
