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
import com.drabenor.xyzx.ui.adapter.CardAdapter;
import com.drabenor.xyzx.ui.base.BaseFragment;

import java.util.List;

/**
 * 抓拍：当前设备拍下的照片和视频卡片（最新的在前），点开一张卡片查看、下载或删除
 */
public class RecorderFragment extends BaseFragment {
    private ListView mCardList;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_recorder, container, false);
    }

    @Override
    protected void bindViews(View rootView) {
        mCardList = (ListView) rootView.findViewById(R.id.card_list);
        mCardList.setEmptyView(rootView.findViewById(R.id.card_empty));
        mCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoAndImgActivity.class);
                intent.putExtra("card", (MyCard) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Reloads on every resume, so a card deleted in VideoAndImgActivity is gone on return.
     */
    @Override
    protected void initData() {
        super.initData();
        List<MyCard> cards = new DBHelper(getContext()).queryCards(Constant.getCurrentDeviceId());
        mCardList.setAdapter(new CardAdapter(getContext(), cards, 0));
    }

    /**
     * @return true when the key closes the screen (back)
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
