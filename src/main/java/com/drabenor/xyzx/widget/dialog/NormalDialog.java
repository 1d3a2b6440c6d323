/*
 * Untitled dialog built from a layout resource: a tap on any view whose id is in clickIds closes
 * the dialog and then passes that view to the ItemClickListener.
 */
package com.drabenor.xyzx.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * 以给定布局显示的对话框；点击 clickIds 中的控件时关闭对话框并回调 ItemClickListener
 */
public class NormalDialog extends Dialog implements View.OnClickListener {
    private ItemClickListener mListener;

    public interface ItemClickListener {
        void onItemClicked(NormalDialog dialog, View view);
    }

    public NormalDialog(Context context, int layoutRes, int[] clickIds) {
        super(context);
        // Must come before setContentView, because the platform rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        for (int id : clickIds) {
            // Every id must exist in the layout; otherwise findViewById returns null and this line
            // throws.
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the callback, so it is already closed when the listener
        // runs.
        dismiss();
        if (mListener != null) {
            mListener.onItemClicked(this, v);
        }
    }
}
