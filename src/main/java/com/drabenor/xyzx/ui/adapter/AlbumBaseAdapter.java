/*
 * Base for album list adapters that wires two click targets in each item, the image and the check
 * area, to an optional OnItemChildClickedListener, and keeps the selection state subclasses read
 * while binding. Subclasses call bindImageClick and bindCheckedClick from their binding code, and
 * the check icon is then redrawn from selectedFileList after the listener answers.
 */
package com.drabenor.xyzx.ui.adapter;

import android.content.Context;
import android.view.View;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.PicFile;
import com.drabenor.xyzx.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 *  相册列表适配器基类
 */
public abstract class AlbumBaseAdapter<T> extends BaseAdapter<T> {
    protected int selectMode = 1;
    protected int selectState = 0;
    protected boolean hasSelected = false;
    /**
     * File paths of selected items. getSelectedFileList hands out this same list, so the listener
     * can edit it before the check icon is redrawn from it.
     */
    protected ArrayList<String> selectedFileList = new ArrayList<>();
    /**
     * 子View点击事件
     */
    public interface OnItemChildClickedListener {
        void onImgClicked(int position, PicFile node);
        /**
         * Return 1 to make the adapter redraw the check icon; any other value leaves the icon as
         * it is.
         */
        int onCheckedClicked(PicFile node, int position);
    }

    protected OnItemChildClickedListener childClickListener;

    public void setOnItemChildClickedListener(OnItemChildClickedListener listener) {
        this.childClickListener = listener;
    }

    public AlbumBaseAdapter(Context context, List<T> datas, int... itemLayoutIds) {
        super(context, datas, itemLayoutIds);
    }

    protected void bindImageClick(BaseHolder holder, final PicFile picFile, final int position) {
        holder.getView(R.id.iv_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childClickListener != null) {
                    childClickListener.onImgClicked(position, picFile);
                }
            }
        });
    }

    protected void bindCheckedClick(final BaseHolder holder, final PicFile picFile, final int position) {
        // With no holder or file nothing is bound, so a recycled view keeps whatever click
        // listener it had before.
        if (holder == null || picFile == null) {
            return;
        }
        holder.getView(R.id.iv_photo_checked_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childClickListener != null) {
                    int result = childClickListener.onCheckedClicked(picFile, position);
                    L.e("result = " + result);
                    // The icon follows list membership after the callback rather than toggling: it
                    // shows checked only if the path is in selectedFileList now.
                    if (result == 1) {
                        if (selectedFileList.contains(picFile.getFilePath()) ) {
                            holder.setImageResource(R.id.iv_photo_checked, R.drawable.ic_checked);
                        } else {
                            holder.setImageResource(R.id.iv_photo_checked, R.drawable.ic_uncheck);
                        }
                    }
                }
            }
        });
    }

    public void setHasSelected(boolean hasSelected) {
        this.hasSelected = hasSelected;
    }

    public boolean isHasSelected() {
        return hasSelected;
    }

    public ArrayList<String> getSelectedFileList() {
        return selectedFileList;
    }
}
