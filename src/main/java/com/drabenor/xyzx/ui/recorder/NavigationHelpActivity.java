/*
 * Shows a help screen. The title is set, a string array resource is listed in a non-scrolling list
 * through PickPersonAdapter, and tapping the confirm button closes the screen. BaseActivity calls
 * getLayoutId for the layout and then initViews to bind it.
 */
package com.drabenor.xyzx.ui.recorder;

import android.view.View;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.adapter.PickPersonAdapter;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.widget.NoScrollListview;

public class NavigationHelpActivity extends BaseActivity {
    private NoScrollListview help_listview;
    private PickPersonAdapter adapter;
    private String list[];
    private TextView know_btn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_navigation_help;
    }

    @Override
    protected void initViews() {
        titleView.setText(getResources().getString(R.string.helptext));

        help_listview = findViewById(R.id.help_listview);
        know_btn = findViewById(R.id.know_btn);

        list = getResources().getStringArray(R.array.navigationtext_array);

        // Mode argument 1 is passed here, while the pick-person screen passes 0 to the same
        // adapter.
        adapter = new PickPersonAdapter(this, list, 1);
        help_listview.setAdapter(adapter);
        know_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
