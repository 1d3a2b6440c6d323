/*
 * Loads images for the image viewer through Glide. Each load fetches the URI into a SimpleTarget
 * whose started, ready and failed callbacks are passed one-to-one to the viewer's LoadCallback, so
 * the viewer shows the placeholder, the image or the error drawable as Glide reports them.
 */
package com.drabenor.xyzx.ui.square;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.drabenor.xyzx.widget.drag.ImageWatcher;

public class GlideSimpleLoader implements ImageWatcher.Loader {

    @Override
    public void load(Context context, Uri uri, final ImageWatcher.LoadCallback lc) {
        Glide.with(context)
                .load(uri)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        lc.onResourceReady(resource);
                    }
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Only the error drawable is passed on; the exception is not.
                        lc.onLoadFailed(errorDrawable);
                    }
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        lc.onLoadStarted(placeholder);
                    }
                });
    }
}
