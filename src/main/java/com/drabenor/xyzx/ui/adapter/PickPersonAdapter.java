/*
 * ListView adapter that shows an array of strings in the platform's one-line text row, numbered or
 * not. Item ids are the positions, and rows are reused through convertView.
 */
package com.drabenor.xyzx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 说明文字列表：mode 0 每行原样显示，mode 1（操作步骤）每行前加序号
 */
public class PickPersonAdapter extends android.widget.BaseAdapter {
    private final Context mContext;
    private final String[] items;
    /**
     * Only the value 1 adds numbers. Any other value shows each line as it is.
     */
    private final int mode;

    public PickPersonAdapter(Context context, String[] items, int mode) {
        this.mContext = context;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(mode == 1 ? (position + 1) + ". " + items[position] : items[position]);
        return convertView;
    }
}
