/*
 * Empty bodies for two of the three SeekBar listener methods, so subclasses need only implement
 * onStopTrackingTouch.
 */
package com.drabenor.xyzx.ui.callback;

import android.widget.SeekBar;

public abstract class OnSimpleSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
}
