/*
 * Lists the current device's capture cards from the local database and lets the user ask the car's
 * recorder for a new photo or video. A capture request goes to the server, and an answer of 1000
 * leads to loadCarResource. That method fetches today's resources for the device, inserts each one
 * whose time is not already a card, and calls initData to rebuild the list. Both network calls go
 * through CarCall. Errors become an empty JSON answer, and any answer without code 1000 closes the
 * loading dialog and shows a toast.
 */
package com.drabenor.xyzx.ui.recorder;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.MyCard;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.db.DBHelper;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.adapter.CardAdapter;
import com.drabenor.xyzx.ui.base.BaseFragment;
import com.drabenor.xyzx.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Call;

/**
 * 抓拍：当前设备拍下的照片和视频卡片（最新的在前），点开一张卡片查看、下载或删除；
 * 拍照/录像按钮让车上的记录仪拍摄，再取回它当天拍下的资源存为卡片
 */
public class RecorderFragment extends BaseFragment {
    /** the length of a video the car is asked for, in seconds ("0" asks for a photo) */
    private static final String VIDEO_SECONDS = "10";
    private ListView mCardList;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_recorder, container, false);
    }

    @Override
    protected void bindViews(View rootView) {
        mCardList = rootView.findViewById(R.id.card_list);
        // The empty view takes the list's place whenever the adapter has no cards.
        mCardList.setEmptyView(rootView.findViewById(R.id.card_empty));
        mCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoAndImgActivity.class);
                // The card itself goes in as the extra, which needs MyCard to be Serializable or
                // Parcelable.
                intent.putExtra("card", (MyCard) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.take_photo_btn).setOnClickListener(v -> capture("0"));
        rootView.findViewById(R.id.take_video_btn).setOnClickListener(v -> capture(VIDEO_SECONDS));
    }

    private void capture(String time) {
        showLoadingDialog(getString(R.string.capturing));
        // The loading dialog stays open through both calls. The answer to loadCarResource, or any
        // failure, closes it.
        WXApi.getInstance().TakePhotoOrTakeVideo(Constant.getCurrentDeviceId(), time, System.currentTimeMillis(), new CarCall() {
            @Override
            void done(JSONObject answer) {
                loadCarResource();
            }
        });
    }

    /**
     * Stores each of today's photos and videos of the car that is not a card yet, then lists the cards.
     */
    private void loadCarResource() {
        final String deviceId = Constant.getCurrentDeviceId();
        // The date is formatted as yyyy-MM-dd in the device's default time zone, so near midnight
        // "today" follows the phone's clock.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        WXApi.getInstance().getCarResource(deviceId, today, new CarCall() {
            @Override
            void done(JSONObject answer) throws JSONException {
                dismissLoadingDialog();
                // The fragment may be detached by the time the answer arrives. In that case
                // nothing is stored and the list is not rebuilt.
                if (getContext() == null) {
                    return;
                }
                DBHelper db = new DBHelper(getContext());
                // Card times act as the key, and a resource is new only when its time matches no
                // existing card of this device.
                Set<Long> cardTimes = new HashSet<>();
                for (MyCard card : db.queryCards(deviceId)) {
                    cardTimes.add(card.cardTime);
                }
                JSONArray list = answer.getJSONArray("data");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject res = list.getJSONObject(i);
                    // add returns false for a time already seen, so existing cards and repeats
                    // within the same answer are both skipped. For example, two resources with the
                    // same time give one card.
                    if (cardTimes.add(res.getLong("time"))) {
                        // thumb is optional, and a missing one is stored as null. A missing type,
                        // url or time throws, and CarCall catches it.
                        db.insertCard(new MyCard(res.getInt("type"), res.getString("url"), deviceId, 1,
                                res.getLong("time"), res.optString("thumb", null)));
                    }
                }
                // The list is rebuilt from the database, so the new cards show with the older
                // ones.
                initData();
            }
        });
    }

    /** A call to the car: a failure or an answer other than 1000 closes the dialog and says so. */
    private abstract class CarCall extends StringCallBack {
        abstract void done(JSONObject answer) throws JSONException;

        @Override
        public void onError(Call call, Exception e, int id) {
            // Failures reuse the answer path with an empty object. Its missing errorCode reads as
            // -1, which leads to the failure toast.
            onResponse("{}", id);
        }

        @Override
        public void onResponse(String response, int id) {
            int code = -1;
            try {
                JSONObject answer = new JSONObject(response);
                code = answer.optInt("errorCode", -1);
                if (code == 1000) {
                    // A JSONException thrown inside done, such as one for a missing data array, is
                    // caught below and handled as a failure.
                    done(answer);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dismissLoadingDialog();
            if (getContext() == null) {
                return;
            }
            // Code 1607 gets the device-offline message. Every other code, including -1 for
            // unparseable text, gets the generic capture failure.
            ToastUtils.showToast(getString(code == 1607 ? R.string.device_offline : R.string.capture_failed));
        }
    }

    /**
     * Reloads on every resume, so a card deleted in VideoAndImgActivity is gone on return.
     */
    @Override
    protected void initData() {
        super.initData();
        // Each call builds a new adapter from a fresh query for the current device.
        List<MyCard> cards = new DBHelper(getContext()).queryCards(Constant.getCurrentDeviceId());
        mCardList.setAdapter(new CardAdapter(getContext(), cards, 0));
    }

    /**
     * @return true when the key closes the screen (back)
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key returns true. The fragment does nothing else with the event.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
