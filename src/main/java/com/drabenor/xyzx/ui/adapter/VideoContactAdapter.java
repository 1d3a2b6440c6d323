/*
 * Binds each VideoContact into a contact cell showing a Base64-decoded avatar and name, an online
 * status and an unread tag, and tracks which single cell is selected by position. Tapping an
 * avatar toggles that position in selectedStates, clears the position tapped before it, redraws
 * the whole list and then reports the position to the registered listener. In edit mode each cell
 * shows a delete icon. Tapping it posts the current user's uuid and the contact's uuid as JSON; on
 * any response the adapter leaves edit mode, removes that contact from mList and redraws.
 */
package com.drabenor.xyzx.ui.adapter;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.VideoContact;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.utils.EncodeUtils;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.SpUtils;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

public class VideoContactAdapter extends BaseAdapter<VideoContact> {
    /**
     * Selection flag for each adapter position. A missing entry counts as not selected, so every
     * read checks for null before unboxing.
     */
    SparseArray<Boolean> selectedStates = new SparseArray<>();
    /**
     * Position tapped most recently. It is -1 before any tap, so the first tap writes a false
     * entry under key -1, which no cell reads.
     */
    private int lastPosition = -1;
    private MemberselectedListener memberselectedListener;
    private static final String UNGRANT = "/carwalk/accompany/unauthorize";
    /**
     * Edit mode shows the delete icon and hides the unread tag in every cell. It is changed
     * through setEditFlag and cleared after a successful removal.
     */
    private boolean mIsEdit = false;

    public VideoContactAdapter(Context context, List<VideoContact> dataList) {
        super(context, dataList, R.layout.video_contact_item);
    }

    public void setMemeberSeletedListener(MemberselectedListener memberselectedListener) {
        this.memberselectedListener = memberselectedListener;
    }

    @Override
    protected void bindData(BaseHolder holder, VideoContact contact, final int position) {
        CircleImageView picCir = (CircleImageView) holder.getView(R.id.avater_cir);
        RelativeLayout picRl = (RelativeLayout) holder.getView(R.id.contact_avater_rl);
        ImageView deletImg = (ImageView) holder.getView(R.id.delete_img);
        TextView nameTxt = (TextView) holder.getView(R.id.contact_name);
        TextView stateTxt = (TextView) holder.getView(R.id.online_txt);
        ImageView bgImg = (ImageView) holder.getView(R.id.dash_bg);
        ImageView tagImg = (ImageView) holder.getView(R.id.icon_avater_msg);

        if (mIsEdit) {
            deletImg.setVisibility(View.VISIBLE);
        } else {
            deletImg.setVisibility(View.GONE);
        }
        if (contact != null) {
            if (contact.getPicture() != null)
                Glide.with(mContext).load(EncodeUtils.decodeBase64(contact.getPicture())).into(picCir);
            if (contact.getUsername() != null)
                nameTxt.setText(EncodeUtils.decodeBase64(contact.getUsername()));
            // An online value of -1 clears the status text. 0 shows offline, and any
            // other value shows online.
            if (contact.getOnline() != -1)
                stateTxt.setText(contact.getOnline() == 0 ? "离线" : "在线");
            else
                stateTxt.setText("");
            // The unread tag shows only when the contact is flagged and the adapter is outside
            // edit mode.
            if (contact.isRedTag() && !mIsEdit) {
                tagImg.setVisibility(View.VISIBLE);
            } else {
                tagImg.setVisibility(View.GONE);
            }

        }
        // A selected cell animates its avatar up to 1.4x over 200 ms and shows the dashed
        // background. Any other cell animates back to 1.0x, so a cell that loses its selection
        // shrinks on the next redraw.
        if (selectedStates.get(position) != null && selectedStates.get(position)) {
            ViewCompat.animate(picRl).setDuration(200).scaleX(1.4f).scaleY(1.4f).start();
            bgImg.setVisibility(View.VISIBLE);
        } else {
            ViewCompat.animate(picRl).setDuration(200).scaleX(1.0f).scaleY(1.0f).start();
            bgImg.setVisibility(View.GONE);
        }
        picRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling lets a second tap on the same avatar deselect it. Example: tapping 3
                // sets 3 true; tapping 5 then sets 5 true and 3 false; tapping 5 again sets 5
                // false and leaves lastPosition at 5.
                if (selectedStates.get(position) != null && selectedStates.get(position)) {
                    selectedStates.put(position, false);
                } else {
                    selectedStates.put(position, true);
                }
                if (lastPosition != position) {
                    selectedStates.put(lastPosition, false);
                }
                lastPosition = position;
                // The whole list is redrawn so the old selection shrinks and the new one grows in
                // one pass. The listener is called only after the selection state has been
                // updated.
                notifyDataSetChanged();
                if (memberselectedListener != null) {
                    memberselectedListener.onMemberSelected(position);
                }

            }
        });
        deletImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("authorizedId", SpUtils.getInstance().getUser(mContext).getUuid());
                // The contact is taken by the position captured when this cell was bound. It is
                // held in a final local so the response handler removes that same object.
                final VideoContact target = mList.get(position);
                map.put("authorizionId", target.getUuid());
                OkHttpUtils.postString().url("http://app.example" + UNGRANT)
                        .content(JsonUtils.objectToString(map))
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .build()
                        .execute(new StringCallBack() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                L.e("解除授权失败----");
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                L.e("成功授权-----");
                                // Any successful response, whatever its body, leaves edit mode,
                                // drops the contact and clears the last selection before
                                // redrawing.
                                mIsEdit = false;
                                mList.remove(target);
                                selectedStates.put(lastPosition, false);
                                notifyDataSetChanged();
                            }
                        });
            }
        });
    }

    /**
     * Switches edit mode for every cell and redraws at once, so all delete icons and unread tags
     * update together.
     */
    public void setEditFlag(boolean flag) {
        this.mIsEdit = flag;
        notifyDataSetChanged();
    }

    public boolean getEditFlag() {
        return this.mIsEdit;
    }


    public interface MemberselectedListener {
        public void onMemberSelected(int position);
    }
}
