/*
 * Lists versions in a plain BaseAdapter, showing each MiniVersion's version text and its
 * Base64-encoded image in one row. Rows are recycled with a ViewHolder stored as the view's tag,
 * so child views are looked up only when a row is first inflated.
 */
package com.drabenor.xyzx.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.MiniVersion;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.EncodeUtils;

import java.util.List;

public class MiniVersionAdapter extends android.widget.BaseAdapter {
    private List<MiniVersion> miniVersions;
    private Context mContext;
    public MiniVersionAdapter(Context context , List<MiniVersion> miniVersions){
        this.mContext = context;
        this.miniVersions = miniVersions;
    }
    @Override
    public int getCount() {
        return miniVersions.size();
    }

    @Override
    public Object getItem(int position) {
        return miniVersions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id refers to the same item only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            // Inflated without a parent, so the root layout parameters from the XML are not
            // resolved against the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_miniversion , null);
            viewHolder = new ViewHolder();
            viewHolder.mini_img = convertView.findViewById(R.id.mini_img);
            viewHolder.mini_name = convertView.findViewById(R.id.mini_name);
            // The holder is stored as the tag so recycled rows can skip findViewById.
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MiniVersion miniVersion = miniVersions.get(position);
        viewHolder.mini_name.setText(miniVersion.version);
        // The image is Base64-encoded. When it is empty or Glide cannot use the context, nothing
        // is loaded and the row's image is cleared.
        if(!TextUtils.isEmpty(miniVersion.image) && ActivityUtils.isValidContextForGlide(mContext))
            Glide.with(mContext).load(EncodeUtils.decodeBase64(miniVersion.image)).into(viewHolder.mini_img);
        else
            viewHolder.mini_img.setImageDrawable(null);
        return convertView;
    }

    /**
     * Caches the image and name views of one row.
     */
    class ViewHolder{
        public ImageView mini_img;
        public TextView mini_name;
    }
}
