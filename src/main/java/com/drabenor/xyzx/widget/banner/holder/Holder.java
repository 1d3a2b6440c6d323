/*
 * Base holder for one ConvenientBanner page: views are found in initView and filled from data in
 * updateUI.
 */
package com.drabenor.xyzx.widget.banner.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One page of a ConvenientBanner.
 */
public abstract class Holder<T> extends RecyclerView.ViewHolder {

    public Holder(View itemView) {
        super(itemView);
        // initView runs before the subclass's field initializers, so any field it sets must have
        // no initializer, or that value would overwrite it.
        initView(itemView);
    }

    protected abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
