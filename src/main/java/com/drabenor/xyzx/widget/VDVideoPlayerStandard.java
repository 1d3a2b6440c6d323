package com.drabenor.xyzx.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * The app's video player view: JiaoZi's standard player (thumbnail, controls, full screen), used
 * from layouts.
 */
public class VDVideoPlayerStandard extends JZVideoPlayerStandard {

    public VDVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
