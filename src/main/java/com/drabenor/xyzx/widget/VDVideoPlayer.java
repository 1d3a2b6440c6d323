package com.drabenor.xyzx.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayer;

/**
 * The app's name for JiaoZi's player base (cn.jzvd.JZVideoPlayer); callers use its static
 * controls, releaseAllVideos() and backPress().
 */
public abstract class VDVideoPlayer extends JZVideoPlayer {

    public VDVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
