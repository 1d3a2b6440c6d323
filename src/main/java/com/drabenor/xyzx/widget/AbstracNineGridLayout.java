package com.drabenor.xyzx.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ImageView;

import com.drabenor.xyzx.bean.MessagePath;
import com.drabenor.xyzx.widget.ninegridview.NineGridImageView;
import com.drabenor.xyzx.widget.ninegridview.NineGridImageViewAdapter;

import java.util.List;

/**
 * The grid of NineGridImageView (style grid) over a list of pictures. Subclasses load each
 * picture; a tap goes to the callback with every picture view of the grid.
 */
public abstract class AbstracNineGridLayout extends NineGridImageView<MessagePath> {
    private PicItemCallBack mCallBack;

    public interface PicItemCallBack {
        void onPicItemClick(ImageView currentImageView, SparseArray<ImageView> imageViews, List<MessagePath> msgList);
    }

    public AbstracNineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new NineGridImageViewAdapter<MessagePath>() {
            @Override
            protected void onDisplayImage(Context context, ImageView imageView, MessagePath path, int position) {
                displayImage(imageView, path);
            }

            @Override
            protected void onItemImageClick(Context context, ImageView imageView, int index, List<MessagePath> list, SparseArray<ImageView> imageViews) {
                if (mCallBack != null) {
                    mCallBack.onPicItemClick(imageView, imageViews, list);
                }
            }
        });
    }

    protected abstract void displayImage(ImageView imageView, MessagePath path);

    public void setCallBack(PicItemCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Shows the pictures of the list (an empty list hides the grid).
     */
    public void render(List<MessagePath> paths) {
        setImagesData(paths, STYLE_GRID);
    }
}
