/*
 * Pages full-screen, zoomable previews of album pictures in a ViewPager, one PhotoView per item.
 * Each page first looks in the database for a local copy of the picture for the current device and
 * loads it with Glide. If no such file exists, RecordCoreManager loads the picture instead. Pages
 * are inflated fresh and removed in destroyItem. Because getItemPosition returns POSITION_NONE,
 * every page is rebuilt on notifyDataSetChanged.
 */
package com.drabenor.xyzx.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.LocalPicOrVideo;
import com.drabenor.xyzx.bean.PicFile;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.db.DBHelperManager;
import com.drabenor.xyzx.manager.recorder.RecordCoreManager;
import com.drabenor.xyzx.ui.album.AlbumActivity;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.FileUtils;
import com.drabenor.xyzx.utils.L;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片预览适配器
 */
public class PreviewPicAdapter<T extends PicFile> extends PagerAdapter {
    private AlbumActivity mContext;
    private List<T> imgs;

    DBHelperManager dbHelper;

    public PreviewPicAdapter(AlbumActivity mContext, List<T> imgs) {
        this.mContext = mContext;
        this.imgs = imgs;
        // The database helper is built from the activity's application context.
        dbHelper = new DBHelperManager(mContext.getApplication());
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        if (mContext == null) return null;
        final PhotoView showImg;
        View view = View.inflate(mContext, R.layout.item_pager_show, null);
        showImg = view.findViewById(R.id.ph_img_vp);
        final T item = imgs.get(position);
        // The page is added before any loading, so an item with a null path still gets an empty
        // page.
        container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        if (item.getFilePath() != null) {
            // Looks up category "albumPic" by device id and the file name up to its first dot.
            LocalPicOrVideo loaclPic = dbHelper.querItem(Constant.getCurrentDeviceId(), getSeachName(item.getFilePath()), "albumPic");
            L.e("instantiateItem = " + loaclPic);
            if (loaclPic != null && loaclPic.getResource() != null && new File(loaclPic.getResource()).exists()) {
                if (ActivityUtils.isValidContextForGlide(mContext)) {
                    Glide.with(mContext).load(new File(loaclPic.getResource())).into(showImg);
                }

            } else {
                RecordCoreManager.instance().loadPicture("PIC", item, showImg, false);
            }
            return view;
        }
        return view;

    }

    @Override
    public int getCount() {
        return imgs.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //被销毁
        container.removeView(((View) object));
    }

    /**
     * Keeps the file-name part of the path and cuts it at the first dot, so "a.b.jpg" gives "a";
     * the name must contain a dot for the substring to succeed.
     */
    private static String getSeachName(String fileName) {
        String fileSubName = FileUtils.getSubFileName(fileName);
        //直接截取前面的字符串
        return fileSubName.substring(0, fileSubName.indexOf("."));
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces the pager to drop and re-create all pages whenever the data set changes.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view == object;
    }

}
