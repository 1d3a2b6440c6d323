/*
 * Builder-style front for ImageWatcher: with() creates the watcher for an activity and a loader,
 * and the setters pass options on and return the helper for chaining. show() adds the watcher
 * full-size to the activity's content view on first use, then opens it. handleBackPressed lets the
 * activity close the viewer from its own back handling.
 */
package com.drabenor.xyzx.widget.drag;

import android.app.Activity;
import android.net.Uri;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Puts an ImageWatcher over the activity's content the first time pictures are shown.
 */
public class ImageWatcherHelper {
    private final Activity mActivity;
    private final ImageWatcher mWatcher;

    private ImageWatcherHelper(Activity activity, ImageWatcher.Loader loader) {
        mActivity = activity;
        mWatcher = new ImageWatcher(activity);
        mWatcher.setLoader(loader);
    }

    public static ImageWatcherHelper with(Activity activity, ImageWatcher.Loader loader) {
        return new ImageWatcherHelper(activity, loader);
    }

    public ImageWatcherHelper setErrorImageRes(int resId) {
        mWatcher.setErrorImageRes(resId);
        return this;
    }

    public ImageWatcherHelper setOnStateChangedListener(ImageWatcher.OnStateChangedListener listener) {
        mWatcher.setOnStateChangedListener(listener);
        return this;
    }

    public ImageWatcherHelper setLoadingUIProvider(ImageWatcher.LoadingUIProvider provider) {
        mWatcher.setLoadingUIProvider(provider);
        return this;
    }

    public void show(ImageView clicked, SparseArray<ImageView> imageViews, List<Uri> urls) {
        // addView throws for a view that already has a parent, so the watcher is attached only on
        // the first show and reused afterwards.
        if (mWatcher.getParent() == null) {
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mWatcher,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mWatcher.show(clicked, imageViews, urls);
    }

    public boolean handleBackPressed() {
        // False means the viewer was already hidden, so the activity should then take its default
        // back action.
        return mWatcher.handleBackPressed();
    }
}
