/*
 * Menu screen with two entries, the move-car code and rescue. Tapping the move-car entry checks
 * two stored values, the car phone and the move code. With both present it opens the bound-info
 * screen, and otherwise the binding screen.
 */
package com.drabenor.xyzx.ui.square;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.ui.square.movecar.BindCarActivity;
import com.drabenor.xyzx.ui.square.movecar.BindCarInfoActivity;
import com.drabenor.xyzx.ui.square.thirdservice.RescueActivity;
import com.drabenor.xyzx.utils.SpUtils;

/**
 * 全部服务：挪车码（未绑定时去绑定，已绑定时查看）与救援服务
 */
public class AllServiceActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all_service;
    }

    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.all_service));
        // Both rows send their taps to this activity's onClick.
        findViewById(R.id.bind_car).setOnClickListener(this);
        findViewById(R.id.rescue_car).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.bind_car) {
            // A missing or empty value counts as unbound. For example, a saved phone with no move
            // code still opens BindCarActivity.
            boolean bound = !TextUtils.isEmpty(SpUtils.getMoveCarInfo(this, getCarPhoneKey()))
                    && !TextUtils.isEmpty(SpUtils.getMoveCarInfo(this, getMoveCodeKey()));
            startActivity(new Intent(this, bound ? BindCarInfoActivity.class : BindCarActivity.class));
        } else if (v.getId() == R.id.rescue_car) {
            startActivity(new Intent(this, RescueActivity.class));
        }
    }
}
