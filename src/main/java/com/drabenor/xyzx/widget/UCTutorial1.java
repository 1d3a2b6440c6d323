/*
 * First tutorial page: a FrameLayout that inflates uc_tutorial1 into itself when built from code.
 */
package com.drabenor.xyzx.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.drabenor.xyzx.R;

/**
 * 引导页第 1 页
 */
public class UCTutorial1 extends FrameLayout {

    public UCTutorial1(Context context) {
        super(context);
        inflate(context, R.layout.uc_tutorial1, this);
    }
}
