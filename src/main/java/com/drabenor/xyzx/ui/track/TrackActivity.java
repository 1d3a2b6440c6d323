/*
 * Car-track screen that supplies the activity_track layout through getLayoutId and sets the title
 * in initViews, both hooks overridden from BaseActivity.
 */
package com.drabenor.xyzx.ui.track;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.base.BaseActivity;

public class TrackActivity extends BaseActivity {

    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.track_of_car));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_track;
    }

}
