/*
 * Black full-screen overlay holding a ViewPager of pictures; it stays hidden until show() is
 * called. show builds a fresh adapter over the given URIs, jumps to the tapped picture and reports
 * the enter state. Each page makes an image and an optional loading view, then asks the Loader for
 * its URI and updates both views from the LoadCallback. handleBackPressed, which a tap on any
 * picture also triggers, hides the overlay and reports the exit state. The loader must be set
 * before show; the provider, listener and error resource are optional.
 */
package com.drabenor.xyzx.widget.drag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

/**
 * Full-screen picture viewer: the pictures of a grid, one page each, loaded through a Loader
 * with a loading view while they come. A tap on a picture closes it.
 */
public class ImageWatcher extends FrameLayout {
    /**
     * State tags passed as actionTag to OnStateChangedListener when display begins and ends.
     */
    public static final int STATE_ENTER_DISPLAYING = 3;
    public static final int STATE_EXIT_HIDING = 4;

    private final ViewPager mPager;
    private Loader mLoader;
    private LoadingUIProvider mLoadingUIProvider;
    private OnStateChangedListener mStateListener;
    /**
     * 0 means no resource is set, and a failed load then shows the loader's own error drawable.
     */
    private int mErrorImageRes;
    /**
     * URIs of the open gallery. show sets them, and the adapter and handleBackPressed read them,
     * so neither works before the first show.
     */
    private List<Uri> mUrls;

    public interface Loader {
        void load(Context context, Uri uri, LoadCallback lc);
    }

    /**
     * The adapter starts its loading view on onLoadStarted and stops it on onResourceReady or
     * onLoadFailed.
     */
    public interface LoadCallback {
        void onResourceReady(Drawable resource);

        void onLoadFailed(Drawable errorDrawable);

        void onLoadStarted(Drawable placeholder);
    }

    /**
     * Makes one loading view per page; start and stop receive that same view.
     */
    public interface LoadingUIProvider {
        View initialView(Context context);

        void start(View loadingView);

        void stop(View loadingView);
    }

    public interface OnStateChangedListener {
        /**
         * show is the only caller of onStateChangeUpdate and always passes 1f, since no animation
         * runs.
         */
        void onStateChangeUpdate(ImageWatcher imageWatcher, ImageView clicked, int position, Uri uri, float animatedValue, int actionTag);

        void onStateChanged(ImageWatcher imageWatcher, int position, Uri uri, int actionTag);
    }

    public ImageWatcher(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    void setLoader(Loader loader) {
        mLoader = loader;
    }

    void setErrorImageRes(int resId) {
        mErrorImageRes = resId;
    }

    void setLoadingUIProvider(LoadingUIProvider provider) {
        mLoadingUIProvider = provider;
    }

    void setOnStateChangedListener(OnStateChangedListener listener) {
        mStateListener = listener;
    }

    /**
     * Opens the viewer on the picture of the tapped view.
     */
    void show(ImageView clicked, SparseArray<ImageView> imageViews, List<Uri> urls) {
        mUrls = urls;
        // indexOfValue compares by identity, so clicked must be the very ImageView stored in the
        // array; if it is absent, the first picture opens.
        int index = imageViews.indexOfValue(clicked);
        // The array maps picture position to view, so the key, not the array index, is the
        // position.
        int position = index < 0 ? 0 : imageViews.keyAt(index);
        // A new adapter each time discards the pages of the previous gallery.
        mPager.setAdapter(new ImagePagerAdapter());
        mPager.setCurrentItem(position, false);
        setVisibility(VISIBLE);
        if (mStateListener != null) {
            // With a listener set, urls must contain position, so an empty list throws here.
            mStateListener.onStateChangeUpdate(this, clicked, position, urls.get(position), 1f, STATE_ENTER_DISPLAYING);
            mStateListener.onStateChanged(this, position, urls.get(position), STATE_ENTER_DISPLAYING);
        }
    }

    /**
     * Closes the viewer when it is open; false when there was nothing to close.
     */
    boolean handleBackPressed() {
        // Already hidden: returning false tells the caller to handle the back press itself.
        if (getVisibility() != VISIBLE) {
            return false;
        }
        setVisibility(GONE);
        // Reads the page showing when the viewer closes, which may differ from the page it opened
        // on.
        int position = mPager.getCurrentItem();
        if (mStateListener != null) {
            mStateListener.onStateChanged(this, position, mUrls.get(position), STATE_EXIT_HIDING);
        }
        return true;
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own root view, so an identity check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(getContext());
            final ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the picture closes the viewer, just as back would.
                    handleBackPressed();
                }
            });
            page.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Without a provider no loading view is made, and its start and stop are never called.
            final View loading = mLoadingUIProvider == null ? null : mLoadingUIProvider.initialView(getContext());
            if (loading != null) {
                page.addView(loading);
            }
            container.addView(page);
            // mLoader is used here without a check, so it must be set before any page is created.
            mLoader.load(getContext(), mUrls.get(position), new LoadCallback() {
                @Override
                public void onResourceReady(Drawable resource) {
                    stopLoading(loading);
                    image.setImageDrawable(resource);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    stopLoading(loading);
                    // A configured error resource takes priority over the loader's errorDrawable.
                    if (mErrorImageRes != 0) {
                        image.setImageResource(mErrorImageRes);
                    } else {
                        image.setImageDrawable(errorDrawable);
                    }
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    if (loading != null) {
                        mLoadingUIProvider.start(loading);
                    }
                    // The placeholder fills the image until onResourceReady replaces it.
                    image.setImageDrawable(placeholder);
                }
            });
            return page;
        }

        private void stopLoading(View loading) {
            if (loading != null) {
                mLoadingUIProvider.stop(loading);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The pager removes pages beyond its offscreen limit and recreates them, with a new
            // load, when they come back.
            container.removeView((View) object);
        }
    }
}
