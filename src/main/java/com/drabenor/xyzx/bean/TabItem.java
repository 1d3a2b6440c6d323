/*
 * Bottom tab that inflates its view lazily on the first getView and stores the checked flag
 * separately. Because of this, setChecked can be called before the view exists. getView applies
 * the stored flag right after inflation, and later setChecked calls restyle the icon and title
 * colour in place.
 */
package com.drabenor.xyzx.bean;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenor.xyzx.R;

/**
 * 首页底部标签：图标、标题和对应的 Fragment；选中时换成按下的图标和颜色
 */
public class TabItem {
    private final int normalIcon;
    private final int pressedIcon;
    private final int titleRes;
    private final Class<? extends Fragment> fragmentClass;
    private final Context context;
    private View view;
    private ImageView iconView;
    private TextView titleView;
    /**
     * Kept apart from the view so a state chosen before inflation is not lost.
     */
    private boolean checked;

    public TabItem(@DrawableRes int normalIcon, @DrawableRes int pressedIcon, @StringRes int titleRes,
                   Class<? extends Fragment> fragmentClass, Context context) {
        this.normalIcon = normalIcon;
        this.pressedIcon = pressedIcon;
        this.titleRes = titleRes;
        this.fragmentClass = fragmentClass;
        this.context = context;
    }

    public String getTitleString() {
        // Resolved from the stored context on each call, so it follows that context's current
        // resources.
        return context.getString(titleRes);
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public View getView() {
        if (view == null) {
            // Inflated with a null parent, so the layout's root parameters take effect only once
            // the caller adds the view to a container.
            view = LayoutInflater.from(context).inflate(R.layout.item_tab, null);
            iconView = view.findViewById(R.id.tab_icon);
            titleView = view.findViewById(R.id.tab_title);
            titleView.setText(titleRes);
            // Replays a checked state set earlier, while view was still null.
            setChecked(checked);
        }
        return view;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Before the first getView only the flag is stored; iconView and titleView do not exist
        // yet.
        if (view != null) {
            iconView.setImageResource(checked ? pressedIcon : normalIcon);
            titleView.setTextColor(ContextCompat.getColor(context, checked
                    ? R.color.essence_tab_text_color_press : R.color.essence_tab_text_color_normal));
        }
    }
}
