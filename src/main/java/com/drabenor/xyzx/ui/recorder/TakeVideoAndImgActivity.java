/*
 * Full-screen host for RecorderFragment. onCreate sets the translucent status bar and the layout,
 * then looks up the fragment, and onKeyDown hands each key press the activity receives to that
 * fragment.
 */
package com.drabenor.xyzx.ui.recorder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.base.EmptyBaseActivity;
import com.drabenor.xyzx.utils.StatusBarUtils;

public class TakeVideoAndImgActivity extends EmptyBaseActivity {

    private RecorderFragment fragment;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.fullScreenAndTranslateStatusColor(this);
        StatusBarUtils.addStatusViewWithColor(this, R.color.main_stausbar_color);
        setContentView(R.layout.activity_take_video_and_img);
        fragment = (RecorderFragment) getSupportFragmentManager().findFragmentById(R.id.take_fragment);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment decides: true finishes the activity and consumes the event, while false is
        // returned as unhandled without calling super.onKeyDown.
        boolean finishFlag = fragment.onKeyDown(keyCode, event);
        if (finishFlag) {
            finish();
        }
        return finishFlag;

    }
}
