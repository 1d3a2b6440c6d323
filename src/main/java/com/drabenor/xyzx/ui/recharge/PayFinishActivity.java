/*
 * Shows the payment-finished screen, and a tap on its confirm button sends the user back to
 * MainActivity.
 */
package com.drabenor.xyzx.ui.recharge;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.drabenor.xyzx.MainActivity;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.base.BaseActivity;

public class PayFinishActivity extends BaseActivity {

    private TextView sure_btn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pay_finish;
    }

    @Override
    protected void initViews() {
        titleView.setText(getResources().getString(R.string.payfinish));
        sure_btn = findViewById(R.id.sure_btn);

        // The activity itself is the listener, so taps on this button arrive in onClick below.
        sure_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; only the confirm button is handled here.
        super.onClick(v);
        if (v.getId() == R.id.sure_btn) {
            Intent intent = new Intent(this, MainActivity.class);
            // These flags start MainActivity as the root of a task, and reset that task if it is
            // brought to the front.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
        }
    }
}
