/*
 * Runs a three-page first-run tutorial in a swipeable pager, with three indicator images that show
 * the current page. Tapping the start control on the last page records that the tutorial has been
 * seen and opens the login screen. onCreate sets the layout and calls initView. initView wires up
 * the pager, the adapter and the page-change listener, then fills the shared viewList through
 * initViewList. The adapter has no views of its own: it hands out the entries of viewList by page
 * index.
 */
package com.drabenor.xyzx;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.ui.base.EmptyBaseActivity;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.StatusBarUtils;
import com.drabenor.xyzx.widget.UCTutorial1;
import com.drabenor.xyzx.widget.UCTutorial2;
import com.drabenor.xyzx.widget.UCTutorial3;

public class TutorialActivity extends EmptyBaseActivity {

    /**
     * Holds the three page views in page order and is filled by initViewList. getCount returns
     * this array's length, so the pager has exactly three pages.
     */
    private View[] viewList = new View[3];
    private ViewPager viewpager;
    private MyPagerAdapter adapter;
    /**
     * One indicator per page. Selection is kept so that exactly one is selected, which lets each
     * image's selected-state drawable mark the current page.
     */
    private ImageView ivIndicator1;
    private ImageView ivIndicator2;
    private ImageView ivIndicator3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        initView();
        StatusBarUtils.fullScreenAndTranslateStatusColor(this);
    }

    private void initView() {
        viewpager = findViewById(R.id.viewPager);
        ivIndicator1 = findViewById(R.id.ivIndicator1);
        ivIndicator2 = findViewById(R.id.ivIndicator2);
        ivIndicator3 = findViewById(R.id.ivIndicator3);
        adapter = new MyPagerAdapter();
        viewpager.setAdapter(adapter);
        // The page listener is registered only after this point, so the first indicator is
        // selected here directly rather than by onPageSelected.
        viewpager.setCurrentItem(0);
        ivIndicator1.setSelected(true);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each branch selects one indicator and clears the other two. A position outside 0
                // to 2 changes nothing, but three pages cannot produce one.
                if (position == 0) {
                    ivIndicator1.setSelected(true);
                    ivIndicator2.setSelected(false);
                    ivIndicator3.setSelected(false);
                } else if (position == 1) {
                    ivIndicator1.setSelected(false);
                    ivIndicator2.setSelected(true);
                    ivIndicator3.setSelected(false);
                } else if (position == 2) {
                    ivIndicator1.setSelected(false);
                    ivIndicator2.setSelected(false);
                    ivIndicator3.setSelected(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        initViewList();
    }

    /**
     * Builds the three page views. Only the third view gets a click handler.
     */
    private void initViewList() {
        UCTutorial1 v1 = new UCTutorial1(this);
        UCTutorial2 v2 = new UCTutorial2(this);
        UCTutorial3 v3 = new UCTutorial3(this);
        // Stores "1" under FIRST_INSTALL, starts LoginActivity, then finishes this activity so
        // that Back does not return to the tutorial.
        v3.getStart().setOnClickListener(v -> {
            SpUtils.saveAdvertiseUri(TutorialActivity.this, Constant.FIRST_INSTALL, "1");
            Intent intent = new Intent(TutorialActivity.this, LoginActivity.class);
            startActivity(intent);
            TutorialActivity.this.finish();
        });
        viewList[0] = v1;
        viewList[1] = v2;
        viewList[2] = v3;
    }

    /**
     * Returns the prebuilt view. A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    private View getTutorialView(int position) {
        return viewList[position];
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reuses the prebuilt page views instead of inflating new ones. A view is added to the
     * container when its page is created and removed when the page is destroyed, so the same
     * instance can be added again later.
     */
    class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return viewList.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With three pages, positions run from 0 to 2, so the index equals the position; for
            // example, 2 % 3 = 2.
            int index = position % viewList.length;
            View view = getTutorialView(index);
            container.addView(view);
            // The view itself serves as the page key, which isViewFromObject compares by identity.
            return view;
        }

        /**
         * Uses the View-typed overload and casts the container to ViewPager before removing the
         * page's view.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
