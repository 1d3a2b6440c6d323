package com.drabenor.xyzx.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView 适配器基类：视图类型 n 用第 n 个布局，子类在 bindData 中绑定一行
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<BaseHolder> {
    protected Context mContext;
    protected List<T> mList;
    private final int[] mLayoutIds;

    public BaseAdapter(Context context, List<T> list, int... layoutIds) {
        mContext = context;
        mList = list;
        mLayoutIds = layoutIds;
    }

    protected abstract void bindData(BaseHolder holder, T data, int position);

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutIds[viewType], parent, false);
        return new BaseHolder(mContext, mLayoutIds[viewType], view);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        bindData(holder, mList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
