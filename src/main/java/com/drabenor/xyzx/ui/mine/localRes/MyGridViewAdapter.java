/*
 * Grid adapter that shows one date's local images through Glide, with a check mark on each cell
 * for multi-select. The selection-mode flag and the list of selected paths are static, so every
 * grid instance reads one shared state. This class only reads the list. The listener changes it,
 * and the adapter redraws a cell's mark only after the listener reports a change.
 */
package com.drabenor.xyzx.ui.mine.localRes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of one date's local files. The selection mode and the selected paths are shared by
 * every grid of the album.
 */
public class MyGridViewAdapter extends BaseAdapter {
    private static boolean sSelected;
    /**
     * getSelectedList returns this list without copying it, and callers change the selection
     * through it. A path counts as selected while it is in the list.
     */
    private static final ArrayList<String> sSelectedList = new ArrayList<>();
    private final Context mContext;
    private final List<String> mPaths;
    private OnGridViewItemCheckListener mListener;

    public interface OnGridViewItemCheckListener {
        /** Returns 1 once the selection of filePath changed; flag is the cell's position. */
        int onChekcedClicked(String filePath, int flag);
    }

    public MyGridViewAdapter(Context context, List<String> paths) {
        mContext = context;
        mPaths = paths;
    }

    public void setGridItemCheckListener(OnGridViewItemCheckListener listener) {
        mListener = listener;
    }

    public static boolean isSelcted() {
        return sSelected;
    }

    /**
     * Changing the mode does not redraw any cell. Cells pick up the new mode when their views are
     * next bound.
     */
    public static void setSelected(boolean selected) {
        sSelected = selected;
    }

    public static ArrayList<String> getSelectedList() {
        return sSelectedList;
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_local_grid, parent, false);
        }
        final String path = mPaths.get(position);
        ImageView image = convertView.findViewById(R.id.local_grid_img);
        final ImageView check = convertView.findViewById(R.id.local_grid_check);
        // When Glide cannot use this context, no load starts, and a reused cell keeps the image it
        // held before.
        if (ActivityUtils.isValidContextForGlide(mContext)) {
            Glide.with(mContext).load(path).centerCrop().into(image);
        }
        // Check marks are visible only in selection mode.
        check.setVisibility(sSelected ? View.VISIBLE : View.GONE);
        showChecked(check, path);
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener decides the new state. Only a return of 1 redraws this one mark,
                // and cells in other grids stay as they are until they are bound again.
                if (mListener != null && mListener.onChekcedClicked(path, position) == 1) {
                    showChecked(check, path);
                }
            }
        });
        return convertView;
    }

    private static void showChecked(ImageView check, String path) {
        // contains scans the whole selected list for each bound cell.
        check.setImageResource(sSelectedList.contains(path) ? R.drawable.icon_all_item_selected : R.drawable.icon_all_item_unselcted);
    }
}
