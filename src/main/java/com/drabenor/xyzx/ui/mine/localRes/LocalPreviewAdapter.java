/*
 * Pages through a list of file paths, one full-size page per path. Paths that look like videos are
 * set up in a VDVideoPlayerStandard, and all other paths are loaded with Glide into a zoomable
 * PhotoView.
 */
package com.drabenor.xyzx.ui.mine.localRes;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.FileUtils;
import com.drabenor.xyzx.widget.VDVideoPlayerStandard;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class LocalPreviewAdapter extends PagerAdapter {

    private List<String> list;
    private Context mContext;
    public LocalPreviewAdapter(Context context, List<String> list){
        this.mContext=context;
        this.list=list;
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view= LayoutInflater.from(mContext).inflate(R.layout.item_local_pic_layout, container, false);
        PhotoView imageView = view.findViewById(R.id.ph_img_local_item);
        VDVideoPlayerStandard videoView= view.findViewById(R.id.local_player);
         String picAbsPath=list.get(position);
        // Video is detected by substring match for exactly these two casings. Any other path is
        // treated as an image and left blank when the context is not valid for Glide.
        if (picAbsPath.contains(".mp4")||picAbsPath.contains(".MP4")) {
            videoView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            videoView.setUp(picAbsPath, 0, FileUtils.getSubFileName(picAbsPath));
        }else {
            if (ActivityUtils.isValidContextForGlide(mContext))
            {
                Glide.with(mContext).load(picAbsPath).into(imageView);
            }
        }
        container.addView(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
        // the pages follow the current list.
        return POSITION_NONE;
    }
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view==o;
    }
}
