/*
 * Shows the media picked for a post as a grid of cells. While fewer than selectMax items are held,
 * one extra "add" cell is appended after them. Tapping the add cell opens a popup with three
 * buttons, and the adapter itself handles their clicks. It forwards the choice to
 * OnAddPicClickListener as code 1, 2 or 3 and then dismisses the popup. Each media cell shows a
 * thumbnail, a duration label and a delete control that removes the item from mList in place. The
 * constructor casts its context to ShareDynamicActivity to get the popup's anchor, so the adapter
 * can only be built from that activity.
 */
package com.drabenor.xyzx.ui.square;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.StringUtils;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.utils.PopupWindowUtils;
import com.drabenor.xyzx.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 多图选择适配器主类,重要比较多图选择时的删除事件
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * View type codes from getItemViewType: TYPE_CAMERA marks the add cell at position
     * mList.size(), and TYPE_PICTURE marks every media cell before it.
     */
    public static final int TYPE_CAMERA = 1;
    public static final int TYPE_PICTURE = 2;

    private LayoutInflater mInflater;
    private Context context;
    private OnAddPicClickListener mOnAddPicClickListener;
    private List<LocalMedia> mList = new ArrayList<>();
    /**
     * Cap on selected items; with the default 9 and 9 items held, the add cell is no longer
     * counted.
     */
    private int selectMax = 9;
    /**
     * Popup created by the latest showPopupWindow call; onClick dismisses it, so onClick expects a
     * popup to have been shown first.
     */
    private PopupWindow mAvaterWindow;
    private View mParentRoot;


    public static interface OnAddPicClickListener {
        void onAddPicClick(int type);
    }

    /**
     * The cast to ShareDynamicActivity throws ClassCastException for any other context; its decor
     * view becomes the popup anchor.
     */
    public GridImageAdapter(Context context, OnAddPicClickListener mOnAddPicClickListener) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mOnAddPicClickListener = mOnAddPicClickListener;
        mParentRoot = ((ShareDynamicActivity) context).getWindow().getDecorView();
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /**
     * Keeps the caller's list reference, so deletions made here change that same list; no notify
     * call is made, so the caller must refresh the view.
     */
    public void setList(List<LocalMedia> list) {
        this.mList = list;
    }

    @Override
    public int getItemCount() {
        // Example: selectMax 9 with 3 items gives 4 cells (3 media plus add); with 9 items it
        // gives 9 cells and no add cell.
        if (mList.size() < selectMax) {
            return mList.size() + 1;
        } else {
            return mList.size();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.post_list_img_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_CAMERA) {
            holder.imageView.setImageResource(R.drawable.addimg_1x);
            //判断是否是视频不显示图标
            if (((position - 1) >= 0) && (PictureMimeType.isVideo(mList.get(position - 1).getPictureType()))) {
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPostMode();
                }
            });
            // INVISIBLE rather than GONE keeps the delete area's space, so the add cell lays out
            // like the media cells.
            holder.delLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.delLayout.setVisibility(View.VISIBLE);
            holder.delLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time because the position captured at bind time
                    // goes stale after earlier removals.
                    int index = holder.getAdapterPosition();
                    // 这里有时会返回-1造成数据下标越界
                    if (index != RecyclerView.NO_POSITION) {
                        mList.remove(index);
                        notifyItemRemoved(index);
                        // A full rebind once the list empties refreshes the add cell, whose
                        // visibility depends on the item before it; one once the list drops below
                        // selectMax brings the add cell back, so the count stays as notified.
                        if (mList.isEmpty() || mList.size() == selectMax - 1) {
                            notifyDataSetChanged();
                        }
                    }
                }
            });
            // Thumbnail path priority: compressed path for video; for images, the crop path if
            // cropped but not compressed, the compressed path if compressed, otherwise the
            // original path.
            LocalMedia media = mList.get(position);
            int mediaType = media.getMimeType();
            String path = "";
            //视频使用压缩地址
            if (PictureMimeType.isVideo(media.getPictureType())) {
                path = media.getCompressPath();
                Log.e("TAG", "03 media=" + media);
            } else {
                if (media.isCut() && !media.isCompressed()) {
                    // 裁剪过
                    path = media.getCutPath();
                } else if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                    path = media.getCompressPath();
                } else {
                    // 原图
                    path = media.getPath();
                }
            }
            if (media.isCompressed()) {
                Log.i("compress image result:", new File(media.getCompressPath()).length() / 1024 + "k");
                Log.i("压缩地址::", media.getCompressPath());
            }
            Log.i("原图地址::", media.getPath());
            // The duration label starts visible only when isPictureType returns 2; the audio
            // branch below forces it visible.
            int pictureType = PictureMimeType.isPictureType(media.getPictureType());
            if (media.isCut()) {
                Log.i("裁剪地址::", media.getCutPath());
            }
            long duration = media.getDuration();
            holder.durationText.setVisibility(pictureType == 2 ? View.VISIBLE : View.GONE);
            // Audio items get the audio icon on the duration label, and every other type gets the
            // video icon.
            if (mediaType == PictureMimeType.ofAudio()) {
                holder.durationText.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.picture_audio);
                StringUtils.modifyTextViewDrawable(holder.durationText, drawable, 0);
            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.video_icon);
                StringUtils.modifyTextViewDrawable(holder.durationText, drawable, 0);
            }
            holder.durationText.setText(DateUtils.timeParse(duration));
            if (mediaType == PictureMimeType.ofAudio()) {
                holder.imageView.setImageResource(R.drawable.audio_placeholder);
            } else {
                // Glide loads the chosen path centre-cropped with a plain colour placeholder, and
                // RESULT caches the transformed image on disk rather than the source.
                Glide.with(holder.itemView.getContext())
                        .load(path)
                        .centerCrop()
                        .placeholder(R.color.color_f6)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(holder.imageView);
            }
            //itemView 的点击事件
            if (itemClickListener != null) {
                // Set only if a listener was registered before this bind; a listener registered
                // later takes effect only after the cell is rebound. The position is read at click
                // time.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int adapterPosition = holder.getAdapterPosition();
                        itemClickListener.onItemClick(adapterPosition, view);
                    }
                });

            }
        }

    }

    /**
     * Caches the three child views of post_list_img_item so binding avoids repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView durationText;
        LinearLayout delLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.fiv);
            delLayout = itemView.findViewById(R.id.ll_del);
            durationText = itemView.findViewById(R.id.tv_duration);
        }
    }

    //点击事件接口
    public interface OnItemClickListener {
        public void onItemClick(int position, View view);
    }

    /**
     * Optional; when null, media cells get no item click handler.
     */
    protected OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // 添加照片或者拍照 弹窗
    private void showPostMode() {
        showPopupWindow();
    }


    /**
     * Inflates the popup layout and routes its three buttons to this adapter's onClick, then
     * builds the window at mParentRoot through PopupWindowUtils.
     */
    private void showPopupWindow() {
        View views = LayoutInflater.from(context).inflate(R.layout.pop_post_style_, null);
        views.findViewById(R.id.post_with_take_pic).setOnClickListener(this);
        views.findViewById(R.id.post_with_take_video).setOnClickListener(this);
        views.findViewById(R.id.selct_from_local_album).setOnClickListener(this);
        mAvaterWindow = PopupWindowUtils.createWindowAtLocation(context, mParentRoot, views);
    }

    @Override
    public void onClick(View v) {
        // Button ids map to codes 1 (take photo), 2 (record video) and 3 (local album) passed to
        // onAddPicClick.
        switch (v.getId()) {
            case R.id.post_with_take_pic:
                //点击拍照
                mOnAddPicClickListener.onAddPicClick(1);
                break;
            case R.id.post_with_take_video:
                //点击发送视频
                if (mList.size() > 0) {
                    ToastUtils.showToast(context.getString(R.string.only_one_video));
                    return;
                } else {
                    mOnAddPicClickListener.onAddPicClick(2);
                }

                break;
            case R.id.selct_from_local_album:
                //点击本地相册
                mOnAddPicClickListener.onAddPicClick(3);
                break;
        }
        // Reached by every branch except the refused video, so the popup closes after a choice is
        // forwarded.
        mAvaterWindow.dismiss();
    }


    @Override
    public int getItemViewType(int position) {
        if (isShowAddItem(position)) {
            return TYPE_CAMERA;
        } else {
            return TYPE_PICTURE;
        }
    }

    /**
     * 判断该位置是否为添加按钮
     *
     * @param position 位置
     * @return 如果这个项目是用来显示一个相机图标显示
     */
    private boolean isShowAddItem(int position) {
        // True only at position == size; at the cap, getItemCount never reaches that position, so
        // no add cell is bound.
        int size = mList.size();
        return position == size ? true : false;

    }

}
