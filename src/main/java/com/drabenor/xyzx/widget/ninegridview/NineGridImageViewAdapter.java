/*
 * Callbacks a NineGridImageView uses for its cells: making each ImageView, loading one data item
 * into it, and handling taps.
 */
package com.drabenor.xyzx.widget.ninegridview;

import android.content.Context;
import android.util.SparseArray;
import android.widget.ImageView;

import java.util.List;

/**
 * Loads the pictures of a NineGridImageView and handles taps on them.
 */
public abstract class NineGridImageViewAdapter<T> {

    protected abstract void onDisplayImage(Context context, ImageView imageView, T t, int position);

    /**
     * The default cell view crops its picture to fill the square; override this for another view
     * or scale type.
     */
    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * Receives the tapped index, the full data list and all cell views keyed by index.
     */
    protected abstract void onItemImageClick(Context context, ImageView imageView, int index, List<T> list, SparseArray<ImageView> imageViews);
}
