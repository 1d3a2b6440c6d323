/*
 * Binds a date-grouped picture grid. An entry whose day differs from the previous one becomes a
 * full-width header showing that day, and the rest become image cells filled by RecordCoreManager.
 * The view type values are defined here, 1 for headers and 0 for images, rather than taken from
 * the base class. No click or selection handlers are bound by the code in this class.
 */
package com.drabenor.xyzx.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.PicFile;
import com.drabenor.xyzx.db.DBHelperManager;
import com.drabenor.xyzx.manager.recorder.RecordCoreManager;
import com.drabenor.xyzx.utils.FileUtils;

import java.util.List;

public class MiniPicAdapter<T extends PicFile> extends AlbumBaseAdapter<T> {

    public static final String SPACE = " "; //空格符
    /**
     * Header type; the span lookup compares against this value.
     */
    private int TYPE_TIME_ITEM = 1; //时间条目类型
    private int TYPE_NORMAL_ITME = 0; //正常条目类型
    DBHelperManager dbHelper;
    @Override
    protected void bindData(BaseHolder holder, T data, int position) {
        T item = (T) data;
            bindItem(holder, item, position);

    }

    public MiniPicAdapter(Context context, List<T> list) {
        super(context, list, R.layout.img_item_view, R.layout.date_item_view);
        dbHelper = new DBHelperManager(context);
    }

/**
 * A cell entry with no file path is logged with its position and left unbound.
 */
protected void bindItem(BaseHolder holder, T t, int position) {


        if (getItemViewType(position) == TYPE_TIME_ITEM) {
            ((TextView) holder.getView(R.id.item_date))
                    .setText(reCreateNewDateStye(FileUtils.getSpeciName(t.getFileDate(), SPACE)));
        } else {
            if(t.getFilePath() == null){
                Log.d("BaseAdapter", "position " + position);
                return;
            }
            ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
            // A null kind is passed to RecordCoreManager for these pictures.
            RecordCoreManager.instance().loadPicture(null, t, imageView,true);

        }



    }
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always a header; later positions are headers when their day string differs
        // from the previous entry's, so days X, X, Y give header, image, header.
        if (position == 0) {
            return TYPE_TIME_ITEM;
        }

        String currentDateStyle = FileUtils.getSpeciName(dataList.get(position).getFileDate(), SPACE);
        String previousDateStyle = FileUtils.getSpeciName(dataList.get(position - 1).getFileDate(), SPACE);
        if (!currentDateStyle.equals(previousDateStyle)) {
            return TYPE_TIME_ITEM;
        } else {
            return TYPE_NORMAL_ITME;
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
                    // Headers take every span and images take one, so with a span count of 3 a row
                    // holds one header or up to three images.
                    if (getItemViewType(position) == TYPE_TIME_ITEM) {
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    /**
     * Splits the day string on '-' and joins the first three parts with the localized year, month
     * and day text, so "Y-M-D" gives Y, year text, M, month text, D, day text.
     */
    private String reCreateNewDateStye(String dateStyle) {
        String[] dates = dateStyle.split("-");
        return dates[0] + context.getString(R.string.name_year) + dates[1]
                + context.getString(R.string.name_month) + dates[2] + context.getString(R.string.name_day);
    }

}
