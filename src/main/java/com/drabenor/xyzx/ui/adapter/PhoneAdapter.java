/*
 * Lists calling-code entries, each row showing the country name, a "+" followed by the code, and a
 * flag image loaded by Glide from Base64 text. Rows are recycled through a ViewHolder kept in the
 * view's tag.
 */
package com.drabenor.xyzx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.PhoneCountry;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.EncodeUtils;

import java.util.List;

/**
 * 国家区号适配器
 *
 */
public class PhoneAdapter extends android.widget.BaseAdapter {
    /**
     * The caller's list is kept by reference, so getCount and getView see later changes once the
     * adapter is notified.
     */
    private List<PhoneCountry> phoneCountries;
    private Context mContext;

    public PhoneAdapter(Context context, List<PhoneCountry> phoneCountries) {
        this.mContext = context;
        this.phoneCountries = phoneCountries;
    }

    @Override
    public int getCount() {
        return phoneCountries.size();
    }

    @Override
    public Object getItem(int position) {
        return phoneCountries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With a null context nothing is inflated and the given convertView, possibly null, is
        // returned as is.
        if (mContext != null) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated with a null parent, so layout params on the root of item_phone are not
                // applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_phone, null);
                holder = new ViewHolder();
                holder.phone_contry = convertView.findViewById(R.id.phone_contry);
                holder.phone_img = convertView.findViewById(R.id.phone_img);
                holder.phone_number = convertView.findViewById(R.id.phone_number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PhoneCountry countryDic = phoneCountries.get(position);
            // A null entry leaves the recycled row showing the previous country.
            if (countryDic != null) {
                holder.phone_contry.setText(countryDic.country);
                holder.phone_number.setText(mContext.getString(R.string.plus_symbol).concat(countryDic.code));
                if (ActivityUtils.isValidContextForGlide(mContext)) {
                    // The image field holds Base64 text; Glide loads the decoded result.
                    Glide.with(mContext).load(EncodeUtils.decodeBase64(countryDic.image)).into(holder.phone_img);
                }
            }
        }
        return convertView;
    }

    class ViewHolder {
        public TextView phone_contry;
        public ImageView phone_img;
        public TextView phone_number;
    }
}
