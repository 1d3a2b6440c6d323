/*
 * Binds a date-grouped grid of locked videos. An entry whose day differs from the previous entry
 * becomes a full-width date header, and the others become thumbnail cells with a check mark, a
 * lock or downloaded badge, and a download progress bar. Each cell looks up a local record in the
 * "albumLock" table for the current device by its file name without suffix; a stored thumbnail
 * loads through Glide, otherwise RecordCoreManager loads the picture. Selection mode is kept in
 * this class's own flag. Download state comes from setDownloading, the progress map and the list
 * from getHasDownloadLock, all read only when cells are bound.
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

public class LockVideoAdapter<T extends PicFile> extends AlbumBaseAdapter<T> {

    /**
     * Backs the overridden selection getter and setter; this flag alone decides check mark
     * visibility here.
     */
    private boolean mHasSelected = false;
    private boolean isDownloading = false;
    /**
     * Progress keyed by file path; a path with no entry shows 0.
     */
    public HashMap<String, Integer> mDownlodingProgress = new HashMap<String, Integer>();
    /**
     * Paths listed here get no progress bar even when selected; getHasDownloadLock hands out this
     * list.
     */
    private ArrayList<String> mHasDownloadVid = new ArrayList<>();

    public DBHelperManager dbHelperManager;

    @Override
    protected void bindData(BaseHolder holder, T data, int position) {
        T item = (T) data;
        bindItem(holder, item, position);
    }

    public LockVideoAdapter(Context context, List<T> datas) {
        super(context, datas, R.layout.lock_video_item, R.layout.date_item_view);
        dbHelperManager = new DBHelperManager(context);
        this.context = context;
    }

    /**
     * Declared with PicFile, so bindData passes the generic entry straight through; a null entry
     * is skipped.
     */
    protected void bindItem(BaseHolder holder, PicFile t, int position) {
        if (t == null) {
            return;
        }

        if (getItemViewType(position) == selectMode) {
            ((TextView) holder.getView(R.id.item_date))
                    .setText(reCreateNewDateStye(FileUtils.getSpeciName(t.getFileDate(), " ")));
        } else {
            bindCheckedClick(holder, t, position);
            bindImageClick(holder, t, position);
            onProgressChanging(holder, t, position);

            // Uses mHasSelected rather than the base hasSelected flag to show or hide the check
            // marks.
            holder.setVisible(R.id.iv_photo_checked, mHasSelected);
            if (selectedFileList.contains(t.getFilePath())) {
                holder.setImageResource(R.id.iv_photo_checked, R.drawable.ic_checked);
            } else {
                holder.setImageResource(R.id.iv_photo_checked, R.drawable.ic_uncheck);
            }
            // The record is looked up under "albumLock" only after the click handlers and check
            // mark are set.
            LocalPicOrVideo localPicOrVideo = dbHelperManager.querItem(Constant.getCurrentDeviceId(), FileUtils.getNoSuffixName(t.getFilePath()), "albumLock");
            L.e("onBindData -- LocalPicOrVideo = " + localPicOrVideo);

            if (localPicOrVideo != null && !TextUtils.isEmpty(localPicOrVideo.getThumbnail())) {

                L.e("取得缩略图");
                if (ActivityUtils.isValidContextForGlide(context)) {
                    Glide.with(context).load(new File(localPicOrVideo.getThumbnail()))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into((ImageView) holder.getView(R.id.iv_image));
                }
                // The downloaded badge needs both a non-empty resource path and a file that
                // exists; in every other case the lock badge is shown and the record is left
                // untouched.
                if (!TextUtils.isEmpty(localPicOrVideo.getResource()) && new File(localPicOrVideo.getResource()).exists()) {
                    ((ImageView) (holder.getView(R.id.is_downloaded))).setImageResource(R.drawable.icon_lvideo);

                } else {
                    ((ImageView) (holder.getView(R.id.is_downloaded))).setImageResource(R.drawable.icon_suoding);
                }
            } else {
                ((ImageView) (holder.getView(R.id.is_downloaded))).setImageResource(R.drawable.icon_suoding);
                ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
                // "LOCK" is the kind passed to RecordCoreManager when no usable record exists.
                RecordCoreManager.instance().loadPicture("LOCK", t, imageView,true);
            }


        }
    }

    @Override
    public void setHasSelected(boolean mHasSelected) {
        this.mHasSelected = mHasSelected;
    }

    @Override
    public boolean isHasSelected() {

        return mHasSelected;
    }

    public boolean isDownloading() {

        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        this.isDownloading = downloading;
    }

    /**
     * Returns the live map; values a caller puts into it show on the next bind.
     */
    public HashMap<String, Integer> getProgressDownloading() {

        return mDownlodingProgress;
    }

    private void onProgressChanging(BaseHolder holder, PicFile t, int position) {
        L.e("mHasDownloadVid = " + mHasDownloadVid);
        L.e("path = " + t.getFilePath());
        NumberProgressBar progressBar = ((NumberProgressBar) (holder.getView(R.id.progress_download)));
        if (!isDownloading) {
            progressBar.setVisibility(View.GONE);
        } else {
            // The bar shows while downloading, for selected paths not in mHasDownloadVid; a
            // selected path already in that list has its bar hidden.
            if (selectedFileList.contains(t.getFilePath()) && !mHasDownloadVid.contains(t.getFilePath())) {
                NumberProgressBar numberProgressBar = ((NumberProgressBar) (holder.getView(R.id.progress_download)));
                numberProgressBar.setVisibility(View.VISIBLE);
                numberProgressBar.setProgress(mDownlodingProgress.get(t.getFilePath()) == null ? 0 : mDownlodingProgress.get(t.getFilePath()));
            } else {
                ((NumberProgressBar) (holder.getView(R.id.progress_download))).setVisibility(View.GONE);
            }
        }
    }

    // 得到下载的视频

    public ArrayList<String> getHasDownloadLock() {

        // Returns the list instance itself, so a path a caller adds loses its bar on the next
        // bind.
        return mHasDownloadVid;
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is always a header, and a later position is a header when its day differs
        // from the previous entry's; for example, days X, Y, Y give header, header, cell.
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
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // Headers span the full row and cells take one column; with a span count of 4,
                    // a header uses 4.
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
     * An empty string, or one without '-', is returned as it is; otherwise "Y-M-D" becomes Y, year
     * text, M, month text, D, day text.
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
