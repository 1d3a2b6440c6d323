/*
 * Item view holder that remembers its layout id, tags its root view with itself so the holder can
 * be found from the view, and caches child lookups by id.
 */
package com.drabenor.xyzx.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

public class BaseHolder extends RecyclerView.ViewHolder {
    private Context mContext;
    private int mLayoutId;
    private View mContentView;
    private SparseArray<View> mViews;

    public BaseHolder(Context context,int layoutId, View itemView) {
        super(itemView);
        mViews = new SparseArray<View>();
        this.mContext = context;
        this.mLayoutId= layoutId;
        mContentView = itemView;
        mContentView.setTag(this);
    }

    /**
     * 通过viewId获取控件
     */
    public <V extends View> V getView(int viewId) {
        // Each id is searched in the item tree only once and later calls return the cached view,
        // but a missing id caches null and is searched again on every call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mContentView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public int getmLayoutId(){
        return mLayoutId;
    }

    public View getItemView() {
        return mContentView;
    }

    public void setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
    }

    public void setVisible(int viewId, boolean isShow) {
        // The view must be an ImageView or this cast fails; hiding uses GONE, so the view gives up
        // its layout space.
        ImageView view = getView(viewId);
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

}
