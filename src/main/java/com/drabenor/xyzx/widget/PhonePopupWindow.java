/*
 * Full-width, focusable popup shown at the bottom of parent as soon as it is constructed, listing
 * countries through PhoneAdapter. A tap on a row hands the matching PhoneCountry to the registered
 * listener, which can only be set after construction but must be in place before the first tap.
 */
package com.drabenor.xyzx.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.PhoneCountry;
import com.drabenor.xyzx.ui.adapter.PhoneAdapter;

import java.util.ArrayList;

/**
 * 国家区号选择：在 parent 底部弹出国家列表，点中一项交给监听器
 */
public class PhonePopupWindow extends PopupWindow {

    public interface OnPhoneListItemListener {
        void OnItem(PhoneCountry phoneCountry);
    }

    /**
     * Null until setOnPhoneListItemListener is called; taps made before then are ignored.
     */
    private OnPhoneListItemListener listener;

    /**
     * mode: 0 sign-up, 1 password reset; both pick from the same list.
     */
    public PhonePopupWindow(Activity activity, final ArrayList<PhoneCountry> countries, View parent, int mode) {
        // Passing true for focusable lets the popup take focus, so the back key dismisses it.
        super(LayoutInflater.from(activity).inflate(R.layout.popup_phone, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ListView list = getContentView().findViewById(R.id.phone_list);
        list.setAdapter(new PhoneAdapter(activity, countries));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (listener != null) {
                    // The position indexes countries directly, so the list given to the adapter
                    // must stay the same and unchanged while the popup is open.
                    listener.OnItem(countries.get(position));
                }
            }
        });
        // Together with setOutsideTouchable, the background lets a tap outside the popup dismiss
        // it.
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.white)));
        setOutsideTouchable(true);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void setOnPhoneListItemListener(OnPhoneListItemListener listener) {
        this.listener = listener;
    }
}
