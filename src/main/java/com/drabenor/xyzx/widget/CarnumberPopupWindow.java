/*
 * Builds an 8-column grid of plate prefixes, shows it at the bottom of parent as soon as it is
 * constructed, and passes the tapped prefix to the listener.
 */
package com.drabenor.xyzx.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

/**
 * 车牌省份简称选择：在 parent 底部（上移 yOff）弹出简称表格，选中一个回调 OnItem
 */
public class CarnumberPopupWindow extends PopupWindow {
    /** the first characters a plate may start with, besides A-Z */
    private static final String[] PREFIXES = {"京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘", "皖",
            "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏",
            "川", "宁", "琼", "使", "领"};
    /**
     * May be set after showing; taps before that are ignored.
     */
    private OnListItemListener listener;

    public interface OnListItemListener {
        void OnItem(String s);
    }

    public CarnumberPopupWindow(Activity activity, View parent, int yOff) {
        super(activity);
        GridView grid = new GridView(activity);
        // The 33 prefixes fill 4 rows of 8 and a fifth row with one.
        grid.setNumColumns(8);
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, PREFIXES));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (listener != null) {
                    // position indexes PREFIXES directly, since the adapter shows that array in
                    // order.
                    listener.OnItem(PREFIXES[position]);
                }
            }
        });
        setContentView(grid);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable, so the popup takes the back key and outside taps.
        setFocusable(true);
        // With bottom gravity a positive yOff lifts the grid above the bottom edge.
        showAtLocation(parent, Gravity.BOTTOM, 0, yOff);
    }

    public void setOnListItemListener(OnListItemListener listener) {
        this.listener = listener;
    }
}
