/*
 * Binds a list of Comment beans to rows of a list widget, inflating item_comment once per row and
 * caching its views in a ViewHolder stored as the row's tag. Each bind fills in the Base64-decoded
 * nickname and an avatar loaded with Glide. It also sets the message, with a coloured reply prefix
 * when the comment names a reply target, and a date relative to the current time. Tapping the
 * content area hands the comment to the listener registered through setListener. Tapping the
 * avatar opens the signed-in user's own square page or another person's home page, depending on
 * who posted the comment.
 */
package com.drabenor.xyzx.ui.square;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Comment;
import com.drabenor.xyzx.ui.square.personal.OtherPersonHomeActivity;
import com.drabenor.xyzx.ui.square.personal.PersonalInSquareActivity;
import com.drabenor.xyzx.utils.EncodeUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.TimeUtils;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

    /**
     * Used for inflation, string lookup, Glide and starting activities; getView returns null for
     * every row while it is null.
     */
    private Context context;
    /**
     * Held by reference, so the adapter sees later changes to the caller's list. getCount treats
     * null as an empty list, but getItem assumes it is non-null.
     */
    private ArrayList<Comment> datas;
    /**
     * Optional; content taps are silently ignored while no listener is set.
     */
    private CommentAdapter.OnItemClickListener mListener;
    private static final String TAG = "CommentAdapter";

    /**
     * Replaces any earlier listener; passing null turns off content-tap callbacks.
     */
    public void setListener(CommentAdapter.OnItemClickListener mAddPraiseListener) {
        mListener = mAddPraiseListener;
    }

    interface OnItemClickListener {
        void onItemClickInCommentAdapter(Comment comment);
    }

    public CommentAdapter(Context context, ArrayList<Comment> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (context == null) {
            return null;
        }
        // A null comment is not bound; the recycled convertView comes back unchanged, and it can be
        // null. A comment without a user is bound without its name and avatar.
        if (datas != null && datas.get(position) != null) {
            final CommentAdapter.ViewHolder holder;
            View view;
            // Inflating with attachToRoot false lets the list widget add the row itself. The tag
            // lets recycled rows skip the findViewById lookups.
            if (convertView == null) {
                holder = new CommentAdapter.ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
                holder.userName = view.findViewById(R.id.comment_user_name);
                holder.dateText = view.findViewById(R.id.date_comment);
                holder.replyText = view.findViewById(R.id.reply_tv);
                holder.contentLayout = view.findViewById(R.id.content);
                holder.headImage = view.findViewById(R.id.comment_head);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (CommentAdapter.ViewHolder) view.getTag();
            }

            // Both click listeners are replaced on every bind, so a recycled row always reports
            // the comment at its current position.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onItemClickInCommentAdapter(datas.get(position));
                }
            });

            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Launching only from an Activity context keeps startActivity in an existing
                    // task.
                    if (context != null && context instanceof Activity) {
                        // With no stored user there is no uuid to compare, so the tap does
                        // nothing.
                        if (SpUtils.getInstance().getUser(context) == null) {
                            return;
                        }
                        String uuid= SpUtils.getInstance().getUser(context).getUuid();
                        Intent intent;
                        // If the poster is the signed-in user, that user's own page opens; anyone
                        // else's uuid is sent to the other-person page under the "otherUuid" key.
                        if (datas.get(position).getPoster().equals(uuid)) {
                            intent = new Intent(context, PersonalInSquareActivity.class);
                        } else {
                            intent = new Intent(context, OtherPersonHomeActivity.class);
                            intent.putExtra("otherUuid", datas.get(position).getPoster());
                        }
                        context.startActivity(intent);
                    }
                }
            });
            if (datas != null) {
                if (datas.get(position).getUser() != null) {
                    if (datas.get(position).getUser().getNickName() != null) {
                        // Nicknames arrive Base64-encoded and are decoded before display.
                        String nickName = EncodeUtils.decodeBase64(datas.get(position).getUser().getNickName());
                        holder.userName.setText(nickName);
                    } else {
                        // Clearing the text keeps a recycled row from showing the previous
                        // comment's name.
                        holder.userName.setText("");
                    }

                    if (datas.get(position).getUser().getHeadImg() != null) {
                        // The avatar URL is Base64-encoded too. A failed load falls back to the
                        // default head icon.
                        String headImageUrl = EncodeUtils.decodeBase64(datas.get(position).getUser().getHeadImg());
                        Glide.with(context).load(headImageUrl)
                                .error(R.drawable.personal_head_icon_default)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(holder.headImage);
                    } else {
                        // The default avatar is loaded explicitly so a recycled ImageView does not
                        // keep an earlier image.
                        Glide.with(context).load(R.drawable.personal_head_icon_default).into(holder.headImage);
                    }

                } else {
                    holder.userName.setText("");
                    Glide.with(context).load(R.drawable.personal_head_icon_default).into(holder.headImage);
                }
                if (datas.get(position) != null && !TextUtils.isEmpty(datas.get(position).getReplyName())) {
                    StringBuilder sb= new StringBuilder();
                    String nickName = EncodeUtils.decodeBase64(datas.get(position).getReplyName());
                    // Builds reply string + decoded name + ":" + message.
                    sb.append(context.getString(R.string.reply) + nickName +":"+ datas.get(position).getMsg());
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(sb);
                    // The span runs from offset 2 to nickName.length() + 3, so it assumes a
                    // two-character reply prefix and covers the name plus the colon. For a
                    // 3-character name it colours offsets 2 to 5.
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#5591FC")), 2, nickName.length() + 2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.replyText.setText(stringBuilder);
                }else {
                    // Without a reply target, only the raw message is shown.
                    holder.replyText.setText(datas.get(position).getMsg());
                }

                // A missing creation time is shown as "just now".
                if (datas.get(position).getcTime() == null) {
                    holder.dateText.setText(context.getString(R.string.just_now));
                } else {
                    int days = TimeUtils.daysBetween(datas.get(position).getcTime(), System.currentTimeMillis());
                    // On the same calendar day, the row shows "today" plus hours and minutes.
                    if (days <= 0) {
                        String dateTime = TimeUtils.timeForHM(datas.get(position).getcTime());
                        holder.dateText.setText(context.getString(R.string.today).concat(dateTime));
                    } else {
                        // A difference of 1 shows "yesterday" with the time. Differences of 2–6
                        // show days_ago, 7–30 show week_ago, and anything else shows month_ago.
                        if (days == 1) {
                            holder.dateText.setText(context.getString(R.string.yesterday).concat(TimeUtils.timeForHM(datas.get(position).getcTime())));
                        } else if (days < 7) {
                            // The days_ago resource is a format string that receives the day
                            // count, for example 4.
                            String daysAgo = String.format(context.getString(R.string.days_ago), days);
                            holder.dateText.setText(daysAgo);
                        } else if (days < 31) {
                            holder.dateText.setText(context.getString(R.string.week_ago));
                        } else {
                            holder.dateText.setText(context.getString(R.string.month_ago));
                        }
                    }
                }
            }
            // A bound row always returns the inflated or recycled view, even when the list became
            // null after the first check.
            return view;
        }
        return convertView;
    }

    /**
     * Caches the row's child views so each bind only sets data and listeners.
     */
    static class ViewHolder {
        TextView userName;
        TextView dateText;
        TextView replyText;
        LinearLayout contentLayout;
        ImageView headImage;
    }
}
