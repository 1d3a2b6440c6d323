/*
 * Shows a list of square posts in a RecyclerView, one grid-style item per post, with author
 * avatar, name and label, relative post time, images or a video, a text summary with a show-more
 * hint, like and comment counts, and follow buttons. Each view holder finds its views once when it
 * is created, and bind() fills them and attaches fresh click listeners for the post it now shows.
 * Clicks either start detail or profile screens or send JSON POST requests through OkHttpUtils,
 * whose callbacks update both the post object and the holder's views. The current user's uuid is
 * read from SpUtils on each getuuid() call and decides ownership-dependent choices such as delete
 * versus report.
 */
package com.drabenor.xyzx.ui.square;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.MessagePath;
import com.drabenor.xyzx.bean.SquareMessage;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.square.personal.OtherPersonHomeActivity;
import com.drabenor.xyzx.ui.square.personal.PersonalInSquareActivity;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.EncodeUtils;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.TimeUtils;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.AbstracNineGridLayout;
import com.drabenor.xyzx.widget.SquareNineView;
import com.drabenor.xyzx.widget.VDVideoPlayerStandard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class SquareMessageItemAdapter extends RecyclerView.Adapter<SquareMessageItemAdapter.MessageViewHolder>{
	
	/**
	 * Returned by getuuid() when there is no stored user or uuid, so callers comparing it with
	 * post owners always get a non-null string.
	 */
	private static final String NO_UUID = "no_uuid";
	public static final String TAG = "SquareMessageItemAdapter";
	public static final int IMG = 0;
	private LayoutInflater mInflater;
	private Context mContext;
	private List<SquareMessage> mSquareMessageList;
	/**
	 * Handed to each holder's grid view in findViewInHolder, so only holders created after
	 * setPictureClickCallback receive it.
	 */
	private AbstracNineGridLayout.PicItemCallBack mCallback;
	
	/**
	 * Starts with an empty list owned by the adapter, which set() then fills.
	 */
	public SquareMessageItemAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mSquareMessageList = new ArrayList<>();
	}
	
	/**
	 * Keeps the caller's list reference, so set() and deletions made from a holder change that
	 * same list.
	 */
	public SquareMessageItemAdapter(Context context, List<SquareMessage> squareMessageList){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mSquareMessageList = squareMessageList;
	}
	
	/**
	 * Replaces the contents in place and redraws every row; when the list field is null the new
	 * data is dropped and nothing is redrawn.
	 */
	public void set(List<SquareMessage> data){
		if(null != mSquareMessageList){
			mSquareMessageList.clear();
			mSquareMessageList.addAll(data);
			notifyDataSetChanged();
		}
	}

	public SquareMessageItemAdapter setPictureClickCallback(AbstracNineGridLayout.PicItemCallBack callBack){
		mCallback = callBack;
		return this;
	}

	@Override
	public MessageViewHolder onCreateViewHolder(ViewGroup viewgroup, int type) {
		// Without a context no holder is inflated.
		if (null == mContext) {
			return null;
		}
		View view = mInflater.inflate(R.layout.item_post_grid_style, viewgroup, false);
		return new MessageViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MessageViewHolder viewHolder, int position) {
		viewHolder.bind(mSquareMessageList.get(position), position);
	}
	
	@Override
	public int getItemCount() {
		return mSquareMessageList.size();
	}
	/**
	 * Reads the stored user from SpUtils up to three times and falls back to NO_UUID when either
	 * the user or its uuid is null.
	 */
	public String getuuid(){
		if (null == SpUtils.getInstance().getUser(mContext) || null == SpUtils.getInstance().getUser(mContext).getUuid()) {
			return NO_UUID;
		} else {
			return SpUtils.getInstance().getUser(mContext).getUuid();
		}

	}
	/**
	 * Holds one item's views; listeners are reattached on every bind because a recycled holder
	 * would otherwise act on its previous post.
	 */
	public class MessageViewHolder extends RecyclerView.ViewHolder {
		private ImageView mAccountAvater;
		private TextView mAccountName;
		private TextView mDateWithPost;
		private TextView mLocationWithPost;
		private TextView mTvContent;
		private TextView mAddFocus;
		private TextView mHasFocus;
		private TextView mEachFocus;
		private TextView mAddThumbUp;
		private TextView mShowComment;
		private TextView mMoreOpeartion;
		private TextView mReaders;
		private TextView mHideMore;
		private TextView mLable;
		private LinearLayout mTitleLl;
		private SquareNineView mNglContent;
		private LinearLayout mContentlr;
		private VDVideoPlayerStandard mVidplayer;
		/**
		 * The post most recently bound here, which lets network callbacks tell whether the holder
		 * has since been reused for another post.
		 */
		private SquareMessage mMessage;

		public MessageViewHolder(View view) {
			super(view);
			findViewInHolder();
		}

		private void findViewInHolder() {
			mTvContent = itemView.findViewById(R.id.tv_content);
			mNglContent = itemView.findViewById(R.id.ngl_images);
			mVidplayer = itemView.findViewById(R.id.vd_player);
			mAccountAvater = itemView.findViewById(R.id.message_head_img);
			mAccountName = itemView.findViewById(R.id.account_name);
			mLable = itemView.findViewById(R.id.official_icon);
			mHideMore = itemView.findViewById(R.id.hide_more_text);
			mContentlr = itemView.findViewById(R.id.tv_content_rl);
			mTitleLl = itemView.findViewById(R.id.title_head);
			mDateWithPost = itemView.findViewById(R.id.date_with_post_item);
			mLocationWithPost = itemView.findViewById(R.id.post_location);
			mAddFocus = itemView.findViewById(R.id.add_focus_item);
			mHasFocus = itemView.findViewById(R.id.has_focused);
			mEachFocus = itemView.findViewById(R.id.each_focused);
			mAddThumbUp = itemView.findViewById(R.id.add_thumbs_up);
			mShowComment = itemView.findViewById(R.id.add_comment);
			mMoreOpeartion = itemView.findViewById(R.id.see_more);
			mReaders = itemView.findViewById(R.id.read_times);
			
			// Set once at creation rather than on each bind, so a callback registered later does
			// not reach existing holders.
			if (null != mCallback) {
				mNglContent.setCallBack(mCallback);
			}
		}

		/**
		 * mMessage is assigned before the early return so rollbackLike always compares against the
		 * latest post given to this holder.
		 */
		public void bind(final SquareMessage message, final int position) {
			mMessage = message;
			if(TextUtils.isEmpty(getuuid().trim())){//没有uuid则不绑定
				return;
			}
			// Type 0 renders the grid from every path and hides the player; any other type clears
			// the grid and plays the first path's file, with that path's thumbnail loaded into the
			// player's thumb image, so a video post needs at least one path.
			if (message.getType() == 0) {
				mNglContent.render(message.getDfsPath());
				mVidplayer.setVisibility(View.GONE);
			} else {//显示视频
				mNglContent.render(new ArrayList<MessagePath>());
				mVidplayer.setVisibility(View.VISIBLE);
				mVidplayer.setUp("http://dfs.media-server.example:9888/" + message.getDfsPath().get(0).getFilePath(), 0, "");
				// Glide is only called when ActivityUtils accepts the context.
				if (ActivityUtils.isValidContextForGlide(mContext)) {
					Glide.with(mContext)
							.load("http://dfs.media-server.example:9888/" + message.getDfsPath().get(0).getThumfilePath())
							.placeholder(R.drawable.square_video_default_load).into(mVidplayer.thumbImageView);
				}
			}
			//显示摘要
			if(!TextUtils.isEmpty(message.getContent())) {
				mTvContent.setVisibility(View.VISIBLE);
				mTvContent.setText(message.getContent());//text
				//动态改变更多是否显示
				mTvContent.post(new Runnable() {
					@Override
					public void run() {
						// Before the first layout pass getLayout() is null and the show-more view
						// keeps its previous state.
						if(mTvContent.getLayout() != null) {
							int ellipsisCount = mTvContent.getLayout().getEllipsisCount(mTvContent.getLineCount()-1);
							if (ellipsisCount > 0) {
								if (mHideMore.getVisibility() != View.VISIBLE) {
									mHideMore.setVisibility(View.VISIBLE);
								}
							} else {
								if (mHideMore.getVisibility() != View.GONE) {
									mHideMore.setVisibility(View.GONE);
								}
							}
						}
					}
				});
			} else {
				mTvContent.setVisibility(View.GONE);
				mHideMore.setVisibility(View.GONE);
			}
			
			String location = message.getLocation();//地址
			mLocationWithPost.setText(location);
			// The read count is appended to an empty string so it reaches the format as text.
			mReaders.setText(String.format(mContext.getString(R.string.read_times), message.getLook() +""));

			// Every author-dependent view, including the follow buttons, is only updated when the
			// post has a user; otherwise those views keep what a recycled holder last showed.
			if(message.getUser() != null){

			if (ActivityUtils.isValidContextForGlide(mContext)) {
				if (null != message.getUser().getHeadImg()) {
					String imgecode = message.getUser().getHeadImg();
					// Avatar URL and nickname arrive Base64-encoded and are decoded before use.
					String headimgurl = EncodeUtils.decodeBase64(imgecode);
					Glide.with(mContext).load(headimgurl)
							.diskCacheStrategy(DiskCacheStrategy.RESULT)
							.error(R.drawable.personal_head_icon_default).into(mAccountAvater);
				} else {
					Glide.with(mContext).load(R.drawable.personal_head_icon_default).into(mAccountAvater);
				}
			}

			if(null != message.getUser().getNickName()){
				String nickName = EncodeUtils.decodeBase64(message.getUser().getNickName());
				mAccountName.setText(nickName);
			}
			// Label "2" selects the store string and "1" the official string; any other non-empty
			// label shows the view with whatever text it held before.
			if(!TextUtils.isEmpty(message.getUser().getLabel())){
				mLable.setVisibility(View.VISIBLE);
				if("2".equals(message.getUser().getLabel())) {
					mLable.setText(mContext.getString(R.string.store_label));
				}else if("1".equals(message.getUser().getLabel())){
					mLable.setText(mContext.getString(R.string.offical_name));
				}
			}else{
				mLable.setVisibility(View.GONE);
			}

			// Elapsed milliseconds are bucketed: under a minute gives seconds or just now, under
			// an hour minutes, under a day hours, under two days yesterday, under 31 days days,
			// and older a month-and-day date. Example: a post 90 minutes old gives 5,400,000 ms,
			// past the hour bound, so 5,400,000 / 3,600,000 = 1 hour ago. A time of 0 or less
			// leaves the date text unchanged.
			long time = message.getsTime();//日期时间转换为昨日,24小时前
			if(time > 0) {
				String timeStr = "";
					// 显示相对发送时间
				if (System.currentTimeMillis() - message.getsTime() < 1 * 60 * 1000l) {
					long seconds = (System.currentTimeMillis() - message.getsTime()) / 1000;
					// A post time equal to or after the current clock gives zero or negative
					// seconds, shown as just now.
					if (seconds <= 0) {
						timeStr = mContext.getString(R.string.just_now);
					} else {
						timeStr = String.format(mContext.getString(R.string.seconds_before), seconds);
					}
				} else if (System.currentTimeMillis() - message.getsTime() < 60 * 60 * 1000l) {
					timeStr = String.format(mContext.getString(R.string.minute_before),
							(System.currentTimeMillis() - message.getsTime()) / (1000 * 60));
				} else if (System.currentTimeMillis() - message.getsTime() < 24 * 60 * 60 * 1000l) {
					timeStr = String.format(mContext.getString(R.string.hours_ago),
							(System.currentTimeMillis() - message.getsTime()) / (1000 * 60 * 60));
				} else if (System.currentTimeMillis() - message.getsTime() < 2 * 24 * 60 * 60 * 1000l) {
					timeStr = mContext.getString(R.string.yesterday_ago);
				} else if (System.currentTimeMillis() - message.getsTime() < 31 * 24 * 60 * 60 * 1000l) {
					timeStr = String.format(mContext.getString(R.string.days_ago_sq),
							(System.currentTimeMillis() - message.getsTime()) / (1000 * 60 * 60 * 24));
				} else {
					timeStr = TimeUtils.timeForMonthAndDay(message.getsTime());
				}
				mDateWithPost.setText(timeStr);
			}

			// -1 is shown as 0, so updateNumber always finds a number to change.
			if(message.getLike() != -1){
				mAddThumbUp.setText(String.valueOf(message.getLike()));
			} else {
				mAddThumbUp.setText("0");
			}
			if (message.isLike()) {
				setLike(true);
			} else {
				setLike(false);
			}
			
			// When the comment count is -1 the previous text stays.
			if(message.getComment() != -1){
				mShowComment.setText(String.valueOf(message.getComment()));
			}

			// Own posts hide all three follow views; otherwise eachFan 0 or 2 shows the add-follow
			// view, 1 the has-followed view and 3 the mutual view, and any other value keeps the
			// previous visibility.
			if(getuuid().equals(message.getOwner())){
				setVisibleWithView(false,false,false);
			}else{
				if(message.getUser().getEachFan()==0 || message.getUser().getEachFan()==2) {
					setVisibleWithView(true,false,false);
				}else if(message.getUser().getEachFan()==1){
					setVisibleWithView(false,true,false);
				}else if(message.getUser().getEachFan()==3){
					setVisibleWithView(false,false,true);
				}
			}
			}
			//添加关注事件
			addEventOnFocus(message);
			//取消关注事件
			cancelFocus(message);
			//添加点赞事件
			addEventOnThumb(message);
			//添加更多事件
			addEventOnMore(message);
			//添加评论查看事件
			addEventCommentAndDetail(message);
			//添加分享人事件
			addEventOnShareUser(message);
			//添加头像点击
			addHeadImgOnclick(message);
			//显示更多点击
			addEventHideMore(message);
			//监听动态title
			addEventWithTitle(message);

		}

		/**
		 * Tapping the title row opens DynamicDetailsActivity with the message as an extra, as do
		 * the content area and the comment count; putExtra accepts it only because SquareMessage
		 * is Serializable or Parcelable.
		 */
		private void addEventWithTitle(final SquareMessage message) {
			mTitleLl.setOnClickListener((view) -> {
				Intent intent = new Intent();
				intent.putExtra("message", message);
				intent.setClass(getAdapter().mContext, DynamicDetailsActivity.class);
				getAdapter().mContext.startActivity(intent);
			});
		}

		/**
		 * Gives the lambda an explicit handle to the enclosing adapter's context.
		 */
		private SquareMessageItemAdapter getAdapter() {
			return SquareMessageItemAdapter.this;
		}

		private void addEventHideMore(final SquareMessage message) {
			mContentlr.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("message", message);
					intent.setClass(mContext, DynamicDetailsActivity.class);
					mContext.startActivity(intent);
				}
			});
		}

		private void addEventCommentAndDetail(final SquareMessage message){
			mShowComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("message", message);
					intent.setClass(mContext, DynamicDetailsActivity.class);
					mContext.startActivity(intent);
				}
			});
		}

		/**
		 * Ownership is checked at click time: a match opens the user's own square page, otherwise
		 * the other person's home with the owner id; owner.equals is called, so the post needs a
		 * non-null owner here.
		 */
		private void addHeadImgOnclick(final SquareMessage message){
			mAccountAvater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String uuid = getuuid();
					String owner = message.getOwner();
					if(owner.equals(uuid)){
						Intent intent = new Intent(mContext,PersonalInSquareActivity.class);
						mContext.startActivity(intent);
					}else{
						Intent intent = new Intent(mContext,OtherPersonHomeActivity.class);
						intent.putExtra("otherUuid", owner);
						mContext.startActivity(intent);
					}
				}
			});
		}

		/**
		 * The popup's single action deletes when the current user owns the post and reports it
		 * otherwise, rechecked when tapped rather than at bind.
		 */
		private void addEventOnMore(final SquareMessage message) {
			mMoreOpeartion.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showTipPopupWindow(mMoreOpeartion, message, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(getuuid().equals(message.getOwner())){
								deleteUshareContent(message, "remove");
							}else{
								complaintShareContent(message);
							}
						}
					});
				}
			});
		}

		/**
		 * Set by showTipPopupWindow before the popup's first layout and read by autoAdjustArrowPos
		 * afterwards to pick which arrow shows.
		 */
		boolean isPopupAbove = false;

		/**
		 * The content is measured unspecified so the window gets its natural size, which the
		 * placement below needs before showing.
		 */
		public PopupWindow showTipPopupWindow(View anchorView, SquareMessage message, View.OnClickListener onClickListener) {
			View contentView = LayoutInflater.from(anchorView.getContext()).inflate(R.layout.popuw_content_top_arrow_layout, null);
			contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

			PopupWindow popupWindow = new PopupWindow(contentView,
					contentView.getMeasuredWidth(), contentView.getMeasuredHeight(), false);

			// Any tap on the popup dismisses it first and then runs the caller's action, if one
			// was given.
			contentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					if (null != onClickListener){
						onClickListener.onClick(v);
					}
				}
			});
			// Runs once after layout to set the text and arrows, then removes itself so later
			// layouts do not repeat the work.
			contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					autoAdjustArrowPos(contentView, message);
					contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
			// A background drawable together with outside touchability lets a touch outside the
			// popup dismiss it, while not being focusable leaves focus with the list.
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(false);
			// 不拦截触摸事件
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 这里如果返回true的话，touch事件将被拦截
					return false;
				}
			});

			// An anchor whose top is less than 350 pixels from the screen top gets the popup below
			// it, otherwise above; either way it is centred on the anchor. Example: anchor x 600,
			// width 80, popup width 200 gives x = 600 + 40 - 100 = 540.
			int[] location = new int[2];
			anchorView.getLocationOnScreen(location);
			if(location[1] < 350){
				//在下方弹出
				popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0]+anchorView.getWidth()/2-popupWindow.getWidth()/2, location[1]+anchorView.getHeight());
				isPopupAbove = false;
			}else {
				//在上方弹出
				popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0]+anchorView.getWidth()/2-popupWindow.getWidth()/2, location[1]-popupWindow.getHeight());
				isPopupAbove = true;
			}
			return popupWindow;
		}

		/**
		 * The text is chosen by ownership again so it matches the action the tap will run, and
		 * exactly one arrow is visible, pointing at the anchor.
		 */
		private void autoAdjustArrowPos(View contentView, SquareMessage message) {
			View downArrow = contentView.findViewById(R.id.down_arrow);
			View upArrow = contentView.findViewById(R.id.up_arrow);
			TextView tipText = contentView.findViewById(R.id.tip_text);//中间内容
			if(getuuid().equals(message.getOwner())){
				tipText.setText(mContext.getString(R.string.delete));
			}else{
				tipText.setText(mContext.getString(R.string.report));
			}
			downArrow.setVisibility(isPopupAbove ? View.VISIBLE : View.INVISIBLE);
			upArrow.setVisibility(isPopupAbove ? View.INVISIBLE : View.VISIBLE);
		}
		private void addEventOnShareUser(SquareMessage message) {
		}
		/**
		 * Shared by delete and report: action is appended to the share path and the body carries
		 * uuid and shareId as JSON. A response containing "1000" counts as success, and only
		 * remove then drops the message from the list and redraws every row; a failed call shows
		 * the failure toast, any other response shows nothing.
		 */
		private void deleteUshareContent(final SquareMessage message, final String action) {
			HashMap map = new HashMap<>();
			map.put("uuid", getuuid());
			map.put("shareId", message.getShareId());
			OkHttpUtils.postString().url("http://app.api-server.example/carwalk/share/" + action).content(JsonUtils.mapToJson(map)).tag(this).mediaType(MediaType.parse("application/json; charset=utf-8")).build()
					.execute(new StringCallBack() {
								 @Override
								 public void onError(Call call, Exception e, int i) {
									 ToastUtils.showToast(mContext.getString(R.string.operation_failed));
								 }

								 @Override
								 public void onResponse(String response, int i) {
									 if (response.contains("1000")) {
										 if (action.equals("remove")) {
											 ToastUtils.showToast(mContext.getString(R.string.delete_file_success));
											 mSquareMessageList.remove(message);
											 notifyDataSetChanged();
										 } else {
											 ToastUtils.showToast(mContext.getString(R.string.report_success));
										 }
									 }
								 }
							 }
					);
		}
		private void complaintShareContent(final SquareMessage message) {
			deleteUshareContent(message, "report");
		}

		/**
		 * The params map is built at bind time, so the uuid sent is the one read then, not at
		 * click.
		 */
		private void addEventOnThumb(final SquareMessage message) {
			//这里可以判断主动点赞、取消点赞
			final HashMap params = new HashMap<>();
			params.put("uuid", getuuid());
			params.put("shareId", message.getShareId());
			mAddThumbUp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Optimistic update: icon, count and the message's flag change before the
					// request, and rollbackLike undoes them on a failed call or a response without
					// "1000".
					boolean likeFinal;
					if (message.isLike()) {
						setLike(false);
						likeFinal = false;
					} else {
						setLike(true);
						likeFinal = true;
					}
					//更新点赞数
					updateNumber(likeFinal);
					//这里做的一个局部刷新，而不是刷新的整个的
					message.setLike(likeFinal);
					OkHttpUtils.postString().url("http://app.api-server.example"
							+ (likeFinal ? "/carwalk/like/share" : "/carwalk/like/share/cancel"))
							.content(JsonUtils.mapToJson(params)).tag(this)
							.mediaType(MediaType.parse("application/json; charset=utf-8")).build()
							.execute(new StringCallBack() {

							@Override
							public void onError(Call call, Exception e, int i) {
								rollbackLike(message, likeFinal);
							}

							@Override
							public void onResponse(String response, int i) {
									if (!response.contains("1000")) {
										rollbackLike(message, likeFinal);
									} else if (likeFinal) {
										ToastUtils.showToast(mContext.getString(R.string.thumb_uped));
									} else {
										ToastUtils.showToast(mContext.getString(R.string.remove_thumb_up));
									}
							}
						});
				}
			});
		}

		/**
		 * Flips the flag back but only touches the views when this holder still shows the same
		 * message; updateNumber(!likeFinal) reverses the earlier change, so a like that took 5 to
		 * 6 returns it to 5.
		 */
		private void rollbackLike(SquareMessage message, boolean likeFinal) {
			message.setLike(!message.isLike());
			if (mMessage == message) {
				setLike(message.isLike());
				updateNumber(!likeFinal);
			}
			ToastUtils.showToast(mContext.getString(R.string.operation_failed));
		}

		/**
		 * INVISIBLE rather than GONE keeps the hidden follow views' space in the layout.
		 */
		private void setVisibleWithView(boolean sFoucus,boolean hFocus, boolean eFocus){
			mAddFocus.setVisibility(sFoucus ? View.VISIBLE : View.INVISIBLE);
			mHasFocus.setVisibility(hFocus ? View.VISIBLE : View.INVISIBLE);
			mEachFocus.setVisibility(eFocus ? View.VISIBLE : View.INVISIBLE);
		}
		
		/**
		 * Whatever the response body, a reply counts as success: eachFan 2 becomes 3 with the
		 * mutual view and 0 becomes 1 with the has-followed view, other states leave the views
		 * alone, and errors show nothing.
		 */
		private void addEventOnFocus(final SquareMessage message){
			mAddFocus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HashMap<String, String> map= new HashMap<String, String>();
					map.put("uuid", getuuid());//点击人
					map.put("followId", message.getOwner());
					OkHttpUtils.postString().url("http://app.api-server.example/carwalk/follow/add").content(JsonUtils.mGson.toJson(map))
						.tag(this).mediaType(MediaType.parse("application/json; charset=utf-8"))
						.build().execute(new StringCallBack() {
							
							@Override
							public void onError(Call call, Exception e, int i) {
								
							}
							
							@Override
							public void onResponse(String response, int i) {
								ToastUtils.showToast(mContext.getString(R.string.add_success));
								if (message.getUser().getEachFan() == 2) {
									setVisibleWithView(false,false,true);
									message.getUser().setEachFan(3);;
								}else if(message.getUser().getEachFan()==0){
									setVisibleWithView(false,true,false);
									message.getUser().setEachFan(1);;
								}
							}
						});
				}
			});
		}
		
		private void cancelFocus(final SquareMessage message){
			mHasFocus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancel(message);
				}
			});
			
			mEachFocus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					cancel(message);
				}
			});
		}
		
		/**
		 * Reached from both the has-followed and the mutual view: on any reply 3 becomes 2 and 1
		 * becomes 0, and the add-follow view is shown whatever the body says.
		 */
		private void cancel(final SquareMessage message){
			HashMap<String, String> map= new HashMap<String, String>();
			map.put("uuid", getuuid());
			map.put("followId", message.getOwner());
			OkHttpUtils.postString().url("http://app.api-server.example/carwalk/follow/remove").content(JsonUtils.mGson.toJson(map))
				.tag(this).mediaType(MediaType.parse("application/json; charset=utf-8"))
				.build().execute(new StringCallBack() {
					
					@Override
					public void onError(Call call, Exception e, int i) {
						ToastUtils.showToast(mContext.getString(R.string.add_failed));
					}
					
					@Override
					public void onResponse(String response, int i) {
						ToastUtils.showToast(mContext.getString(R.string.cancel_success));
						if (message.getUser().getEachFan() == 3) {
							message.getUser().setEachFan(2);
						}else if(message.getUser().getEachFan()==1){
							message.getUser().setEachFan(0);
						}
						setVisibleWithView(true,false,false);
					}
				});
		}

		/**
		 * Bounds are set explicitly because setCompoundDrawables draws nothing for a drawable
		 * without bounds.
		 */
		private void setLike(boolean isLike) {
			if (null != mContext) {
				Drawable drawable = null;
				if (isLike) {
					drawable = mContext.getResources().getDrawable(R.drawable.icon_square_zaned);
					mAddThumbUp.setTextColor(mContext.getResources().getColor(R.color.post_color));
				} else {
					drawable = mContext.getResources().getDrawable(R.drawable.icon_square_zan);
					mAddThumbUp.setTextColor(mContext.getResources().getColor(R.color.text_thumb_more));
				}
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mAddThumbUp.setCompoundDrawables(drawable, null, null, null);
			}
		}
		//就是对点赞数的相加减
		private void updateNumber(boolean plus){
			// Parses the current label text and adds or subtracts one, so it relies on bind having
			// written a plain number there.
			if(plus){
				mAddThumbUp.setText(String.valueOf(Integer.valueOf(mAddThumbUp.getText().toString())+1));
			}else{
				mAddThumbUp.setText(String.valueOf(Integer.valueOf(mAddThumbUp.getText().toString())-1));
			}
		}
	}
}
