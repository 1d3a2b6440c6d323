/*
 * Lets the user share a location-request web page with a WeChat contact through the Umeng share
 * SDK. initViews fills the list from a string array, reads the stored device info, and routes the
 * button tap to onClick. sharebyWX builds the page link from the device id, and shareListener
 * reports the outcome with a toast.
 */
package com.drabenor.xyzx.ui.recorder;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.Device;
import com.drabenor.xyzx.ui.adapter.PickPersonAdapter;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;

public class PickPersonActivity extends BaseActivity {
    private ListView pickPerson_listview;
    private PickPersonAdapter adapter;
    private TextView pickPerson_btn;
    private String list[];
    /**
     * Read once in initViews from SpUtils; sharebyWX needs its deviceId to build the link.
     */
    private Device device;

    /**
     * Success and failure use ToastUtils, while cancel builds a long Toast directly with this
     * activity as context; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrition 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrition 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showToast(getString(R.string.share_success));
        }

        /**
         * @descrition 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showToast(getString(R.string.share_failed));
        }

        /**
         * @descrition 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getContext(), getContext().getString(R.string.share_cancle), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Returns the activity itself, so code inside the anonymous listener gets the activity rather
     * than the listener object that a bare this would give there.
     */
    private Context getContext() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pick_person;
    }

    @Override
    protected void initViews() {
        titleView.setText(getResources().getString(R.string.action_apply_access));
        pickPerson_listview = findViewById(R.id.pickPerson_listview);
        pickPerson_btn = findViewById(R.id.pickPerson_btn);

        list = getResources().getStringArray(R.array.pickpersontext_array);

        adapter = new PickPersonAdapter(this, list, 0);
        device = SpUtils.getInstance().getDeviceInfo(this);
        pickPerson_listview.setAdapter(adapter);

        // The activity itself is the listener, so the tap reaches the overridden onClick below.
        pickPerson_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handling runs first, and then only the share button is acted on; other
        // ids fall through the switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.pickPerson_btn:
                //分享到微信
                sharebyWX();
                break;
        }
    }


    //分享给微信好友
    private void sharebyWX() {
        // The device id is Base64-encoded with NO_WRAP so no line break ends up inside the query
        // parameter; for example, the bytes of abc encode to YWJj.
        UMWeb web = new UMWeb("http://app.example/carwalk/applnglat.jsp?deviceId=" + Base64.encodeToString(device.deviceId.getBytes(), Base64.NO_WRAP));
        web.setTitle(getContext().getString(R.string.action_apply_access));//标题
        web.setDescription(getContext().getString(R.string.came_to_pick));//描述
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(web)
                .setCallback(shareListener)
                .share();
    }
}
