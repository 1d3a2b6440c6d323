/*
 * Builds the suggestion list and shows it below anchor as soon as it is constructed. The adapter
 * holds its own copy of the rows, dataChange refills that copy, and a tap passes the row's address
 * to the listener.
 */
package com.drabenor.xyzx.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabenor.xyzx.bean.NavigationAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址联想列表：在 anchor 下方（偏移 yOff）弹出，每行显示名称和地址描述；选中一行回调 OnItem。
 * 不取焦点，输入框里可以继续输入。
 */
public class AddressPopupWindow extends PopupWindow {
    private final ArrayAdapter<NavigationAddress> adapter;
    private OnPhoneListItemListener listener;

    public interface OnPhoneListItemListener {
        void OnItem(NavigationAddress address);
    }

    public AddressPopupWindow(Activity activity, List<NavigationAddress> data, View anchor, int yOff) {
        super(activity);
        // The adapter gets a copy of the list: if it shared the caller's list, clear() in
        // dataChange would empty it and addAll would then add nothing.
        adapter = new ArrayAdapter<NavigationAddress>(activity, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<>(data)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates the two-line row and puts toString() into text1; the next
                // lines overwrite text1 with the title and text2 with the description.
                View view = super.getView(position, convertView, parent);
                NavigationAddress address = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(address.getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(address.getDesc());
                return view;
            }
        };
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The item is read from the adapter at click time, so it reflects the latest
                    // dataChange.
                    listener.OnItem(adapter.getItem(position));
                }
            }
        });
        setContentView(listView);
        // An anchor not yet laid out has width 0; then the popup uses match parent instead.
        setWidth(anchor.getWidth() > 0 ? anchor.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        // INPUT_METHOD_NEEDED keeps the keyboard usable while the popup is open.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        // Shown from the constructor; building one shows it.
        showAsDropDown(anchor, 0, yOff);
    }

    public void setOnPhoneListItemListener(OnPhoneListItemListener listener) {
        this.listener = listener;
    }

    /**
     * The caller refilled its list (often the same object): the popup copies its rows again.
     */
    public void dataChange(List<NavigationAddress> data) {
        // Auto-notify is off so clear and addAll do not each refresh the list; the single
        // notifyDataSetChanged at the end also turns auto-notify back on.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        adapter.addAll(data);
        adapter.notifyDataSetChanged();
    }
}
