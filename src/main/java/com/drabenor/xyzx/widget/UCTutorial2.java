/*
 * Second tutorial page: a FrameLayout that inflates uc_tutorial2 into itself when built from code.
 */
package com.drabenor.xyzx.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.drabenor.xyzx.R;

/**
 * 引导页第 2 页
 */
public class UCTutorial2 extends FrameLayout {

    public UCTutorial2(Context context) {
        super(context);
        inflate(context, R.layout.uc_tutorial2, this);
    }
}
