package com.fenmetix.pba2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AlbumsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AlbumsFragment extends Fragment implements DeleteFragmentDialog.DeleteFragmentDialogListener {
    final static String TAG = "AlbumsFragment";
    /**
     * The request codes separate picker results from returns from the detail screen.
     */
    final static int REQ_LOAD_IMAGE = 1;
    final static int REQ_ALBUM_DETAIL = 2;
    private OnFragmentInteractionListener mListener;
    private AlbumsGridAdapter adapter;
    private GridView gridview;
    private AlbumRepo albumRepo;
    /**
     * Holds Album objects. The adapter shares this list until a detail return replaces both.
     */
    private ArrayList arrAlbum;
    int indexDelAlbum;


    public AlbumsFragment() {
        // Required empty public constructor
    }

      public static AlbumsFragment newInstance() {
        return new AlbumsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A delete dialog restored after a rotation still refers to the album pressed before it.
        if (savedInstanceState != null) {
            indexDelAlbum = savedInstanceState.getInt("indexDelAlbum");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("indexDelAlbum", indexDelAlbum);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_albums, container, false);

        albumRepo = new AlbumRepo(getActivity());
        arrAlbum = albumRepo.getAlbumList();
        adapter = new AlbumsGridAdapter(getActivity(), arrAlbum);

        gridview = (GridView) v.findViewById(R.id.gridView);
        // Pads the grid below the action bar when the activity has one.
        ActionBar actionBar= getActivity().getActionBar();
        if (actionBar != null) {
            gridview.setPadding(gridview.getPaddingLeft(), gridview.getPaddingTop() + actionBar.getHeight(),
                    gridview.getPaddingRight(), gridview.getPaddingBottom());
        }
        gridview.setAdapter(adapter);

        gridview.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The cell after the last album is the add tile.
                if(position==arrAlbum.size()){
                    //add an album
                    addAlbum();
                } else {
                    //see album detail
                    int idAlbum = ((Album) arrAlbum.get(position)).id;
                    Intent intent = new Intent(getActivity(), AlbumDetailActivity.class);
                    intent.putExtra("idAlbum", idAlbum);
                    // Started for a result so the list reloads when the detail screen closes,
                    // whatever its result code.
                    startActivityForResult(intent, REQ_ALBUM_DETAIL);
                }

            }
        });

        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only real albums can be deleted, never the add tile.
                if(arrAlbum.size()>0&&i!=arrAlbum.size()) {
                    //show dialog to delete album
                    indexDelAlbum = i;
                    showDeleteDialog();
                    return true;
                }
                return false;
            }
        });

        return v;
    }

    private void addAlbum(){
            Intent i = new Intent(Action.ACTION_MULTIPLE_PICK);
            startActivityForResult(i, REQ_LOAD_IMAGE);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
            // Get the paths returned by the picker
            String all_path[] = data.getStringArrayExtra("all_path");

            // An empty pick creates no album.
            if (all_path.length > 0) {
                // creating new album
                Album newAlbum = new Album();
                newAlbum.name = "new album";
                //use the 1st photo in the path as a cover
                newAlbum.coverImg=all_path[0];
                //convert array of photo's urls into string (serialize it)
                newAlbum.photosSerial=newAlbum.convertArray2String(all_path);
                newAlbum.numPhotos=all_path.length;
                // inserting new album
                int idNewAlbum = albumRepo.insert(newAlbum);
                newAlbum.id = idNewAlbum;
                // adding new album to list array
                arrAlbum.add(newAlbum);
                adapter.notifyDataSetChanged();
                
                gridview.setAdapter(adapter);


            }
        } else if(requestCode == REQ_ALBUM_DETAIL){
            arrAlbum = albumRepo.getAlbumList();
            // A new adapter is needed because the old one still holds the previous list.
            adapter = new AlbumsGridAdapter(getActivity(), arrAlbum);
            // refresh gridview
            gridview.invalidateViews();
            gridview.setAdapter(adapter);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_fragment_albums, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();



        if (id == R.id.action_add_album) {
            addAlbum();
        }

        return false;
    }

    /**
     * Shows one cell per album plus a trailing add tile, using a view holder stored in each cell's
     * tag.
     */
    public class AlbumsGridAdapter extends BaseAdapter {
        private ArrayList mAlbums;
        private Context mContext;
        ViewHolderItem viewHolder;


        public AlbumsGridAdapter(Context c, ArrayList arrAlbums) {
            mContext = c;
            mAlbums = arrAlbums;



        }

        @Override
        public int getCount() {
            return mAlbums.size()+1;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }




        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;


            if ( v == null )
            {
                // The adapter's context must be an Activity for this cast to succeed.
                LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
                v = inflater.inflate( R.layout.album_view_item, parent, false );
                viewHolder = new ViewHolderItem();

                viewHolder.txtvNumOfPhotos = (TextView) v.findViewById(R.id.textViewNumOfPhotos);

                v.setTag( viewHolder );

                ImageView imageView = (ImageView) v.findViewById( R.id.imageViewCoverAlbum );

                // These are pixels, and they are set only when the cell is first inflated.
                imageView.getLayoutParams().width = 120; // or any size
                imageView.getLayoutParams().height = 120; // or any size

                viewHolder.imgvCoverAlbum=imageView;

            }
            else
            {
                // View already defined
                // we get it
                viewHolder = (ViewHolderItem) v.getTag();
            }

            if(position==mAlbums.size()){
                //set image as 'add new' icon
            viewHolder.imgvCoverAlbum.setImageResource(R.drawable.add_new);

            }
            else {
                Album album = (Album)mAlbums.get(position);
                //without a cover image, the cell shows no image
                viewHolder.imgvCoverAlbum.setImageDrawable(null);
                if(album.coverImg!=null){
                    File imgFile = new File(album.coverImg);
                    if (imgFile.exists()) {
                        Log.i(TAG,"imgFile is " + imgFile);

                        BitmapFactory.Options options = new BitmapFactory.Options();

                        // downsizing image as it throws OutOfMemory Exception for larger
                        // images
                        options.inSampleSize = 6;

                        // The sample size of 6 rounds down to 4, so a 4000x3000 cover decodes at
                        // 1000x750.
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);

                        viewHolder.imgvCoverAlbum.setImageBitmap(myBitmap);
                    }

                }
                // The count shown is the one from getAlbumList or from creation, not the stored
                // column.
                viewHolder.txtvNumOfPhotos.setText(album.numPhotos + " Photos");
            }
            return v;
        }






    }

    static class ViewHolderItem {
        ImageView imgvCoverAlbum;
        TextView txtvNumOfPhotos;
    }

    void showDeleteDialog(){
        DialogFragment newFragment = new DeleteFragmentDialog();
        // Registers this fragment as the dialog's target, with request code 100.
        newFragment.setTargetFragment(AlbumsFragment.this,100);
        newFragment.show(getFragmentManager(),"delete dialog");
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // indexDelAlbum is set by the long click that opened the dialog and kept across
        // recreation, so the list must not change before the user confirms.
        Album album = (Album)arrAlbum.get(indexDelAlbum);
        albumRepo.delete(album.id);
        // Removing from the shared list also changes the adapter's data.
        arrAlbum.remove(indexDelAlbum);
        adapter.notifyDataSetChanged();
        gridview.setAdapter(adapter);
    }

    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {

    }

    /**
     * Callback for passing interaction events from this fragment
     * to its activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
