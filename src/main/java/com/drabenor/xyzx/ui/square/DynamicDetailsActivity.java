/*
 * Shows the detail screen for one square post that arrives in the intent as a serialized
 * SquareMessage: the author header, the text, a picture grid or a video, and a ViewPager with a
 * comments tab and a likes tab. initViews drives setup, and findView must run first because it
 * assigns message, which every later step reads. Comment sends, like toggles and follow changes
 * are POSTed with OkHttpUtils. Their results are written back into the shared message object and
 * pushed into the two fragments. Releasing a touch at the bottom of the ScrollView pages whichever
 * tab is visible, and reply state set by setCommentInfo is used by the next send.
 */
package com.drabenor.xyzx.ui.square;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Comment;
import com.drabenor.xyzx.bean.MessagePath;
import com.drabenor.xyzx.bean.ShareUser;
import com.drabenor.xyzx.bean.SquareMessage;
import com.drabenor.xyzx.bean.Thumb;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.adapter.HomeFragmentAdapter;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.ui.square.personal.OtherPersonHomeActivity;
import com.drabenor.xyzx.ui.square.personal.PersonalInSquareActivity;
import com.drabenor.xyzx.utils.ActivityUtils;
import com.drabenor.xyzx.utils.Dp2Px;
import com.drabenor.xyzx.utils.EncodeUtils;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.KeyboardChangeListener;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.TimeUtils;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.VDVideoPlayer;
import com.drabenor.xyzx.widget.VDVideoPlayerStandard;
import com.drabenor.xyzx.widget.drag.ImageWatcherHelper;
import com.drabenor.xyzx.widget.ninegridview.NineGridImageView;
import com.drabenor.xyzx.widget.ninegridview.NineGridImageViewAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

public class DynamicDetailsActivity extends BaseActivity implements TextWatcher {

    private ImageView mHeadViewOfDetail;//头像
    private TextView mAccountName;//用户名
    private TextView mLable;//表示官方或门店
    private TextView mTimeOfDetail;//发送时间
    private TextView mLocationOfDetail;//位置信息或者城市
    private TextView mEachFans;//相互关注
    private TextView mAddFocus;//加关注
    private TextView mHasFocus;//取消关注

    private ScrollView mScrollView;

    private TextView mContentDetail;
    private TextView mReadTimes;//浏览次数

    private TabLayout mTabContainer;//选项卡布局

    private ViewPager mViewPager;


    ComentFragment commentFragment;//评论的Fragment
    ThumbUpFragment thumbUpFragment;//点赞的Fragment

    private NineGridImageView<MessagePath> mNglContent;

    private TextView mSendComment;
    private EditText mIdeaEdit;

    /**
     * Post being shown, read from the "message" intent extra in findView; its like flag and the
     * author's EachFan value are changed in place as the user acts, so later clicks see the
     * updated values.
     */
    private SquareMessage message;

    /**
     * What-code for mHandler: each like tap sends one such message, and handleMessage turns it
     * into a postThumb call.
     */
    private static final int SEND_THUMB = 16;

    private VDVideoPlayerStandard mVideoPlayer;//视频详情的播放器
    private ImageView mAddThumbs;//点赞

    /**
     * Set by setCommentInfo and cleared only after a successful send; while true, a send passes
     * comment so the request carries the reply fields.
     */
    private boolean isReply;
    private Comment comment;

    /**
     * Image viewer opened by grid taps; onBackPressed asks it first, so an open viewer closes
     * before the screen does.
     */
    private ImageWatcherHelper iwHelper;

    /**
     * Bound to the main looper so postThumb and its UI updates run on the UI thread; onDestroy
     * removes any pending messages.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SEND_THUMB) {
                postThumb();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dynamic_details;
    }

    @Override
    protected void initViews() {
        // Order matters: findView assigns message before initUserInfo, fillData and the media
        // branch read it, and initChildFragment must create both fragments before the scroll
        // paging and like updates use them.
        titleView.setText(getString(R.string.dynamic_details));
        findView();
        focusEvent();
        // HomeFragmentAdapter pairs these titles with the fragments in list order (comments, then
        // likes), so the array order must match.
        String[] strings = getResources().getStringArray(R.array.comment_detail);
        List<String> titles = Arrays.asList(strings);
        HomeFragmentAdapter myAdapter = new HomeFragmentAdapter(getSupportFragmentManager(), titles, initChildFragment());
        mViewPager.setAdapter(myAdapter);
        mTabContainer.setupWithViewPager(mViewPager);
        if (mTabContainer != null) {
            // Runs after setupWithViewPager because the tab views exist only once the pager is
            // attached.
            reflex(mTabContainer);
        }
        initUserInfo();
        fillData();
        // Type 0 fills the picture grid; any other type is treated as a video and uses only the
        // first path entry, so dfsPath must be non-empty for videos.
        if (message.getType() == 0) {
            mNglContent.setAdapter(mNineAdapter);
            mNglContent.setDetailLayout(true);
            mNglContent.setImagesData(message.getDfsPath(), 0);
        } else {
            mVideoPlayer.setUp("http://files.example:9888/" + message.getDfsPath().get(0).getFilePath(), 0, "");
            if (ActivityUtils.isValidContextForGlide(this)) {
                Glide.with(this).load("http://files.example:9888/" + message.getDfsPath().get(0).getThumfilePath()).into(mVideoPlayer.thumbImageView);
            }
        }

        iwHelper = ImageWatcherHelper.with(this, new GlideSimpleLoader())
                .setErrorImageRes(R.mipmap.error_picture);   // 如果原图加载失败，则显示这张图片
        initScollOnLoad();
        // Hides the like button while the soft keyboard is up and shows it again when the keyboard
        // closes; onResume adds a second detector that sets the same visibility.
        new KeyboardChangeListener(this).setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                if (isShow) {
                    mAddThumbs.setVisibility(View.GONE);
                } else {
                    mAddThumbs.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Passes false so the icon matches message.isLike as stored, with no flip.
     */
    private void fillData() {
        updateThumbIconState(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        // Each resume registers another listener on the decor view; all of them compute the same
        // visibility, so stacking them changes nothing visible.
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Rect r = new Rect();
                //判断窗口可见区域大小
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                L.e("oldBottom=" + oldBottom + ", bottom=" + bottom + ", rect.bottom=" + r.bottom);
                // The keyboard counts as closed on a first layout (either bottom is 0) or when the
                // visible frame reaches past two thirds of the layout; e.g. bottom 1800 gives a
                // threshold of 1200, so a visible bottom of 1000 hides the button.
                if (bottom == 0 || oldBottom == 0 || r.bottom > bottom * 2 / 3) {//键盘收起
                    mAddThumbs.setVisibility(View.VISIBLE);
                } else {//键盘弹出
                    mAddThumbs.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Pages the visible tab when a finger lifts at the end of the scroll content, because both
     * lists sit inside this ScrollView rather than scrolling on their own.
     */
    private void initScollOnLoad() {
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Bottom test: scrollY plus viewport height reaches the child's measured
                    // height; e.g. content 3000, viewport 1600, scrollY 1400 gives 3000 >= 3000.
                    if (mScrollView.getScrollY() + mScrollView.getHeight() >= mScrollView.getChildAt(0).getMeasuredHeight()
                            && commentFragment != null && thumbUpFragment != null) {
                        // Once a footer is shown the tab is finished and returns early; while
                        // fewer items are loaded than the total it loads more; when the counts are
                        // equal it adds the footer; a loaded count above the total does nothing.
                        if (thumbUpFragment.getUserVisibleHint()) {//点赞界面
                            if (thumbUpFragment.hasFooter()) {
                                return false;
                            }
                            if (thumbUpFragment.getTotalThumbs() > thumbUpFragment.getCurrentLoadSize()) {
                                thumbUpFragment.reloadData(false);
                            } else if (thumbUpFragment.getTotalThumbs() == thumbUpFragment.getCurrentLoadSize()
                                    && !thumbUpFragment.hasFooter()) {
                                thumbUpFragment.setFooter();
                            }
                        } else if (commentFragment.getUserVisibleHint()) {//评论界面
                            if (commentFragment.hasFooter()) {
                                return false;
                            }
                            if (commentFragment.getTotalComments() > commentFragment.getCurrentLoadSize()) {
                                commentFragment.loadComments();
                            } else if (commentFragment.getTotalComments() == commentFragment.getCurrentLoadSize()
                                    && !commentFragment.hasFooter()) {
                                commentFragment.setFooter();
                            }
                        }
                    }
                }
                // Returns false so the ScrollView still receives the event and scrolls normally.
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.send_detail:
                // Empty text and text over 1000 characters are rejected before any request;
                // isReply then chooses between a reply and a plain comment.
                if (TextUtils.isEmpty(mIdeaEdit.getText().toString())) {
                    ToastUtils.showToast(getString(R.string.no_empty));
                    return;
                } else if (mIdeaEdit.getText().toString().length() > 1000) {
                    ToastUtils.showToast(getString(R.string.most_comment_text_limit));
                    return;
                }
                if (isReply) {
                    showUidea(comment);
                } else {
                    showUidea(null);
                }
                break;
            case R.id.add_thump_in_detail:
                // The icon is flipped first from the old isLike (hence isChange true), then the
                // flag is toggled, then the request is queued; postThumb reads the toggled flag to
                // pick its endpoint.
                changeThumbIconState();
                changeLikeofMessge();
                mHandler.sendEmptyMessage(SEND_THUMB);
                break;
            case R.id.head_img_detail:
                startPersonPage();
            default:
                break;
        }
    }

    /**
     * Compares the post owner with the current uuid: your own post opens your square page, anyone
     * else's opens their home with the owner passed as "otherUuid"; equals is called on the owner,
     * so it must be non-null.
     */
    private void startPersonPage() {
        if (message != null) {
            String myUUID = getUuid();
            String otherUUID = message.getOwner();
            if (otherUUID.equals(myUUID)) {
                Intent mIntent = new Intent(DynamicDetailsActivity.this, PersonalInSquareActivity.class);
                startActivity(mIntent);
            } else {
                Intent mIntent = new Intent(DynamicDetailsActivity.this, OtherPersonHomeActivity.class);
                mIntent.putExtra("otherUuid", otherUUID);
                startActivity(mIntent);
            }
        }
    }

    private void changeLikeofMessge() {
        if (message != null) {
            if (message.isLike()) {
                message.setLike(false);
            } else {
                message.setLike(true);
            }
        }
    }

    /**
     * With isChange false the icon shows the stored state (zaned when liked); with true it shows
     * the opposite, because the caller flips the flag right after. E.g. isLike false, tap: zaned
     * is shown, then isLike becomes true.
     */
    private void updateThumbIconState(boolean isChange) {
        if (message == null || mAddThumbs == null) {
            return;
        }
        if (isChange) {
            if (message.isLike()) {
                mAddThumbs.setImageDrawable(getResources().getDrawable(R.drawable.icon_square_zan));
            } else {
                mAddThumbs.setImageDrawable(getResources().getDrawable(R.drawable.icon_square_zaned));
            }
        } else {
            if (message.isLike()) {
                mAddThumbs.setImageDrawable(getResources().getDrawable(R.drawable.icon_square_zaned));
            } else {
                mAddThumbs.setImageDrawable(getResources().getDrawable(R.drawable.icon_square_zan));
            }
        }
    }

    /**
     * Builds a local like entry for the current user stamped with the current time, using empty
     * picture and name when there is no current user, and appends it to the likes tab.
     */
    private void notifyChangeThumbContent() {
        Thumb thumbs = new Thumb();
        thumbs.setPicture(getCurrentUser() != null ? getCurrentUser().getPicture() : "");
        thumbs.setUsername(getCurrentUser() != null ? getCurrentUser().getUsername() : "");
        thumbs.setUuid(getUuid());
        thumbs.setTimeStamp(System.currentTimeMillis());
        thumbUpFragment.addComment(thumbs);
    }

    private void changeThumbIconState() {
        updateThumbIconState(true);
    }

    public void showUidea(Comment data) {
        showLoadingDialog(getString(R.string.sending));
        // Final so the success callback can reuse the same map to build the local comment copy.
        final HashMap<String, String> params = new HashMap<>();
        params.put("shareId", message.getShareId());
        params.put("poster", getUuid());
        params.put("msg", mIdeaEdit.getText().toString());
        // A reply adds the answered comment's id, poster and nickname; data.getUser() must be
        // non-null here.
        if (data != null) {
            params.put("replyId", data.getCmtId());
            params.put("replyer", data.getPoster());
            params.put("replyName", data.getUser().getNickName());
        }
        OkHttpUtils.postString()
                .url("http://api.example/carwalk/comment/add")
                .content(JsonUtils.mapToJson(params))
                .tag(this)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoadingDialog();
                        ToastUtils.showToast(getString(R.string.send_fail));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoadingDialog();
                        // Success is recognised only by the code checked in the response text; any
                        // other reply dismisses the dialog with no toast and keeps the text and
                        // reply state. On success, reply mode ends, the hint and text reset, the
                        // keyboard closes, and the fragment gets a locally built comment.
                        if (response != null && response.contains("1000")) {
                            ToastUtils.showToast(getString(R.string.send_ord_success));
                            isReply = false;
                            mIdeaEdit.setHint(R.string.add_comment_hint);
                            mIdeaEdit.setText("");
                            hideSoftPannel();
                            notifyChangeFragment(params);
                        }
                    }
                });
    }


    /**
     * Copies the sent map into a Comment; for a plain comment the reply keys are absent, so those
     * three fields are set to null. The author is taken from the current user, and no user is set
     * when there is none.
     */
    private void notifyChangeFragment(HashMap<String, String> params) {
        if (commentFragment != null && params != null) {
            Comment data = new Comment();
            data.setShareId(params.get("shareId"));
            data.setPoster(params.get("poster"));
            data.setMsg(params.get("msg"));
            data.setReplyerId(params.get("replyId"));
            data.setReplyer(params.get("replyer"));
            data.setReplyName(params.get("replyName"));
            if (getCurrentUser() != null) {
                ShareUser user = new ShareUser();
                user.setHeadImg(getCurrentUser().getPicture());
                user.setNickName(getCurrentUser().getUsername());
                data.setUser(user);
            }
            commentFragment.addComment(data);
        }
    }

    public void hideSoftPannel() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mIdeaEdit.getWindowToken(), 0);
        }
    }


    /**
     * Posted so it runs after layout, when tab views have sizes. Each tab's text view is read from
     * the private field "textView" by reflection, so this depends on the design library's
     * internals; if the field is missing, the exception stops the loop and the remaining tabs keep
     * their default layout.
     */
    public void reflex(final TabLayout tabLayout) {
        //线的宽度是根据 tabView的宽度来设置的
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    // Holds 50 dp converted to pixels, used as the left and right margin of every
                    // tab.
                    int dp10 = Dp2Px.convert(tabLayout.getContext(), 50);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        //拿到tabView的mTextView属性  tab的字数不固定一定用反射取mTextView
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        //字多宽线就多宽，所以测量mTextView的宽度
                        int width = mTextView.getWidth();
                        // Width is 0 before the text view is laid out; measure(0, 0) passes
                        // UNSPECIFIED specs, so the text measures at its natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        //设置tab左右间距 为了比较精确所以转换了dp
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Sizing the tab to its text width makes the selected indicator exactly as
                        // wide as the text.
                        params.width = width;
                        params.leftMargin = dp10;
                        params.rightMargin = dp10;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing without a message or author. The head image URL and the nickname are
     * Base64-decoded before use. The read count is shown only when nonzero and the time only when
     * positive, otherwise the layout's text stays.
     */
    private void initUserInfo() {
        if (message == null || message.getUser() == null) {
            return;
        } else {
            if (!TextUtils.isEmpty(message.getUser().getHeadImg())) {
                String str = EncodeUtils.decodeBase64(message.getUser().getHeadImg());
                if (ActivityUtils.isValidContextForGlide(this)) {
                    Glide.with(this).load(str).diskCacheStrategy(DiskCacheStrategy.RESULT).into(mHeadViewOfDetail);
                }
            }
            if (!TextUtils.isEmpty(message.getLocation())) {
                mLocationOfDetail.setText(message.getLocation());
            }
            if (!TextUtils.isEmpty(message.getContent())) {
                mContentDetail.setText(message.getContent());
                mContentDetail.setVisibility(View.VISIBLE);
            } else {
                mContentDetail.setVisibility(View.GONE);
            }

            if (message.getUser().getNickName() != null) {
                String temp = message.getUser().getNickName();
                String str = EncodeUtils.decodeBase64(temp);
                mAccountName.setText(str);
            }

            // Label "2" shows the store text and "1" the official text; any other non-empty label
            // makes the view visible with its existing text, and an empty label hides it but keeps
            // its space.
            if (!TextUtils.isEmpty(message.getUser().getLabel())) {
                mLable.setVisibility(View.VISIBLE);
                if ("2".equals(message.getUser().getLabel())) {
                    mLable.setText(getString(R.string.store_label));

                } else if ("1".equals(message.getUser().getLabel())) {
                    mLable.setText(getString(R.string.offical_name));
                }

            } else {
                mLable.setVisibility(View.INVISIBLE);
            }
            if (message.getLook() != 0) {
                mReadTimes.setText(String.format(getString(R.string.read_times), String.valueOf(message.getLook())));
            }
            if (message.getsTime() > 0) {
                String timeStr = TimeUtils.timeForDate(message.getsTime());
                mTimeOfDetail.setText(timeStr);
            }

            // Your own post hides all follow buttons; EachFan 0 or 2 shows add, 1 shows followed,
            // 3 shows mutual; any other value leaves the layout's visibility.
            if (getUuid().equals(message.getOwner())) {
                setVisibleWithView(false, false, false);
            } else if (message.getUser().getEachFan() == 0 || message.getUser().getEachFan() == 2) {//0、2:显示加关注
                setVisibleWithView(true, false, false);
            } else if (message.getUser().getEachFan() == 1) {//取消关注
                setVisibleWithView(false, true, false);
            } else if (message.getUser().getEachFan() == 3) {
                setVisibleWithView(false, false, true);
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the three buttons keep their space and the header does
     * not shift when the state changes.
     */
    private void setVisibleWithView(boolean addFocus, boolean hasFocus, boolean hasEachFans) {
        mAddFocus.setVisibility(addFocus ? View.VISIBLE : View.INVISIBLE);
        mHasFocus.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        mEachFans.setVisibility(hasEachFans ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 供ViewPager显示的fragment
     */
    private List<Fragment> initChildFragment() {
        // Both fragments get the same Bundle holding shareId; without a message they get no
        // arguments.
        List<Fragment> fragments = new ArrayList<>();
        commentFragment = new ComentFragment();
        thumbUpFragment = new ThumbUpFragment();
        if (message != null) {
            Bundle bundle = new Bundle();
            bundle.putString("shareId", message.getShareId());
            commentFragment.setArguments(bundle);
            thumbUpFragment.setArguments(bundle);
        }
        fragments.add(commentFragment);
        fragments.add(thumbUpFragment);
        return fragments;
    }


    private void findView() {
        mHeadViewOfDetail = findViewById(R.id.head_img_detail);
        mAccountName = findViewById(R.id.account_name_detail);
        mLable = findViewById(R.id.official_icon);
        mTimeOfDetail = findViewById(R.id.date_item_detail);
        mLocationOfDetail = findViewById(R.id.post_location_detail);
        mEachFans = findViewById(R.id.each_focused_detail);//互相关注
        mAddFocus = findViewById(R.id.add_focus_item);//加关注
        mHasFocus = findViewById(R.id.has_focused);//取消关注

        mScrollView = findViewById(R.id.scroll_of_detail);

        mContentDetail = findViewById(R.id.content_detail);
        mReadTimes = findViewById(R.id.read_times);
        mTabContainer = findViewById(R.id.tab_essence);
        mViewPager = findViewById(R.id.vp_essence);//加载fragment 页面的viewpager
        mNglContent = findViewById(R.id.nine_view);//图片显示
        mSendComment = findViewById(R.id.send_detail);
        mIdeaEdit = findViewById(R.id.add_comment_detail);
        mVideoPlayer = findViewById(R.id.detail_player);
        mAddThumbs = findViewById(R.id.add_thump_in_detail);
        // Hides the player's fullscreen button, so video plays only inline on this screen.
        mVideoPlayer.findViewById(R.id.fullscreen).setVisibility(View.GONE);

        mTabContainer.setSelectedTabIndicatorColor(getResources().getColor(R.color.essence_tab_text_color_press));
        mTabContainer.setTabTextColors(getResources().getColor(R.color.location_text), getResources().getColor(R.color.essence_tab_text_color_press));
        // Read here because findView runs first in initViews; a missing extra fails at the getType
        // call just below.
        message = (SquareMessage) getIntent().getSerializableExtra("message");
        if (message.getType() == 0) {
            mVideoPlayer.setVisibility(View.GONE);
        } else {
            mVideoPlayer.setVisibility(View.VISIBLE);
        }
        mSendComment.setOnClickListener(this);
        mIdeaEdit.addTextChangedListener(this);
        mAddThumbs.setOnClickListener(this);
        mHeadViewOfDetail.setOnClickListener(this);
    }

    /**
     * Add sends "add"; both the followed button and the mutual button send "remove".
     */
    private void focusEvent() {
        if (mAddFocus != null) {
            mAddFocus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFansState("add");
                }
            });
        }
        if (mHasFocus != null) {
            mHasFocus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFansState("remove");
                }
            });
        }
        if (mEachFans != null) {
            mEachFans.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFansState("remove");
                }
            });
        }
    }

    /**
     * Runs only when getCurrentUser and message are both non-null. statue is appended to the URL, so it
     * must be "add" or "remove".
     */
    private void changeFansState(final String statue) {
        // Without a current user or message nothing is sent and no feedback is shown.
        HashMap<String, String> pramas = new HashMap<>();
        if (getCurrentUser() != null) {
            if (message != null) {
                pramas.put("uuid", getUuid());
                pramas.put("followId", message.getOwner());
                OkHttpUtils.postString()
                        .url("http://api.example/carwalk/follow/" + statue)
                        .content(JsonUtils.mGson.toJson(pramas))
                        .tag(this)
                        .mediaType(MediaType.parse("application/json; charset=utf-8"))
                        .build()
                        .execute(new StringCallBack() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                ToastUtils.showToast(getString(R.string.fans_state_changed_failed));
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // Any response counts as success; the body is not checked. Add
                                // moves EachFan 2 to 3 (mutual) and 0 to 1 (followed); other
                                // values only toast. Remove moves 3 to 2 and 1 to 0, and always
                                // shows the add button.
                                if ("add".equals(statue)) {
                                    ToastUtils.showToast(getString(R.string.add_success));
                                    if (message.getUser().getEachFan() == 2) {//变为互相关注
                                        setVisibleWithView(false, false, true);
                                        message.getUser().setEachFan(3);
                                    } else if (message.getUser().getEachFan() == 0) {
                                        setVisibleWithView(false, true, false);
                                        message.getUser().setEachFan(1);
                                    }
                                } else {
                                    ToastUtils.showToast(getString(R.string.cancel_success));
                                    if (message.getUser().getEachFan() == 3) {
                                        message.getUser().setEachFan(2);
                                    } else if (message.getUser().getEachFan() == 1) {
                                        message.getUser().setEachFan(0);
                                    }
                                    setVisibleWithView(true, false, false);
                                }

                            }
                        });
            }

        }
    }

    /**
     * Called from mHandler after onClick has already toggled isLike, so true means the like
     * endpoint and false means cancel.
     */
    private void postThumb() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("uuid", getUuid());
        map.put("shareId", message != null ? message.getShareId() : "");
        // Captured at send time so the callbacks compare against the state this request asked for,
        // not whatever later taps set.
        final boolean isLiked = message != null && message.isLike();
        OkHttpUtils.postString()
                .url("http://api.example" + (isLiked ? "/carwalk/like/share" : "/carwalk/like/share/cancel"))
                .content(JsonUtils.mapToJson(map))
                .tag(this)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Rolls back only if the flag still equals what was sent; if the user
                        // tapped again meanwhile, the newer request owns the state. E.g. true
                        // sent, failure, flag still true: it becomes false and the icon is redrawn
                        // unflipped.
                        if (message != null && message.isLike() == isLiked) {
                            message.setLike(!isLiked);
                            updateThumbIconState(false);
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A successful like appends a local entry to the likes tab; a successful
                        // cancel only toasts and removes no entry.
                        if (isLiked) {
                            ToastUtils.showToast(getString(R.string.thumb_uped));
                            notifyChangeThumbContent();
                        } else {
                            ToastUtils.showToast(getString(R.string.remove_thumb_up));
                        }
                    }
                });
    }

    /**
     * Only ever grows the ViewPager to the requested pixel height, never shrinks it: height 800
     * with dis 1200 becomes 1200, while dis 600 leaves 800. A MATCH_PARENT (-1) or WRAP_CONTENT
     * (-2) height is replaced by any positive dis.
     */
    public void setLayoutParams(int dis) {
        if (mViewPager != null) {
            ViewGroup.LayoutParams layoutParams = mViewPager.getLayoutParams();
            if (layoutParams.height < dis) {
                layoutParams.height = dis;
                mViewPager.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Registered in findView, but all three TextWatcher callbacks are empty, so typing triggers
     * nothing here.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    private void changeEditDrawable(boolean isWrite) {
        if (isWrite) {
            Drawable leftDrawable = getResources().getDrawable(R.drawable.icon_add_commment_square);
            // Bounds must be set because setCompoundDrawables draws with the drawable's own
            // bounds, and a fresh drawable has none.
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            mIdeaEdit.setCompoundDrawables(leftDrawable, null, null, null);//设置左边的Drawable
        } else {
            mIdeaEdit.setCompoundDrawables(null, null, null, null);
        }
    }

    public EditText getIdeaEditText() {
        return mIdeaEdit;
    }

    /**
     * Stores the comment for the next send, shows its decoded nickname in the hint and opens the
     * keyboard; reply mode lasts until a send succeeds, so a failed send keeps it.
     */
    public void setCommentInfo(Comment comment) {
        isReply = true;
        this.comment = comment;
        mIdeaEdit.setHint(String.format(getResources().getString(R.string.reply_sb), EncodeUtils.decodeBase64(comment.getUser().getNickName())));
        showMethodWindow();


    }

    public void showMethodWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED keeps the keyboard up even when the request was not triggered by the
            // user touching the field.
            imm.showSoftInput(mIdeaEdit, InputMethodManager.SHOW_FORCED);
        }
    }


    /**
     * Created with the activity, before initViews sets iwHelper; iwHelper is read only when an
     * image is tapped, by which time it is set.
     */
    private NineGridImageViewAdapter<MessagePath> mNineAdapter = new NineGridImageViewAdapter<MessagePath>() {
        @Override
        protected void onDisplayImage(Context context, ImageView imageView, MessagePath s, int position) {

            L.e("onDisplayImage 一直调用----");
            // The grid requests each image with the suffix appended, while a tap opens the viewer
            // on the plain file paths.
            Glide.with(context)
                    .load("http://files.example:9888/" + s.getFilePath() + "!lg")
                    .placeholder(R.drawable.default_load_bg)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
        }

        @Override
        protected ImageView generateImageView(Context context) {
            return super.generateImageView(context);
        }

        @Override
        protected void onItemImageClick(Context context, ImageView imageView, int index, List<MessagePath> list, SparseArray<ImageView> mImageView) {
            // The viewer gets every image of the post, plus the tapped view and the grid's view
            // map so it can animate from the tapped image.
            if (iwHelper != null) {
                ArrayList<Uri> uris = new ArrayList<>();
                for (MessagePath path : list) {
                    uris.add(Uri.parse("http://files.example:9888/" + path.getFilePath()));
                }
                iwHelper.show(imageView, mImageView, uris);
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Back press is offered to the image viewer first, then to the video player, and only when
        // neither consumes it does the activity finish.
        if (iwHelper != null) {
            if (!iwHelper.handleBackPressed()) {
                if (!VDVideoPlayer.backPress()) {
                    super.onBackPressed();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases every video player whenever the screen loses focus.
        VDVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending like messages so postThumb cannot run after the activity is destroyed,
        // then clears the detail flag set on the grid in initViews.
        mHandler.removeCallbacksAndMessages(null);
        mNglContent.setDetailLayout(false);
    }
}
