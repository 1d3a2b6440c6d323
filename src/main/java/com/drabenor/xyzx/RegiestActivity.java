/*
 * Shows the registration screen with two pages, phone then email, in a ViewPager tied to a
 * TabLayout whose titles come from the regiest_type string array. After wiring, it reaches the
 * TabLayout's private mTabStrip field by reflection. It then resets each tab view's padding and
 * gives the views equal weight with 100 px start and end margins. The TabLayout is kept in a
 * static field so chosestyle can switch pages from outside the activity. onDestroy nulls that
 * field, which makes chosestyle do nothing afterwards.
 */
package com.drabenor.xyzx;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drabenor.xyzx.ui.adapter.HomeFragmentAdapter;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.ui.register.EmailFragment;
import com.drabenor.xyzx.ui.register.PhoneFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegiestActivity extends BaseActivity {
    private ViewPager regiest_vp;
    private static TabLayout regiest_tab;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regiest;
    }

    @Override
    protected void initViews() {
        if(titleView!=null){
            titleView.setText(getString(R.string.regiesttext));
        }
        regiest_tab = findViewById(R.id.regiest_tab);
        regiest_vp = findViewById(R.id.regiest_vp);

        String[]  mTitles=getResources().getStringArray(R.array.regiest_type);

        // Titles and fragments are paired by position, so the string array order must match
        // initChildFragment: phone first, email second.
        HomeFragmentAdapter adapter = new HomeFragmentAdapter(getSupportFragmentManager(), Arrays.asList(mTitles), initChildFragment());
        regiest_vp.setAdapter(adapter);
        // With a limit of 1 and only two pages, both fragments stay alive while either one is
        // shown.
        regiest_vp.setOffscreenPageLimit(1);
        regiest_tab.setupWithViewPager(regiest_vp);



        // The same indicator and text colours are applied again on each selection.
        regiest_tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                regiest_tab.setSelectedTabIndicatorColor(getResources().getColor(R.color.essence_tab_text_color_press));
                regiest_tab.setTabTextColors(getResources().getColor(R.color.essence_tab_text_color_normal),getResources().getColor(R.color.essence_tab_text_color_press));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // If the TabLayout has no mTabStrip field, or the field cannot be read, the exception is
        // only printed and the tabs keep their default layout.
        try {
            settab();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private List<Fragment> initChildFragment() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new PhoneFragment());
        fragments.add(new EmailFragment());
        return fragments;
    }

    private void settab() throws NoSuchFieldException, IllegalAccessException {
        Field mTabStrip = regiest_tab.getClass().getDeclaredField("mTabStrip");
        mTabStrip.setAccessible(true);
        LinearLayout view = (LinearLayout) mTabStrip.get(regiest_tab);
        // A zero width with weight 1 splits the strip evenly between the tabs before the margins
        // are taken off.
        for (int i = 0; i < view.getChildCount(); i++) {
            View tabView = view.getChildAt(i);
            //重新设置padding
            tabView.setPadding(0, 0, 0, 0);

            //重新设置宽度
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
                //设置文字距离tab边条的距离
                params.setMarginStart(100);
                params.setMarginEnd(100);


            tabView.setLayoutParams(params);
            tabView.invalidate();
        }
    }

    //实现外部点击切换
    public static void chosestyle(int i){
        // Ignores out-of-range indexes, and any call made before initViews sets the field or after
        // onDestroy clears it.
        if (regiest_tab!=null&&regiest_tab.getTabAt(i)!=null){
            regiest_tab.getTabAt(i).select();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        regiest_tab=null;
    }
}
