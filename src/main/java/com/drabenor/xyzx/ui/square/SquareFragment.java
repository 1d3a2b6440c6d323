/*
 * Hosts a swipeable screen of three child fragments under a sliding tab strip, with the activity
 * toolbar hidden. bindViews reads the tab titles from resources and passes them, with the
 * fragments built by initChildFragment, to a HomeFragmentAdapter on the ViewPager. onResume
 * installs a back-key listener that lets the first page's image watcher take the back press.
 * onPause releases every video player through VDVideoPlayerStandard. reflex is a separate helper
 * that reaches into a TabLayout's private tab views to reset their padding and margins.
 */
package com.drabenor.xyzx.ui.square;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenor.xyzx.MainActivity;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.adapter.HomeFragmentAdapter;
import com.drabenor.xyzx.ui.base.BaseFragment;
import com.drabenor.xyzx.utils.Dp2Px;
import com.drabenor.xyzx.widget.VDVideoPlayerStandard;
import com.drabenor.xyzx.widget.drag.ImageWatcherHelper;
import com.drabenor.xyzx.widget.tab.SlidingTabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SquareFragment extends BaseFragment {

    /**
     * Kept as a field so the back-key listener can ask this page for its image watcher helper.
     */
    private DiscoveryFragment mFragmentDiscover;
    /**
     * Holds a FollowFragment, so FollowFragment must be a DiscoveryFragment subtype for the
     * assignment in initChildFragment to compile.
     */
    private DiscoveryFragment mFragmentFollow;
    private StoreFragment     mStoreFragment;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_square, container, false);
    }

    @Override
    protected void bindViews(View view) {
        SlidingTabLayout tab = view.findViewById(R.id.square_tab_item);
        ViewPager viewPager = view.findViewById(R.id.square_vp_content);
        ((MainActivity) getActivity()).getToolBar().setVisibility(View.GONE);
        // The titles go to the adapter alongside the three fragments from initChildFragment.
        String[] titles = getResources().getStringArray(R.array.square_item);

        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        viewPager.setAdapter(new HomeFragmentAdapter(getChildFragmentManager(), Arrays.asList(titles), initChildFragment()));
        // The tab strip is bound only after the pager has its adapter, so it attaches to a pager
        // whose pages already exist.
        tab.setViewPager(viewPager);
    }

    /**
     * Runs on every resume, so the toolbar is hidden again and a fresh key listener is installed
     * each time the fragment returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getToolBar().setVisibility(View.GONE);
        if (getView() != null) {
            // The root view must be focusable in touch mode and hold focus, or BACK key events
            // never reach its OnKeyListener.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up half of BACK is acted on, so one press is handled once; the
                    // key-down event falls through to false.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mFragmentDiscover.getIwHelper() != null && mFragmentDiscover != null) {
                            //返回键隐藏图片视图
                            ImageWatcherHelper iwHelper = mFragmentDiscover.getIwHelper();
                            if (iwHelper != null) {
                                // Returns the helper's own result, so BACK is consumed only when
                                // the helper reports true.
                                return iwHelper.handleBackPressed();
                            }
                        }
                    }
                    // Other keys, and BACK with no helper, are left for the activity to handle.
                    return false;
                }
            });
        }

    }

    /**
     * Posting to the TabLayout defers the work until after layout, when the tab views exist. Child
     * 0 is taken as the strip of tabs. Each tab's private textView field is read by reflection,
     * its padding is cleared and 20 dp margins are set on both sides. A missing field or denied
     * access is caught and printed, which stops the loop at that tab and leaves later tabs
     * unchanged.
     */
    public void reflex(final TabLayout tabLayout) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    // Despite the variable's name, this holds the pixel value of 20 dp, used for
                    // both side margins.
                    int dp10 = Dp2Px.convert(tabLayout.getContext(), 20);

                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);

                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);

                        // measure(0, 0) passes UNSPECIFIED specs, so a text view that has not been
                        // laid out yet is measured at its natural size.
                        if (mTextView.getWidth() == 0) {
                            mTextView.measure(0, 0);
                            mTextView.getMeasuredWidth();
                        }

                        //设置tab左右间距为20dp
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();

                        params.leftMargin = dp10;
                        params.rightMargin = dp10;
                        // Setting the params again makes the tab request a new layout, so the new
                        // margins take effect.
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the pages in display order (discover, follow, store) and keeps each one in a field.
     */
    private List<Fragment> initChildFragment() {
        final List<Fragment> list = new ArrayList<>();
        mFragmentDiscover = new DiscoveryFragment();
        // 发现
        list.add(mFragmentDiscover);
        // 关注
        mFragmentFollow = new FollowFragment();
        list.add(mFragmentFollow);
        // 商家
        mStoreFragment = new StoreFragment();
        list.add(mStoreFragment);
        return list;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops all video playback whenever this screen leaves the foreground.
        VDVideoPlayerStandard.releaseAllVideos();
    }
}
