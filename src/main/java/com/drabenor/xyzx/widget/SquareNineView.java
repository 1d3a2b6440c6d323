/*
 * Displays the pictures of a square-feed grid: displayImage loads each picture's thumbnail path
 * from the media server with Glide, showing a default image until it arrives.
 */
package com.drabenor.xyzx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.MessagePath;
import com.drabenor.xyzx.utils.ActivityUtils;

/**
 * The picture grid of a square feed item: thumbnails from the file server.
 */
public class SquareNineView extends AbstracNineGridLayout {

    public SquareNineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void displayImage(ImageView imageView, MessagePath path) {
        // When ActivityUtils rejects the context, the load is skipped and the cell keeps whatever
        // image it already had.
        if (ActivityUtils.isValidContextForGlide(getContext())) {
            // RESULT caches the resized image on disk, so showing it again at the same size skips
            // decoding.
            Glide.with(getContext())
                    .load("http://dfs.media-server.example:9888/" + path.getThumfilePath())
                    .placeholder(R.drawable.default_load_bg)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
        }
    }
}
