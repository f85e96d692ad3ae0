/*
 * Backs an AbsListView grid with one ImageView per bitmap and uses the position as the item id. A
 * passed-in view is reused when it is an ImageView. Otherwise a new view is built at 80dp square
 * with 2dp padding and a centre crop.
 */
package com.quadetec.datatrakdirect.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quadetec.datatrakdirect.helpers.Utilities;

import java.util.ArrayList;

/**
 * Grid of square thumbnails, one per bitmap, in list order.
 */
public class GridAdapter extends BaseAdapter {

    /**
     * The list is stored as passed, not copied, so changes to it show only after the adapter is
     * told that the data changed.
     */
    private final ArrayList<Bitmap> images;

    public GridAdapter(ArrayList<Bitmap> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid, so getItem and getView are never asked for a position.
        return images != null ? images.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A recycled ImageView keeps its size, crop and padding, so only its bitmap is replaced.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(parent.getContext());
            int size = Utilities.dpToPx(80);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int pad = Utilities.dpToPx(2);
            imageView.setPadding(pad, pad, pad, pad);
        }
        imageView.setImageBitmap(images.get(position));
        return imageView;
    }
}
