/*
 * Shows a full-screen, horizontally paged preview of local files whose paths arrive in the
 * launching intent, and lets the user delete the file on the current page. initData reads the path
 * list and the start page from the intent extras, then gives listFilePaths to LocalPreviewAdapter.
 * The delete handler removes the entry for the current page from listFilePaths and then calls
 * notifyDataSetChanged so the pager refreshes. Any playing video is released when the activity
 * pauses.
 */
package com.drabenor.xyzx.ui.mine.localRes;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.base.EmptyBaseActivity;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.CustomViewPager;
import com.drabenor.xyzx.widget.VDVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;

/**
 * 该类作用为本地资源的单个详细信息展示，包含水平预览，需要搭配预览的adapter使用
 * ---- LocalPreviewAdapter。
 */
public class ItemResDetailActivity extends EmptyBaseActivity {
    private CustomViewPager mViewpager;
    private ImageButton mItemOfBack, mItemDelete;
    LocalPreviewAdapter previewAdapter;
    /**
     * Paths from the ACTION_LOCAL_RESS extra; the field stays null when the intent does not carry
     * that extra.
     */
    private ArrayList<String> listFilePaths;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lays the content out under the status bar and hides the status bar, so the preview fills
        // the screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.local_item_show_view);
        initViews();
    }

    protected void initViews() {
        mViewpager = findViewById(R.id.scroll_view_content);
        mItemOfBack = findViewById(R.id.id_view_back);
        mItemDelete = findViewById(R.id.delete_img);
        mItemOfBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mItemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager position is used directly as an index into listFilePaths; a position
                // at or past the end (for example page 3 of a three-entry list) leaves everything
                // unchanged.
                int currentItem = mViewpager.getCurrentItem();
                if (currentItem >= listFilePaths.size()) {
                    return;
                }
                String toDelete = listFilePaths.get(currentItem);
                //删除文件
                if (new File(toDelete).exists()) {
                    if (new File(toDelete).delete()) {
                        ToastUtils.showToast("删除成功");
                    }
                }
                // The entry is removed even when the file did not exist or delete() returned
                // false, so the page disappears either way; the toast shows only after a
                // successful delete.
                listFilePaths.remove(currentItem);
                if (previewAdapter != null) {
                    previewAdapter.notifyDataSetChanged();
                }
            }
        });

        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without this extra, no adapter is set and the pager stays empty.
            if (intent.getStringArrayListExtra("ACTION_LOCAL_RESS") != null) {
                listFilePaths = intent.getStringArrayListExtra("ACTION_LOCAL_RESS");
                // CLICK_POSITION picks the page shown first and defaults to 0.
                int current_position = intent.getIntExtra("CLICK_POSITION", 0);
                previewAdapter = new LocalPreviewAdapter(this, listFilePaths);
                mViewpager.setAdapter(previewAdapter);
                mViewpager.setCurrentItem(current_position);
            }
        }
    }

    public ImageButton getItemOfBack() {
        return mItemOfBack;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops videos started from a preview page once the activity leaves the foreground.
        VDVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
