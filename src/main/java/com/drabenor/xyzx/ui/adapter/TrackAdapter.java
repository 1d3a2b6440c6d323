/*
 * Lists recorded tracks, each entry being a string of the form "url#time". The part after the
 * first "#" is shown as the time. Tapping the row opens GaodeMapActivity with the part before the
 * "#" as the "url" extra and a "CAR_TRACK" mode flag.
 */
package com.drabenor.xyzx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.track.GaodeMapActivity;

import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder> {
	private final String TAG = TrackAdapter.class.getSimpleName();
	private List<String> list;
	private Context mContext;

	public TrackAdapter(Context mContext, List<String> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track, parent, false);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// Entries without "#" are left unbound, so a recycled row keeps its old text and click.
		// For "u#t#x" the row shows t and opens u.
		if (list != null && list.get(position).contains("#")) {
			String sTiem = list.get(position).split("#")[1];
			holder.time.setText(sTiem);
			holder.item_parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The url is read again from the list at click time using the position
					// captured at bind time.
					String url = list.get(position).split("#")[0];
					Intent intent = new Intent(mContext, GaodeMapActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("CAR_GOOGLEMAPS","CAR_TRACK");
					mContext.startActivity(intent);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// Requires a non-null list.
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable across list changes.
		return position;
	}

	/**
	 * Holds the row's views; item_parent is the view that receives the click.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		public View View;
		public TextView time;
		private LinearLayout item_parent;

		public ViewHolder(View itemView) {
			super(itemView);
			View = itemView;
			time = itemView.findViewById(R.id.time);
			item_parent = itemView.findViewById(R.id.itemparent);
		}
	}


}
