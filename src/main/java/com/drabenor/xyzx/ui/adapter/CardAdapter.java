/*
 * List adapter that shows one row per MyCard with a thumbnail, a type badge, a date and an
 * optional checkbox, and records each row's checkbox state in a map keyed by position. checkType
 * is fixed at construction and decides whether checkboxes appear and what they start as.
 * Thumbnails come through Glide, and a local copy that SpUtils maps from the card's resource URL
 * is preferred when that file still exists. openPhoto separately opens an image file in an
 * external viewer.
 */
package com.drabenor.xyzx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.MyCard;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class CardAdapter extends android.widget.BaseAdapter {
    private final String TAG="CardAdapter>>";
    private Context mContext;
    private List<MyCard> mCards;
    /**
     * Each adapter keeps its own selections, one entry per position.
     */
    private HashMap<Integer,Boolean> isSelected;
    /**
     * 0 hides checkboxes, 2 starts every row checked, and any other value starts them unchecked.
     */
    private int checkType;

    public CardAdapter(Context mContext, List<MyCard> cards,int type) {
        this.mContext = mContext;
        this.mCards = cards;
        this.checkType=type;
        isSelected = new HashMap<Integer, Boolean>();
        initDate();
    }

    /**
     * Fills the map once, for the cards present at construction; for three cards and checkType 2
     * it becomes {0=true, 1=true, 2=true}. Positions added later get no entry.
     */
    private void initDate() {
        for (int i = 0; i < mCards.size(); i++) {
            // 类型2默认全部选中
            if (checkType==2) {
                getIsSelected().put(i, true);
            }else{
                getIsSelected().put(i, false);
            }
        }
    }

    @Override
    public int getCount() {
        return mCards.size();
    }

    @Override
    public Object getItem(int position) {
        return mCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Without a context nothing can be inflated, so the recycled view, possibly null, is
        // handed back unchanged.
        if(mContext==null){
            return convertView;
        }
        final ViewHolder viewHolder;
        if(convertView==null){
            // Inflating with a null parent means the root layout params from the item XML are not
            // applied.
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_card,null);
            viewHolder=new ViewHolder();
            viewHolder.track_img= convertView.findViewById(R.id.track_img);
            viewHolder.type_img= convertView.findViewById(R.id.type_img);
            viewHolder.track_path= convertView.findViewById(R.id.track_path);
            viewHolder.track_time= convertView.findViewById(R.id.track_time);
            viewHolder.card_check= convertView.findViewById(R.id.card_check);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MyCard card=mCards.get(position);
        viewHolder.track_img.setVisibility(View.VISIBLE);
        // 类型0不显示勾选框
        if(checkType==0) {
            viewHolder.card_check.setVisibility(View.GONE);
        }else{
            viewHolder.card_check.setVisibility(View.VISIBLE);
            // The old listener is removed first because a recycled row still carries one bound to
            // its previous position, and setChecked would otherwise write this row's value into
            // that other position.
            viewHolder.card_check.setOnCheckedChangeListener(null);
            // The stored Boolean is unboxed here, so a position with no map entry throws
            // NullPointerException.
            viewHolder.card_check.setChecked(getIsSelected().get(position));
            viewHolder.card_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getIsSelected().put(position, isChecked);
                }
            });
        }

        // Type 5 is shown as a picture: with no local path recorded, or a recorded file that is
        // gone, the remote URL is loaded and the badge hidden; a local file that still exists is
        // loaded instead and marked with the picture badge.
        if(card.cardType== 5){
            String url = SpUtils.getVideo(mContext, card.resoureUrl);
            if(TextUtils.isEmpty(url)){
                viewHolder.type_img.setVisibility(View.GONE);
                // Each Glide call is guarded so no load starts on a context that this check
                // rejects.
                if(ActivityUtils.isValidContextForGlide(mContext)) {
                    Glide.with(mContext)
                            .load(card.resoureUrl)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .into(viewHolder.track_img);
                }
            }else{
                // 判断文件是否存在
                if(Utils.fileIsExists(url)){
                    viewHolder.type_img.setVisibility(View.VISIBLE);
                    viewHolder.type_img.setImageResource(R.drawable.icon_picimg);
                    // 如果本地存在则使用本地的视频
                    if(ActivityUtils.isValidContextForGlide(mContext)) {
                        Glide.with(mContext)
                                .load(url)
                                .into(viewHolder.track_img);
                    }
                }else{
                    viewHolder.type_img.setVisibility(View.GONE);
                    // 如果本地不存在则使用网络
                    if(ActivityUtils.isValidContextForGlide(mContext)) {
                        Glide.with(mContext)
                                .load(card.resoureUrl)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(viewHolder.track_img);
                    }
                }

            }
        } else if (card.cardType == 6) {
            // Type 6 is shown as a video: the thumbnail comes from trumImgPath, or a placeholder
            // when that is empty, and the badge switches to the local-video icon only when the
            // recorded local file still exists.
            viewHolder.type_img.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(card.trumImgPath) && ActivityUtils.isValidContextForGlide(mContext)) {
                Glide.with(mContext)
                        .load(card.trumImgPath)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(viewHolder.track_img);
            }else{
                viewHolder.track_img.setImageResource(R.mipmap.icon_emty);
            }
            String url = SpUtils.getVideo(mContext, card.resoureUrl);
            if(TextUtils.isEmpty(url)){
                viewHolder.type_img.setImageResource(R.drawable.icon_video);
            }else{
                // 判断文件是否存在
                if(Utils.fileIsExists(url)){
                    viewHolder.type_img.setImageResource(R.drawable.icon_videoimg);
                }else{
                    viewHolder.type_img.setImageResource(R.drawable.icon_video);
                }
            }
        }

        long time=card.cardTime;
        // cardTime is taken as epoch milliseconds; the month and day numbers are each followed by
        // their localized labels, then a 24-hour time.
        String timeText = DateFormat.format("MM"+mContext.getString(R.string.name_month)+"dd"+mContext.getString(R.string.name_day)+ " HH:mm:ss",time).toString();
        viewHolder.track_time.setText(timeText);
        // The path text is hidden for every card type.
        viewHolder.track_path.setVisibility(View.GONE);
        return convertView;
    }

    public class ViewHolder{
        public ImageView track_img;
        public ImageView type_img;
        public TextView track_path;
        public TextView track_time;
        public CheckBox card_check;
    }
    public void openPhoto(String filePath) {
        if (filePath != null) {
            File file = new File(filePath);
            // 判断是否为文件还是目录
            if (file.isFile()) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // 设置intent的data和Type属性。
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                // 跳转
                mContext.startActivity(intent);
            }
        }
    }
    /**
     * Returns the live map, so a caller's edits change what rows show on the next bind, and the
     * caller can read back what the user ticked.
     */
    public HashMap<Integer,Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces this adapter's map; it must hold an entry for each position shown.
     */
    public void setIsSelected(HashMap<Integer,Boolean> isSelected) {
        this.isSelected = isSelected;
    }
}
