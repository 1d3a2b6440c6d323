/*
 * Shows authorised family contacts as avatar tiles, followed by one trailing tile that opens the
 * authorisation screen. Member tiles decode a Base64 picture and name from each VideoContact and
 * open an edit screen with that contact attached. Both kinds of tile start their activity through
 * the fragment with request code 6, so the result comes back to that fragment. setDatas shows the
 * full list plus the add tile, while showPartDatas cuts the list to its first four contacts and
 * drops the add tile.
 */
package com.drabenor.xyzx.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.VideoContact;
import com.drabenor.xyzx.ui.authorization.FamilyAuthorizationActivity;
import com.drabenor.xyzx.ui.authorization.PeopleAuthorizationActivity;
import com.drabenor.xyzx.utils.EncodeUtils;

import java.util.ArrayList;
import java.util.List;

public class GrantFamilyAdapter extends RecyclerView.Adapter<GrantFamilyAdapter.ViewHolder> {

    private Activity mContext;
    private LayoutInflater mInflater;
    /**
     * View types; TYPE_ADD marks the position equal to the list size.
     */
    private static int TYPE_ADD = 1, TYPE_MEMBER = 2;
    private List<VideoContact> mFamilyList = new ArrayList<>();
    /**
     * When true, the add tile is left out of the item count.
     */
    private boolean isHide = false;
    private Fragment fragment;

    public GrantFamilyAdapter(Activity mContext, Fragment fragment) {
        this.mContext = mContext;
        this.fragment = fragment;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps a reference to the given raw list, which is read as VideoContact entries, and undoes
     * any trimming done by showPartDatas.
     */
    public void setDatas(List list) {
        isHide = false;
        mFamilyList = list;
        notifyDataSetChanged();
    }

    /*
     * 亲友数量超过三个时只保留前四个，并隐藏添加按钮
     */
    public void showPartDatas(){
        // size + 1 > 4 means more than three contacts. For example, five contacts become the first
        // four and the add tile is hidden; subList is a view backed by the list passed to
        // setDatas.
        if(mFamilyList.size() + 1 > 4){
            mFamilyList = mFamilyList.subList(0,4);
            isHide = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // When trimmed, the count covers contacts only, so no position reaches the add tile's
        // index.
        if (isHide) {
            return mFamilyList.size();
        }
        // Otherwise one extra row holds the add tile; a null list yields just that row.
        return mFamilyList != null ? mFamilyList.size() + 1 : 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = mInflater.inflate(R.layout.grant_family_item_view, parent, false);
        ViewHolder viewHolder = new ViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.headImage.setImageResource(R.drawable.grant_person_icon_intelli);
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, FamilyAuthorizationActivity.class);
                    // Started from the fragment so the result is delivered to it.
                    fragment.startActivityForResult(intent, 6);
                }
            });
            holder.userName.setText(mContext.getString(R.string.add_authorization));
        } else {
            // The picture string is Base64-decoded before Glide loads it; if the load fails, the
            // default head icon is shown.
            Glide.with(mContext).load(EncodeUtils.decodeBase64(mFamilyList.get(position).getPicture()))
                    .error(R.drawable.personal_head_icon_default)
                    .into(holder.headImage);

            holder.userName.setText(EncodeUtils.decodeBase64(mFamilyList.get(position).getUsername()));
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PeopleAuthorizationActivity.class);
                    intent.putExtra("edit", "edit");
                    // Passes the contact at the position captured when the tile was bound, along
                    // with the "edit" extra.
                    intent.putExtra("contact", mFamilyList.get(position));
                    fragment.startActivityForResult(intent, 6);
                }
            });
        }


    }

    @Override
    public int getItemViewType(int position) {
        if (isShowAddItem(position))
            return TYPE_ADD;
        else
            return TYPE_MEMBER;

    }

    /**
     * 判断是否是“添加”按钮
     */
    public boolean isShowAddItem(int position) {
        //判断总数是否等于当前位置
        return position == mFamilyList.size() ? true : false;

    }

    /**
     * Holds the avatar and name views, looked up once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView headImage;
        TextView userName;

        public ViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.head_img_grant);
            userName = itemView.findViewById(R.id.user_name);
        }
    }
}
