/*
 * Binds a date-grouped grid of device videos. An entry whose day differs from the entry before it
 * becomes a full-width date header, and every other entry becomes a thumbnail cell with a check
 * mark, a download badge and a progress bar. Each cell looks up a local record in the "albumVideo"
 * table for the current device, keyed by the file name without its suffix. A stored thumbnail is
 * shown through Glide; otherwise RecordCoreManager loads the picture. Download state is set from
 * outside through setDownloading and the shared progress map, and both are read only while
 * binding, so changes appear once cells are rebound.
 */
package com.drabenor.xyzx.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.LocalPicOrVideo;
import com.drabenor.xyzx.bean.PicFile;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.db.DBHelperManager;
import com.drabenor.xyzx.manager.recorder.RecordCoreManager;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.FileUtils;
import com.drabenor.xyzx.utils.L;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceVideoAdapter<T extends PicFile> extends AlbumBaseAdapter<T> {

    /**
     * Cache of record names whose resource path is non-empty; getHasDownloadVid rebuilds it and
     * returns this same instance each time.
     */
    private ArrayList<String> mHasDownloadVid = new ArrayList<>();
    /**
     * Download progress keyed by file path and read by onProgressChanging; a path with no entry
     * shows 0.
     */
    public HashMap<String, Integer> mDownlodingProgress = new HashMap<>();
    /**
     * While false, every progress bar is hidden whatever the selection.
     */
    private boolean isDownloading = false;
    public DBHelperManager dbHelperManager;

    @Override
    protected void bindData(BaseHolder holder, T data, int position) {
        T item = (T) data;
        bindItem(holder, item, position);
    }

    public DeviceVideoAdapter(List<T> datas, Context context) {
        super(context, datas, R.layout.video_recycer_item, R.layout.date_item_view);
        dbHelperManager = new DBHelperManager(context);

    }


    /**
     * A null entry returns at once, leaving the recycled view with whatever it showed before.
     */
    protected void bindItem(BaseHolder holder, T t, int position) {
        if (t == null) {
            return;
        }
        // Header rows only show this entry's day, rewritten by reCreateNewDateStye.
        if (getItemViewType(position) == selectMode) {
            ((TextView) holder.getView(R.id.item_date))
                    .setText(reCreateNewDateStye(FileUtils.getSpeciName(t.getFileDate(), " ")));
        } else {
            // The record is looked up on every bind of a thumbnail cell; null means no local
            // record exists for this name.
            LocalPicOrVideo localPicOrVideo = dbHelperManager.querItem(Constant.getCurrentDeviceId(), FileUtils.getNoSuffixName(t.getFilePath()), "albumVideo");
            L.e("DeviceVideo__LocalPicOrVideo = " + localPicOrVideo);
            bindCheckedClick(holder, t, position);
            bindImageClick(holder, t, position);
            onProgressChanging(holder, t, position);
            // The base class's hasSelected shows the marks only in selection mode; the image then
            // reflects whether this path is in selectedFileList.
            holder.setVisible(R.id.iv_photo_checked, hasSelected);
            if (selectedFileList.contains(t.getFilePath())) {
                holder.setImageResource(R.id.iv_photo_checked, R.drawable.ic_checked);
            } else {
                holder.setImageResource(R.id.iv_photo_checked, R.drawable.ic_uncheck);
            }
            // With a stored thumbnail, the badge tells whether the downloaded resource is still on
            // disk.
            if (localPicOrVideo != null && !TextUtils.isEmpty(localPicOrVideo.getThumbnail())) {
                if (ActivityUtils.isValidContextForGlide(context)) {
                    // DiskCacheStrategy.NONE keeps Glide from copying this local file into its
                    // disk cache.
                    Glide.with(context).load(new File(localPicOrVideo.getThumbnail()))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into((ImageView) holder.getView(R.id.iv_image));
                }
                if (!TextUtils.isEmpty(localPicOrVideo.getResource())) {
                    if (new File(localPicOrVideo.getResource()).exists()) {
                        ((ImageView) (holder.getView(R.id.download_file_video))).setImageResource(R.drawable.icon_lvideo);
                    } else {
                        // When the resource file no longer exists, deleteItem is called for the
                        // record and the plain video badge is shown.
                        dbHelperManager.deleteItem(Constant.getCurrentDeviceId(), localPicOrVideo.getName());
                        ((ImageView) (holder.getView(R.id.download_file_video))).setImageResource(R.drawable.icon_video);
                    }
                } else {
                    ((ImageView) (holder.getView(R.id.download_file_video))).setImageResource(R.drawable.icon_video);
                }
            }
            else {
                ((ImageView) (holder.getView(R.id.download_file_video))).setImageResource(R.drawable.icon_video);
                // Without a usable record, RecordCoreManager loads the picture for this entry
                // under the "VID" kind.
                ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
                RecordCoreManager.instance().loadPicture("VID", t, imageView,true);
            }

        }

    }

    /**
     * The bar shows only while downloading and only for selected paths; every other case sets it
     * to GONE, which also clears bars left on recycled views.
     */
    private void onProgressChanging(BaseHolder holder, T t, int position) {
        L.e("viewholder = " + holder.hashCode());
        NumberProgressBar progressBar = ((NumberProgressBar) (holder.getView(R.id.progress_download)));
        if (!isDownloading) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (selectedFileList.contains(t.getFilePath())) {
                NumberProgressBar numberProgressBar = ((NumberProgressBar) (holder.getView(R.id.progress_download)));
                numberProgressBar.setVisibility(View.VISIBLE);
                numberProgressBar.setProgress(mDownlodingProgress.get(t.getFilePath()) == null ? 0 : mDownlodingProgress.get(t.getFilePath()));
            } else {
                ((NumberProgressBar) (holder.getView(R.id.progress_download))).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the live map, so values a caller puts into it show on the next bind.
     */
    public HashMap<String, Integer> getProgressDownloading() {

        return mDownlodingProgress;
    }

    public void setDownloading(boolean status) {
        isDownloading = status;
    }

    public boolean isDownloading() {

        return isDownloading;
    }

    /*
     * 得到下载好的视频
     */
    public ArrayList<String> getHasDownloadVid() {
        // With no database helper, the last cached list is returned unchanged.
        if (dbHelperManager == null)
            return mHasDownloadVid;
        // The list is rebuilt from the database on every call; for example, record A with a
        // resource path and record B with an empty one yield a list holding only A's name.
        List<LocalPicOrVideo> localPicOrVideos = dbHelperManager.queryWithTableAndDevice(Constant.getCurrentDeviceId(), "albumVideo");
        ArrayList<String> doneVideos = new ArrayList();
        for (LocalPicOrVideo localPicOrVideo : localPicOrVideos) {
            if (!TextUtils.isEmpty(localPicOrVideo.getResource()))
                doneVideos.add(localPicOrVideo.getName());
        }

        // The list is cleared and refilled in place, so callers holding an earlier reference see
        // the new contents.
        mHasDownloadVid.clear();
        mHasDownloadVid.addAll(doneVideos);
        L.e("getHasDownloadVid = " + mHasDownloadVid);
        return mHasDownloadVid;
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is always a header. A later position is a header when its day string from
        // FileUtils.getSpeciName differs from the previous entry's; for example, days X, X, Y give
        // header, cell, header.
        if (position == 0) {
            return selectMode;
        }

        String currentDateStyle = FileUtils.getSpeciName(dataList.get(position).getFileDate(), " ");
        String previousDateStyle = FileUtils.getSpeciName(dataList.get(position - 1).getFileDate(), " ");
        if (!currentDateStyle.equals(previousDateStyle)) {
            return selectMode;
        } else {
            return selectState;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets the lookup; other managers keep their default sizing.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // Headers fill the row and cells take one column; with a span count of 3, a
                    // header uses 3 and each thumbnail uses 1.
                    if (getItemViewType(position) == selectMode) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * An empty string, or one without '-', is returned as it is. Otherwise the first three parts
     * are joined with the localized year, month and day text, so "Y-M-D" becomes Y, year text, M,
     * month text, D, day text.
     */
    private String reCreateNewDateStye(String dateStyle) {
        if (TextUtils.isEmpty(dateStyle) || !dateStyle.contains("-")) {
            return dateStyle;
        } else {
            String[] dates = dateStyle.split("-");
            return dates[0] + context.getString(R.string.name_year) + dates[1]
                    + context.getString(R.string.name_month) + dates[2] + context.getString(R.string.name_day);
        }
    }
}
