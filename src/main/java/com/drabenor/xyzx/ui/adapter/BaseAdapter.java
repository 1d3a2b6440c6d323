package com.drabenor.xyzx.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over a list. The view type is the index of the item layout given to the
 * constructor (0 unless a subclass overrides getItemViewType).
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {
    protected Context mContext;
    protected List<T> mList;
    // the same two, under the names the album adapters read
    protected Context context;
    protected List<T> dataList;
    private final int[] mLayoutIds;

    public BaseAdapter(Context context, List<T> list, int... layoutIds) {
        mContext = this.context = context;
        mList = dataList = list;
        mLayoutIds = layoutIds;
    }

    protected abstract void bindData(BaseHolder holder, T data, int position);

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = mLayoutIds[viewType];
        return new BaseHolder(mContext, layoutId, LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        bindData(holder, mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
