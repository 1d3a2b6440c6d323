/*
 * Shows a device album as a grid in which date header rows separate groups of pictures or videos
 * from the same day. getItemViewType marks a position as a header (selectMode) when its date
 * differs from the previous item, and the span lookup makes headers fill a whole grid row.
 * bindPicItem fills either the header text or a tile with its thumbnail, check mark and downloaded
 * badge. Thumbnails come from a cached local file recorded in the database when it still exists,
 * otherwise from RecordCoreManager. selectMode, selectState, hasSelected and selectedFileList are
 * inherited from AlbumBaseAdapter.
 */
package com.drabenor.xyzx.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.LocalPicOrVideo;
import com.drabenor.xyzx.bean.PicFile;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.constant.SettingsContant;
import com.drabenor.xyzx.db.DBHelperManager;
import com.drabenor.xyzx.manager.recorder.RecordCoreManager;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.FileUtils;
import com.drabenor.xyzx.utils.L;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 图库图片或视频适配器
 */
public class PicItemAdapter<T extends PicFile> extends AlbumBaseAdapter<T> {

    /**
     * Queried on every tile bind to find a cached local copy of the picture.
     */
    public DBHelperManager dbHelperManager;

    @Override
    protected void bindData(BaseHolder holder, T item, int position) {
        bindPicItem(holder, item, position);
    }

    /**
     * 图库图片或视频适配器
     */
    public PicItemAdapter(Context context, List<T> mList) {
        // Passes both the picture tile layout and the date header layout to the base adapter.
        super(context, mList, R.layout.img_item_view, R.layout.date_item_view);
        this.mContext = context;
        dbHelperManager = new DBHelperManager(context);
    }

    protected void bindPicItem(BaseHolder holder, T item, int position) {
        L.e("item = " + item);
        // A header position renders its item only as date text, converted into the year/month/day
        // form.
        if (getItemViewType(position) == selectMode) {
            TextView tv = (TextView) holder.getView(R.id.item_date);
            tv.setText(reCreateNewDateStye(FileUtils.getSpeciName(item.getFileDate(), " ")));
        } else {
            // Items with no path are skipped, leaving the recycled tile's previous content.
            if (item.getFilePath() == null) return;
            bindCheckedClick(holder, item, position);
            bindImageClick(holder, item, position);
            // The check mark shows only while selection is active; its icon depends on whether
            // this path is in selectedFileList.
            holder.setVisible(R.id.iv_photo_checked, hasSelected);
            if (selectedFileList.contains(item.getFilePath())) {
                holder.setImageResource(R.id.iv_photo_checked, R.drawable.ic_checked);
            } else {
                holder.setImageResource(R.id.iv_photo_checked, R.drawable.ic_uncheck);
            }
            ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
            // The lookup key is the current device id, the file name without its suffix, and the
            // category "albumPic".
            LocalPicOrVideo loaclPic = dbHelperManager.querItem(Constant.getCurrentDeviceId(),
                    FileUtils.getNoSuffixName(item.getFilePath()), "albumPic");
            if (loaclPic != null && !TextUtils.isEmpty(loaclPic.getResource())
                    && new File(loaclPic.getResource()).exists()) {
                if (ActivityUtils.isValidContextForGlide(mContext)) {
                    //可以省略硬盘双缓存
                    Glide.with(mContext).load(new File(loaclPic.getResource()))
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);

                }

            } else {
                // Used when there is no record, no resource path, or the recorded file no longer
                // exists.
                RecordCoreManager.instance().loadPicture("PIC", item, imageView, true);
            }
            onCheckedLocalPic(item, holder);
        }
    }

    /**
     * Lists the download directory on each bind and shows the icon_bdz badge when it holds a file
     * whose name equals this item's file name. If the directory is missing or empty the badge view
     * is left unchanged.
     */
    private void onCheckedLocalPic(T item, BaseHolder holder) {
        File f = new File(SettingsContant.DOWN_LOAD_PIC_RES);
        if (!f.exists()) return;
        String[] tempList = f.list();
        if (tempList == null || tempList.length == 0) {
            L.er("tag", "未获取到媒体文件");
            return;
        }
        if (Arrays.asList(tempList).contains(FileUtils.getSubFileName(item.getFilePath()))) {
            holder.setVisible(R.id.icon_video, true);
            holder.getView(R.id.icon_video).setBackgroundResource(R.drawable.icon_bdz);
        } else {
            holder.setVisible(R.id.icon_video, false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always a header. Later positions are headers only when their day differs
        // from the previous item, so days A, A, B give header, tile, header.
        if (position == 0) {
            return selectMode;
        } else if (!FileUtils.getSpeciName(mList.get(position).getFileDate(), " ").equals(
                FileUtils.getSpeciName(mList.get(position - 1).getFileDate(), " "))) {
            return selectMode;
        } else {
            return selectState;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers take every column and tiles take one, so with a span count of 4 a
                    // header fills a whole row.
                    return (getItemViewType(position) == selectMode) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Splits a dash-separated date and appends the year, month and day unit strings, so "a-b-c"
     * becomes a, year unit, b, month unit, c, day unit. Text without a dash is returned unchanged.
     */
    private String reCreateNewDateStye(String sDate) {
        if (!TextUtils.isEmpty(sDate) && sDate.contains("-")) {
            String[] dateArray = sDate.split("-");
            StringBuilder newStyle = new StringBuilder();
            //新样式=》yyyy年MM月dd日
            return newStyle.append(dateArray[0]).append(mContext.getString(R.string.name_year)).append(dateArray[1])
                    .append(mContext.getString(R.string.name_month)).append(dateArray[2])
                    .append(mContext.getString(R.string.name_day)).toString();
        }
        return sDate;
    }
}
