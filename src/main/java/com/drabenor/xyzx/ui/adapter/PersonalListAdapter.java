/*
 * Binds the posts of a personal timeline into item rows, grouped by day, and opens either a
 * compose screen or a post detail screen on tap. In type 0, row 0 is not a post but a share entry
 * with the today label. Every later row shows the post's day, month, city and either a media
 * thumbnail or its text. A row hides its date column when its month-and-day equals the row above.
 * In other types, row 0 is a real post and shows "today" only when its date matches the date
 * captured at construction. bindData and addLayoutClick share the same position/type test to
 * recognise the entry row.
 */
package com.drabenor.xyzx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.SquareMessage;
import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.ui.square.DynamicDetailsActivity;
import com.drabenor.xyzx.ui.square.ShareDynamicActivity;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.TimeUtils;
import com.drabenor.xyzx.utils.ToastUtils;

import java.util.List;

/**
 * 个人主页列表适配器
 */
public class PersonalListAdapter extends BaseAdapter<SquareMessage> {

    /**
     * Month-and-day string taken once in the constructor and never refreshed, so every "today"
     * comparison uses the day the adapter was built.
     */
    private String todayTime;
    /**
     * Layout mode from the caller: 0 reserves row 0 as the share entry; any other value treats
     * every row as a post.
     */
    private int type;
    /**
     * When null, getCurrentUser falls back to the user stored through SpUtils.
     */
    private User mUser;

    /**
     * Rows are recycled, so each branch resets the visibility, image and text of the views it
     * relies on rather than trusting earlier state.
     */
    @Override
    protected void bindData(BaseHolder holder, final SquareMessage commodity, final int position) {
        LinearLayout otherLayout = holder.getView(R.id.time_layout);
        TextView today = holder.getView(R.id.today);
        LinearLayout otherday = holder.getView(R.id.otherday);
        TextView day_post = holder.getView(R.id.day_post);
        TextView month_post = holder.getView(R.id.month_post);
        TextView location_post = holder.getView(R.id.location_post);

        LinearLayout sharelayout = holder.getView(R.id.sharelayout);
        LinearLayout img_layout = holder.getView(R.id.img_layout);
        ImageView vcr_img = holder.getView(R.id.vcr_img);
        ImageView take_photo = holder.getView(R.id.take_photo);
        TextView contetText = holder.getView(R.id.contetText);
        TextView img_num = holder.getView(R.id.img_num);
        LinearLayout text_layout = holder.getView(R.id.text_layout);
        TextView textValue = holder.getView(R.id.textValue);
        View driverView = holder.getView(R.id.driver_view);
        // In type 0 the first row is the share entry: all post content is cleared and the
        // SquareMessage at position 0 is not shown.
        if (position == 0 && type == 0) {
            sharelayout.setVisibility(View.VISIBLE);
            img_layout.setVisibility(View.VISIBLE);
            today.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.VISIBLE);
            otherday.setVisibility(View.GONE);
            img_num.setVisibility(View.GONE);
            take_photo.setImageResource(0);
            contetText.setText("");
            text_layout.setVisibility(View.GONE);
            location_post.setText("");
            driverView.setVisibility(View.GONE);
            vcr_img.setVisibility(View.GONE);
        } else {
            otherday.setVisibility(View.VISIBLE);
            today.setVisibility(View.GONE);
            sharelayout.setVisibility(View.GONE);
            // Colour drawable shown as a placeholder until Glide fills the image.
            take_photo.setImageDrawable(mContext.getResources().getDrawable(R.color.icon_item));
            // Day and month are only set for a positive time; otherwise the labels keep whatever
            // text the recycled row already had.
            if (commodity.getsTime() > 0) {
                day_post.setText(TimeUtils.timeForDay(commodity.getsTime()));
                month_post.setText(TimeUtils.timeForMonth(commodity.getsTime())
                        .concat(mContext.getString(R.string.month_unit)));
            }

            // 地址
            if (TextUtils.isEmpty(commodity.getLocation())
                    || commodity.getLocation().equals(mContext.getString(R.string.location_title))) {
                // An empty location, or one equal to the default location title string, shows no
                // place.
                location_post.setText("");
            } else {
                // 省市区，取市
                location_post.setText(getCityFromMsg(commodity.getLocation()));
            }

            // With attachments the image area replaces the text area, and the first attachment
            // alone decides the thumbnail and the video overlay.
            if (commodity.getDfsPath() != null && commodity.getDfsPath().size() > 0) {
                img_layout.setVisibility(View.VISIBLE);
                text_layout.setVisibility(View.GONE);
                contetText.setText(commodity.getContent());
                String filePath = commodity.getDfsPath().get(0).getFilePath();
                // Only the exact suffixes ".mp4" and ".MP4" count as video; a video loads its
                // thumbnail path, any other file loads the file itself and shows a file count.
                if (filePath.endsWith(".mp4") || filePath.endsWith(".MP4")) {
                    vcr_img.setVisibility(View.VISIBLE);
                    img_num.setVisibility(View.GONE);
                    if (ActivityUtils.isValidContextForGlide(mContext)) {
                        Glide.with(mContext).load("http://files.example:9888/"
                                +commodity.getDfsPath().get(0).getThumfilePath()).into(take_photo);
                    }
                } else {
                    vcr_img.setVisibility(View.GONE);
                    img_num.setVisibility(View.VISIBLE);
                    if (ActivityUtils.isValidContextForGlide(mContext)) {
                        Glide.with(mContext).load(Uri.parse("http://files.example:9888/" + filePath)).into(take_photo);
                    }
                    // For three attachments the label is tips_word01 followed by "3" and the page
                    // unit string.
                    img_num.setText(mContext.getString(R.string.tips_word01)
                            .concat(commodity.getDfsPath().size() + mContext.getString(R.string.page)));
                }
            } else {
                img_layout.setVisibility(View.GONE);
                text_layout.setVisibility(View.VISIBLE);
                textValue.setText(commodity.getContent());
            }
            // Date grouping: a row's date column is shown only when its month-and-day differs from
            // the row above. INVISIBLE rather than GONE keeps the column's width so the content
            // stays aligned, and the divider is hidden inside a group.
            String currentTime = TimeUtils.timeForMonthAndDay(commodity.getsTime());
            if (type == 0) {
                // In type 0, row 1 is the first real post and row 0 already shows today, so row 1
                // is compared with todayTime instead of with the entry row.
                if (position == 1) {
                    if (todayTime.equals(currentTime)) {
                        otherLayout.setVisibility(View.INVISIBLE);
                        driverView.setVisibility(View.GONE);
                    } else {
                        otherLayout.setVisibility(View.VISIBLE);
                        driverView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Example: posts on days A, A, B at positions 1 to 3 show the date on rows 1
                    // and 3 and hide it on row 2.
                    String beforeTiem = TimeUtils.timeForMonthAndDay(mList.get(position - 1).getsTime());
                    if (beforeTiem != null && beforeTiem.equals(currentTime)) {
                        otherLayout.setVisibility(View.INVISIBLE);
                        driverView.setVisibility(View.GONE);
                    } else {
                        otherLayout.setVisibility(View.VISIBLE);
                        driverView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // In other modes row 0 shows either the today label or its own day and month, with
                // a divider only in the second case.
                if (position == 0) {
                    if (todayTime != null && todayTime.equals(currentTime)) {
                        otherLayout.setVisibility(View.VISIBLE);
                        today.setVisibility(View.VISIBLE);
                        otherday.setVisibility(View.GONE);
                        driverView.setVisibility(View.GONE);
                    } else {
                        otherLayout.setVisibility(View.VISIBLE);
                        today.setVisibility(View.GONE);
                        otherday.setVisibility(View.VISIBLE);
                        driverView.setVisibility(View.VISIBLE);
                    }
                } else {
                    String beforeTiem = TimeUtils.timeForMonthAndDay(mList.get(position - 1).getsTime());
                    if (beforeTiem != null && beforeTiem.equals(currentTime)) {
                        otherLayout.setVisibility(View.INVISIBLE);
                        driverView.setVisibility(View.GONE);
                    } else {
                        otherLayout.setVisibility(View.VISIBLE);
                        driverView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Listeners are set on every bind, so each click uses the position and item of the current
        // binding.
        text_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLayoutClick(position, commodity);
            }
        });
        img_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addLayoutClick(position, commodity);
            }
        });
    }

    /**
     * Every row uses item_personal; todayTime is fixed here for the adapter's lifetime.
     */
    public PersonalListAdapter(Context context, List<SquareMessage> mList, int type) {
        super(context, mList, R.layout.item_personal);
        this.todayTime = TimeUtils.timeForMonthAndDay(System.currentTimeMillis());
        this.type = type;
    }

    /**
     * Returns an empty string unless both the province and the city markers occur. Otherwise it
     * returns the text starting one character after the first province marker and ending with one
     * character of the first city marker. For example, province at index 2 and city at index 5
     * gives characters 3 to 5.
     */
    private String getCityFromMsg(String location) {
        if (!location.contains(mContext.getString(R.string.province))
                || !location.contains(mContext.getString(R.string.city))) {
            return "";
        } else {
            int start = location.indexOf(mContext.getString(R.string.province)) + 1;
            int end = location.indexOf(mContext.getString(R.string.city)) + 1;
            return location.substring(start, end);
        }
    }

    /**
     * The share entry opens ShareDynamicActivity, except for user type 2 whose active flags lack
     * bit 4, which gets a toast instead. Any other row opens DynamicDetailsActivity with the post
     * under the "message" extra.
     */
    private void addLayoutClick(int position, SquareMessage commodity) {
        if (position == 0 && type == 0) {
            if (getCurrentUser() != null && getCurrentUser().getUserType() == 2){
                // Example: active 5 (binary 101) has the 4 bit and passes; active 3 (binary 011)
                // is stopped.
                if ((getCurrentUser().getActive() & 4) != 4) {
                    ToastUtils.showToast(mContext.getString(R.string.go_to_active_store));
                    return;
                }
            }

            Intent intent = new Intent(mContext, ShareDynamicActivity.class);
            mContext.startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.putExtra("message", commodity);
            intent.setClass(mContext, DynamicDetailsActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * May return null when no user is set and none is stored, which is why addLayoutClick checks
     * for null first.
     */
    protected User getCurrentUser(){
        if (mUser != null){
            return mUser;
        }
        return SpUtils.getInstance().getUser(mContext);
    }

}
