/*
 * RecyclerView adapter for a list of square users that shows each user's avatar and name and opens
 * that user's home page on tap. The name and the avatar address both arrive Base64-encoded. Each
 * bind decodes the name and loads the decoded address with Glide, falling back to a default head
 * icon. It also sets a click listener that carries the user's id.
 */
package com.drabenor.xyzx.ui.square;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.SquareUser;
import com.drabenor.xyzx.ui.square.personal.OtherPersonHomeActivity;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.EncodeUtils;

import java.util.ArrayList;

/**
 * 关注、粉丝、浏览列表：头像与昵称（Base64），点击进入其主页
 */
public class AttentionAdatper extends RecyclerView.Adapter<AttentionAdatper.ViewHolder> {
    private final Context mContext;
    /**
     * The list is kept as given, not copied, so changes its owner makes show up after the matching
     * notify call.
     */
    private final ArrayList<SquareUser> mDatas;

    public AttentionAdatper(Context context, ArrayList<SquareUser> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_attention, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SquareUser user = mDatas.get(position);
        // A null or empty name shows blank and is not decoded.
        holder.name.setText(TextUtils.isEmpty(user.getFlwerName()) ? "" : EncodeUtils.decodeBase64(user.getFlwerName()));
        // When Glide cannot use the context, nothing loads, and a recycled row keeps the previous
        // user's image.
        if (ActivityUtils.isValidContextForGlide(mContext)) {
            // With no address the default icon loads directly. An address that fails to load shows
            // the same icon through error().
            if (TextUtils.isEmpty(user.getFlwerImg())) {
                Glide.with(mContext).load(R.drawable.personal_head_icon_default).into(holder.head);
            } else {
                Glide.with(mContext).load(EncodeUtils.decodeBase64(user.getFlwerImg()))
                        .error(R.drawable.personal_head_icon_default).into(holder.head);
            }
        }
        // A new listener on each bind captures this row's user, so a recycled view opens the right
        // person.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OtherPersonHomeActivity.class);
                intent.putExtra("otherUuid", user.getFlwerId());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * The holder looks up both views once, so binds don't search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView head;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.attention_head);
            name = itemView.findViewById(R.id.attention_name);
        }
    }
}
