/*
 * Runs a countdown on a TextView. Each tick shows the remaining time through
 * DateFormatUtils.getonlySecond and keeps the view unclickable; on finish the view shows
 * R.string.getcode_text and becomes clickable again. As with any CountDownTimer, nothing happens
 * until the caller calls start().
 */
package com.drabenor.xyzx.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.drabenor.xyzx.R;

public class TextViewTimeCountUtil extends CountDownTimer {

    private TextView tv;
    private Context mcontext;

    public TextViewTimeCountUtil(Context context, long millisInFuture, long countDownInterval, TextView tv) {
        super(millisInFuture, countDownInterval);
        this.tv = tv;
        this.mcontext = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tv.setText(DateFormatUtils.getonlySecond(millisUntilFinished));
        if (tv.isClickable()) {
            tv.setClickable(false);
        }
    }

    @Override
    public void onFinish() {
        tv.setText(mcontext.getString(R.string.getcode_text));
        tv.setClickable(true);
    }
}
