/*
 * Hosts a tabbed pager of local picture and video fragments for one product kind, chosen by the
 * intent action the caller sets. onCreate stores that action in mStartFrom before initData runs,
 * because initChildFragment reads it to build either the plain or the Mini fragment pair and keeps
 * them in fields. Selecting a tab calls changeBaseTitleEvent on the fragment at that tab. The
 * public getters expose the fragments, title views and tabs, so child views can reach each other
 * through this activity. The back key first asks mLocalPic to close its preview.
 */
package com.drabenor.xyzx.ui.mine.localRes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.adapter.HomeFragmentAdapter;
import com.drabenor.xyzx.utils.StatusBarUtils;
import com.drabenor.xyzx.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 该类作用为打开本地图片管理的activity，通过viewpager展示本地资源存储。该activity管理了
 * 该模块内部多个点击之间的事件，对外暴露的public方法供其他视图类使用，需要其他视图类做一些事件的时候，由该activity
 * 进行中转。
 */

public class LocalAlbumOfMineActivity extends AppCompatActivity {
    TabLayout tabLayout;
    CustomViewPager viewPager;
    ImageButton backButton;
    TextView selectedText,contentText;
    /**
     * Intent action, "Xiaoyu" or "Mini", that decides which fragment pair is built and which one
     * receives tab events.
     */
    public String mStartFrom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_album_activity);
        StatusBarUtils.fullScreenAndTranslateStatusColor(this);
        StatusBarUtils.addStatusViewWithColor(this,R.color.main_stausbar_color);
        this.mStartFrom = getIntent().getAction();
        initView();
        initData();
    }

    private void initView() {
        backButton = findViewById(R.id.back_icon_settings_local);
        tabLayout = findViewById(R.id.tab_indicate_local_album);
        selectedText = findViewById(R.id.select_tx_local);
        viewPager = findViewById(R.id.vp_local_album);
        contentText = findViewById(R.id.select_content_tx);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        // Tab titles come from the local_album string array and are handed to the adapter together
        // with the fragment list from initChildFragment.
        String[] non_scroll = getResources().getStringArray(R.array.local_album);
        HomeFragmentAdapter fragmentAdapter = new HomeFragmentAdapter(getSupportFragmentManager(), Arrays.asList(non_scroll), initChildFragment());
        viewPager.setAdapter(fragmentAdapter);
        // Tabs are created from the pager's adapter, which is set on the line above.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(getResources().getColor(R.color.black),getResources().getColor(R.color.half_blue));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.half_blue));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the picture fragment and any other position is the video fragment,
                // matching the order in which initChildFragment adds them. An action other than
                // the two known ones makes no call.
                if (mStartFrom.equals("Xiaoyu")) {
                    if (tab.getPosition() == 0) {
                        mLocalPic.changeBaseTitleEvent();
                    } else {
                        mLocalVid.changeBaseTitleEvent();
                    }
                } else if (mStartFrom.equals("Mini")) {
                    if (tab.getPosition() == 0) {
                        mMiniLocPic.changeBaseTitleEvent();
                    }else{
                        mMiniLocVid.changeBaseTitleEvent();
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private LocalPicFragment mLocalPic;
    private LocalVidFragment mLocalVid;
    private LocalMiniPicFragment mMiniLocPic;
    private LocalMiniVidFragment mMiniLocVid;

    private List<Fragment> initChildFragment() {
        List<Fragment> fragmentList = new ArrayList<>();
        // Only the pair for the matching action is created; the other two fragment fields stay
        // null, and an unmatched action returns an empty list.
        if (mStartFrom.equals("Xiaoyu")) {
            mLocalPic = new LocalPicFragment();
            fragmentList.add(mLocalPic);
            mLocalVid = new LocalVidFragment();
            fragmentList.add(mLocalVid);
        } else if (mStartFrom.equals("Mini")) {
            mMiniLocPic = new LocalMiniPicFragment();
            // Both Mini fragments are created before either is added, but the list order is still
            // picture, then video.
            mMiniLocVid = new LocalMiniVidFragment();
            fragmentList.add(mMiniLocPic);
            fragmentList.add(mMiniLocVid);
        }
        return fragmentList;
    }

    public LocalPicFragment getmLocalPic() {
        return mLocalPic;
    }

    public LocalVidFragment getLocalVid() {
        return mLocalVid;
    }

    public LocalMiniPicFragment getmMiniLocPic() {
        return mMiniLocPic;
    }

    public LocalMiniVidFragment getmMiniLocVid() {
        return mMiniLocVid;
    }

    @Override
    public void onBackPressed() {
        // Only mLocalPic is checked; when hidePreview returns true, the press is consumed and the
        // activity stays open. For "Mini", mLocalPic is null, so back goes straight to the default
        // handling.
        if (mLocalPic != null) {
            if (mLocalPic.hidePreview()) {
                return;
            }
        }
        super.onBackPressed();
    }

    public TextView getTextSelected() {
        return selectedText;
    }

    public TextView getTextViewContent() {
        return contentText;
    }

    public TabLayout getTabView() {
        return tabLayout;
    }

    public void changeViewPagerState(boolean disenable) {
        // TABDISALLOW is a static field, so the change reaches every CustomViewPager. It stores
        // the inverse of the argument: passing true sets it to false.
        CustomViewPager.TABDISALLOW = !disenable;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
