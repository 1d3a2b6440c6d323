/*
 * Finds which product kinds have local media under the xyzx folder of external storage, and opens
 * the local album for the one the user picks. forSearch scans the direct children of that folder
 * and reduces them to at most two keys, "xy" and "mini". initViews shows the empty-state view when
 * no key is found; otherwise it gives the keys to ProductListAdapter. Each row is labelled by its
 * key and, when clicked, starts LocalAlbumOfMineActivity with the matching action.
 */
package com.drabenor.xyzx.ui.mine.localRes;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.adapter.BaseAdapter;
import com.drabenor.xyzx.ui.adapter.BaseHolder;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.FileUtils;
import com.drabenor.xyzx.utils.SpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 该类作用为页面跳转中转，在其中把需要区分进入的页面进行传值，因为资源本质是复用的，因此需要这样的操作。
 */

public class ListofProductActivity extends BaseActivity {
    private RecyclerView mRecyclerview;
    private LinearLayout mNoLocalRes;


    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.local_product));
        mRecyclerview = findViewById(R.id.list_product);
        mNoLocalRes = findViewById(R.id.no_local_res);
        mRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<String> forSearch = forSearch();
        // An empty result means neither kind was found; no adapter is set, so only the
        // no-local-res view is shown.
        if (forSearch.size() == 0) {
            mNoLocalRes.setVisibility(View.VISIBLE);
        } else {
            ProductListAdapter productListAdapter1 = new ProductListAdapter(ListofProductActivity.this, forSearch);
            mRecyclerview.setAdapter(productListAdapter1);
        }
    }

    /**
     * Keys appear in the order their first matching child is listed, with no duplicates. For
     * example, children named vid, pic and pic_mini yield [xy, mini], giving two rows.
     */
    private ArrayList<String> forSearch() {
        List<String> strings = new ArrayList<>();
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        File toSearch = new File(externalStorageDirectory, "xyzx");
        // listFiles returns null when the folder is missing or is not a directory; the null check
        // below then skips the loop.
        File[] children = toSearch.listFiles();
        if (toSearch.exists() && children != null) {
            for (File files : children) {
                if (FileUtils.getSubFileName(files.getAbsolutePath()).equals("vid") || FileUtils.getSubFileName(files.getAbsolutePath()).equals("pic")) {
                    // The contains check keeps "xy" to one entry even when both a "vid" and a
                    // "pic" child exist.
                    if (!strings.contains("xy")) {
                        strings.add("xy");
                    }
                }
                if (FileUtils.getSubFileName(files.getAbsolutePath()).equals("vid_mini") || FileUtils.getSubFileName(files.getAbsolutePath()).equals("pic_mini")) {
                    if (!strings.contains("mini")) {
                        strings.add("mini");
                    }
                }
            }
        }
        // The cast holds because strings was created as an ArrayList.
        return (ArrayList<String>) strings;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_product;
    }

    /**
     * Rows come only from forSearch, so s is always "xy" or "mini".
     */
    class ProductListAdapter extends BaseAdapter<String> {
        public ProductListAdapter(Context context, List<String> datas) {
            super(context, datas, R.layout.item_product_list);
        }

        @Override
        protected void bindData(BaseHolder holder, String s, final int position) {
            TextView getView = (TextView) holder.getView(R.id.product_list_name);
            // The label and the target go by the product s found on the phone: "xy" shows the
            // stored device model, or product_t1 when none is stored.
            if ("xy".equals(s)) {
                if (SpUtils.getInstance().getDeviceInfo(ListofProductActivity.this) != null) {
                    getView.setText(SpUtils.getInstance().getDeviceInfo(ListofProductActivity.this).buildModel);
                } else {
                    getView.setText(getString(R.string.product_t1));
                }
            } else if ("mini".equals(s)) {
                // Mini products are labelled with the bell string, whatever device info is stored.
                getView.setText(getString(R.string.bell));
            }
            holder.getView(R.id.rl_product).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ListofProductActivity.this, LocalAlbumOfMineActivity.class);
                    // The action is the only input LocalAlbumOfMineActivity uses to pick its
                    // fragments, so it must match "Xiaoyu" or "Mini" exactly.
                    if ("xy".equals(s)) {
                        intent.setAction("Xiaoyu");
                    } else if ("mini".equals(s)) {
                        intent.setAction("Mini");
                    }
                    startActivity(intent);
                }
            });
        }
    }
}
