/*
 * Presents the settings menu. initViews binds five rows from activity_settings and registers the
 * activity itself as their click listener. onClick then maps each row id to the settings activity
 * it starts, among them RecordVideoActivity for recording options.
 */
package com.drabenor.xyzx.ui.deviceset;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.base.BaseActivity;

public class SettingListActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout mDisPalayout;
    private LinearLayout mLindkeLayout;
    private static final String TAG = "SettingListActivity";
    private LinearLayout mDrivingLayout;
    private LinearLayout mRecordLayout;
    private LinearLayout mDeviceInfoLayout;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initViews() {

   titleView.setText(R.string.activity_settings);

        mDisPalayout = findViewById(R.id.display_setting);
        mLindkeLayout = findViewById(R.id.linked_setting);
        mDrivingLayout = findViewById(R.id.driving_setting);
        mRecordLayout = findViewById(R.id.camera_record_setting);
        mDeviceInfoLayout = findViewById(R.id.device_info);

        // All five rows share this activity as listener, so adding a row needs both a registration
        // here and a case in onClick.
        mDisPalayout.setOnClickListener(this);
        mLindkeLayout.setOnClickListener(this);
        mDrivingLayout.setOnClickListener(this);
        mRecordLayout.setOnClickListener(this);
        mDeviceInfoLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Passes the click to BaseActivity first; the switch then starts a screen for the five row
        // ids, and any other id starts nothing.
        super.onClick(view);
        Intent intent;
        switch (view.getId()){
            case R.id.display_setting:
                intent = new Intent(this, DisPlaySettingActivity.class);
                startActivity(intent);
                break;
            case R.id.linked_setting:
                intent = new Intent(this, LinkSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.driving_setting:
                intent = new Intent(this, DrivingSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.camera_record_setting:
                intent = new Intent(this, RecordVideoActivity.class);
                startActivity(intent);
                break;
            case R.id.device_info:
                intent = new Intent(this, CurrentDeviceInfoActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Left empty, so pointer capture changes have no effect on this screen.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
