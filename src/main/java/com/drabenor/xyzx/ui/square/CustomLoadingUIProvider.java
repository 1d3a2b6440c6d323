/*
 * Supplies the loading indicator for ImageWatcher: a centred ImageView showing the dice_action
 * drawable. start makes it visible and runs its frame animation, and stop halts the animation and
 * hides the view.
 */
package com.drabenor.xyzx.ui.square;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.widget.drag.ImageWatcher;

public class CustomLoadingUIProvider implements ImageWatcher.LoadingUIProvider {

    /**
     * One LayoutParams instance is shared by every view this provider creates; its gravity is set
     * to center on each initialView call.
     */
    private final FrameLayout.LayoutParams lpCenterInParent = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    
    @Override
    public View initialView(Context context) {
        ImageView re = new ImageView(context);
        lpCenterInParent.gravity = Gravity.CENTER;
        re.setLayoutParams(lpCenterInParent);
        re.setImageResource(R.drawable.dice_action);
        return re;
    }
    
    @Override
    public void start(View loadingView) {
        loadingView.setVisibility(View.VISIBLE);
        // The cast requires dice_action to be an AnimationDrawable; any other drawable throws
        // here.
        AnimationDrawable ad = (AnimationDrawable) ((ImageView) loadingView).getDrawable();
        ad.start();
    }

    @Override
    public void stop(View loadingView) {
        AnimationDrawable ad = (AnimationDrawable) ((ImageView) loadingView).getDrawable();
        ad.stop();
        // GONE, rather than INVISIBLE, frees the space the view took in its parent.
        loadingView.setVisibility(View.GONE);
    }
}
