/*
 * Binds a list of Thumb records to rows that show an avatar, a decoded user name and a relative
 * time. getView inflates item_thumb only for new rows, caches the child views in a ViewHolder, and
 * fills them from the record at that position. Tapping a row opens the current user's own square
 * page when the record's uuid matches the stored user, and otherwise another person's home page
 * with that uuid as an extra. User names and avatar addresses arrive Base64-encoded and are
 * decoded before use.
 */
package com.drabenor.xyzx.ui.square;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Thumb;
import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.ui.square.personal.OtherPersonHomeActivity;
import com.drabenor.xyzx.ui.square.personal.PersonalInSquareActivity;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.EncodeUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.TimeUtils;

import java.util.List;

public class ThumbAdatper extends BaseAdapter {
    /**
     * Kept by reference, not copied: ThumbUpFragment passes its own list and appends to it, so
     * notifyDataSetChanged is enough to show new rows.
     */
    private List<Thumb> mDatas;
    private Context mContext;

    public ThumbAdatper(List<Thumb> datas, Context context) {
        mDatas = datas;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // With no context, or a null record at this position, the recycled view is returned
        // unchanged, and that may be null.
        if (mContext == null){
            return convertView;
        }
        if(mDatas.get(position) == null){
            return convertView;
        }
        ViewHolder viewHolder = null;
        View itemView = convertView;
        // A new row is inflated and its child views are cached in a holder stored as the tag;
        // recycled rows read the holder back from that tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            itemView = LayoutInflater.from(mContext).inflate(R.layout.item_thumb, parent, false);
            viewHolder.headImage = itemView.findViewById(R.id.head);
            viewHolder.userName = itemView.findViewById(R.id.user_thumb);
            viewHolder.dateText = itemView.findViewById(R.id.date_thumb);
            viewHolder.rootLayout = itemView.findViewById(R.id.rl_thumb);
            itemView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The listener is reset on every bind so the click uses this row's current position, not
        // the position the recycled view was first created for.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting an activity from a non-Activity context needs the NEW_TASK flag, so
                // taps do nothing unless the context is an Activity.
                if (mContext instanceof Activity) {
                    User userInfo = SpUtils.getInstance().getUser(mContext);
                    if (userInfo != null) {
                        Intent intent ;
                        // A match with the logged-in user's uuid opens that user's own page, which
                        // needs no extra.
                        if (mDatas.get(position).getUuid().equals(userInfo.uuid)) {
                            intent = new Intent(mContext, PersonalInSquareActivity.class);

                        } else {
                            //点击该用户头像和名字，跳转到“TA的主页”
                            intent = new Intent(mContext, OtherPersonHomeActivity.class);
                            // Passes the tapped user's uuid under the extra key otherUuid.
                            intent.putExtra("otherUuid", mDatas.get(position).getUuid());
                        }
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        //设置数据

        //设置用户名称
        String fromName = null;
        // An empty name clears the text, so a recycled row does not keep the previous user's name.
        if (!TextUtils.isEmpty(mDatas.get(position).getUsername())) {
            //需要解码，进行展示
            fromName = EncodeUtils.decodeBase64(mDatas.get(position).getUsername());
            viewHolder.userName.setText(fromName);
        } else {
            viewHolder.userName.setText("");
        }
        //设置时间
        int i = TimeUtils.daysBetween(mDatas.get(position).getTimeStamp(), System.currentTimeMillis());
        if(i <= 0){
            String timeForHM = TimeUtils.timeForHM(mDatas.get(position).getTimeStamp());
            viewHolder.dateText.setText(mContext.getString(R.string.today).concat(timeForHM));
        }else{
            if(i == 1){
                viewHolder.dateText.setText(mContext.getString(R.string.yesterday));
            }else if(i < 7){
                viewHolder.dateText.setText(String.format(mContext.getString(R.string.days_ago),i));
            }else if(i < 31){
                viewHolder.dateText.setText(mContext.getString(R.string.week_ago));
            }else{
                viewHolder.dateText.setText(mContext.getString(R.string.month_ago));
            }
        }

        // When the context can no longer be used for Glide, the row is returned with its text
        // bound and the avatar left as it was.
        if (!ActivityUtils.isValidContextForGlide(mContext)) return itemView;
        if (!TextUtils.isEmpty(mDatas.get(position).getPicture())) {
            String headUrl = EncodeUtils.decodeBase64(mDatas.get(position).getPicture());
            Glide.with(mContext)
                    .load(headUrl)
                    .error(R.drawable.personal_head_icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(viewHolder.headImage);
        } else {
            // Loading the default icon explicitly replaces any avatar left over in a recycled row.
            Glide.with(mContext)
                    .load(R.drawable.personal_head_icon_default)
                    .into(viewHolder.headImage);
        }
        return itemView;
    }

    static class ViewHolder {
        ImageView headImage;
        RelativeLayout rootLayout;
        TextView userName;
        TextView dateText;
    }
}
