/*
 * An ImageView that keeps, in id, the grid position it was first built for.
 */
package com.fenmetix.pba2;

import android.content.Context;
import android.widget.ImageView;

public class AlbumView extends ImageView {
    int id;
    public AlbumView(Context context) {
        super(context);
    }

    public AlbumView(Context context, int position){
        super(context);
        id=position;
    }
}
