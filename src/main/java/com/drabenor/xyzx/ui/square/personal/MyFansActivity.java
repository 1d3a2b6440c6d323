/*
 * Followers screen that reuses the attention-list layout and only sets its title to the followers
 * string.
 */
package com.drabenor.xyzx.ui.square.personal;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.base.BaseActivity;

public class MyFansActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_attention;
    }

    @Override
    protected void initViews() {
        findView();
    }

    private void findView() {
        titleView.setText(getString(R.string.my_followers));
    }
}
