/*
 * Backs a grid with a list of image file paths, showing a downsampled decode of the path at each
 * position in a cell inflated from gridview_item. The adapter keeps the caller's list reference
 * rather than a copy, so changes made to that list show once the grid refreshes.
 */
package com.jaltara.gavi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows a thumbnail of each captured photo in a square cell of the capture grid.
 */
public class GridviewAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> filepaths;

    public GridviewAdapter(Context context, ArrayList<String> filepaths) {
        this.context = context;
        this.filepaths = filepaths;
    }

    @Override
    public int getCount() {
        return filepaths.size();
    }

    @Override
    public Object getItem(int position) {
        return filepaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so an id stays tied to an image only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item, parent, false);
        }
        ImageView imageView = convertView.findViewById(R.id.grid_image);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes one pixel in eight along each side, so a 4000 x 3000 photo comes out near 500 x
        // 375, a 64th of the memory.
        options.inSampleSize = 8;
        Bitmap thumbnail = BitmapFactory.decodeFile(filepaths.get(position), options);
        imageView.setImageBitmap(thumbnail);
        return convertView;
    }
}
