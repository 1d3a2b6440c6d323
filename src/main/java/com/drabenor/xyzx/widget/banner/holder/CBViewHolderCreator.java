package com.drabenor.xyzx.widget.banner.holder;

import android.view.View;

/**
 * Makes the page holders of a ConvenientBanner from the page layout.
 */
public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
