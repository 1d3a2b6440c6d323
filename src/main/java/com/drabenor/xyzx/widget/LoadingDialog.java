/*
 * Modal progress dialog in the Loading style that shows an optional caption; close() dismisses it
 * only while it is on screen.
 */
package com.drabenor.xyzx.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drabenor.xyzx.R;

/**
 * 带提示文字的加载框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String title) {
        super(context, R.style.Loading);
        setContentView(R.layout.dialog_loading_title);
        // Back presses and outside taps cannot cancel it, so only close() or dismiss() end it.
        setCancelable(false);
        TextView titleView = findViewById(R.id.loading_title);
        titleView.setText(title);
        // A null or empty title hides the caption view entirely.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
