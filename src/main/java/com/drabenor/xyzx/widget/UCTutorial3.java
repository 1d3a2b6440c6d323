/*
 * Last tutorial page, inflated from uc_tutorial3; getStart exposes its start button so the host
 * can attach a click handler.
 */
package com.drabenor.xyzx.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.drabenor.xyzx.R;

/**
 * 引导页第 3 页，带开始按钮
 */
public class UCTutorial3 extends FrameLayout {

    public UCTutorial3(Context context) {
        super(context);
        inflate(context, R.layout.uc_tutorial3, this);
    }

    public View getStart() {
        return findViewById(R.id.tutorial_start);
    }
}
