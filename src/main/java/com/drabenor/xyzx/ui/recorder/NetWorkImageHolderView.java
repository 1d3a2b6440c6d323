/*
 * Banner page holder that loads each ProductBanner image into the layout's banner ImageView with
 * Glide. initView binds the view once, and updateUI runs for each item shown.
 */
package com.drabenor.xyzx.ui.recorder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.ProductBanner;
import com.drabenor.xyzx.widget.banner.holder.Holder;

public class NetWorkImageHolderView extends Holder<ProductBanner> {
    private ImageView mBannderItem;
    private Context mContext;

    public NetWorkImageHolderView(View itemView,Context context) {
        super(itemView);
        mContext=context;
    }

    @Override
    protected void initView(View itemView) {
        mBannderItem = itemView.findViewById(R.id.iv_banner);
    }

    @Override
    public void updateUI(ProductBanner data) {


        // getImage is treated as a relative path appended to a fixed server base, and Glide loads
        // it asynchronously into the bound view.
        Glide.with(mContext).load("http://dfs.example:9888/"+data.getImage()).into(mBannderItem);
    }




}
