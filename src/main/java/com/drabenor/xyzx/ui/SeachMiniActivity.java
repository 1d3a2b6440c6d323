/*
 * Lets the user search for versions by typed text and bind one of them to the device. A text
 * watcher keeps content in sync with the search field and switches the clear icon and the search
 * button style. The search button sends the trimmed text through WXApi.getMiniVersion and either
 * fills the list from the reply or opens a popup when the list is empty. Tapping a row sends that
 * row's version, with the value from getuuid(), through WXApi.BindMini; a successful reply is
 * saved to preferences before the activity closes. Both requests share one loading dialog field,
 * and each request dismisses the dialog in both of its callbacks.
 */
package com.drabenor.xyzx.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.bean.MiniVersion;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.net.WXApi;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.adapter.MiniVersionAdapter;
import com.drabenor.xyzx.ui.base.EmptyBaseActivity;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.utils.ToastUtils;
import com.drabenor.xyzx.widget.LoadingDialog;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SeachMiniActivity extends EmptyBaseActivity  implements View.OnClickListener {
    private LinearLayout parent;
    private EditText ed_seach;
    private TextView sure_btn;
    private ImageView xximg;
    protected LoadingDialog loadingDialog;

    /**
     * Last text seen in the search field; the watcher overwrites it on every change, and the
     * search button replaces it with the trimmed text.
     */
    private String content;

    /**
     * Results of the last successful non-empty search; list row positions index into it when
     * binding, and it stays null until a search returns at least one item.
     */
    private ArrayList<MiniVersion> miniVersions;
    private MiniVersionAdapter adapter;
    private ListView miniProduct_listview;
    /**
     * Built anew by showchsoe each time a search returns no items; set to null when the back key
     * closes it.
     */
    private PopupWindow selectpoupWindow;
    protected ImageButton backButton;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seach_mini);
        initView();
    }

    private void initView() {
        miniProduct_listview=findViewById(R.id.miniProduct_listview);
        ed_seach=findViewById(R.id.ed_seach);
        sure_btn=findViewById(R.id.sure_btn);
        xximg=findViewById(R.id.xximg);
        parent=findViewById(R.id.parent);
        backButton=findViewById(R.id.back_icon_settings);

        sure_btn.setOnClickListener(this);
        xximg.setOnClickListener(this);
        backButton.setOnClickListener(this);
        ed_seach.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                L.i("onTextChanged: "+s.toString());
               // onTextChanged runs before afterTextChanged, so content is already set when the
               // length check below reads it.
               content=s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows the clear icon and the filled button shape; empty text, for
                // example after tapping the clear icon, hides the icon and restores the half
                // shape. The check uses untrimmed text, so a single space still counts as
                // non-empty.
                if(content.length()>0){
                    xximg.setVisibility(View.VISIBLE);
                    sure_btn.setBackground(getResources().getDrawable(R.drawable.shape_seachbtn));
                }else {
                    xximg.setVisibility(View.GONE);
                    sure_btn.setBackground(getResources().getDrawable(R.drawable.shape_seachhalfbtn));
                }

            }
        });

        miniProduct_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设备绑定
                showLoadingWithMessage(getResources().getString(R.string.binding));
                // The row position indexes miniVersions, the same list given to the current
                // adapter, so the version sent matches the row that was tapped.
                WXApi.getInstance().BindMini(getuuid(), miniVersions.get(position).version, new StringCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissLoading();
                        ToastUtils.showToast(getResources().getString(R.string.bind_fail));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int errorcode = jsonObject.getInt("errorCode");
                            // Only errorCode 1000 counts as a successful bind; any other code, or
                            // a reply that fails to parse, shows the failure toast and keeps the
                            // screen open.
                            if (errorcode == 1000) {
                                ToastUtils.showToast(getResources().getString(R.string.bind_success));
                                String object = jsonObject.getJSONObject("data").toString();

                                // Both values are written before finish(): the system type marker,
                                // and the device info JSON taken from the reply's data object.
                                SpUtils.getInstance().saveValue(SeachMiniActivity.this, Constant.SYSTEMTYPE,"Mini");
                                SpUtils.getInstance().saveValue(SeachMiniActivity.this, Constant.SHAREDPREFRENCE_DEVICEINFO,object);
                                finish();
                            }else{
                                ToastUtils.showToast(getResources().getString(R.string.bind_fail));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getResources().getString(R.string.bind_fail));
                        }


                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles this activity's own views and the two buttons of the no-result popup, which
        // showchsoe registers with this same listener.
        switch (v.getId()){
            case R.id.cancel:
                // Dismissing the popup also restores the window alpha through its dismiss
                // listener; the field is then cleared for a new search.
                selectpoupWindow.dismiss();
                ed_seach .setText("");
                break;
            case R.id.go_qrcode:
                // Closes both the popup and this screen.
                selectpoupWindow.dismiss();
                finish();
                break;

            case R.id.xximg:
                ed_seach .setText("");
                break;
            case R.id.back_icon_settings:
                finish();
                break;
            case R.id.sure_btn:
                    content=ed_seach.getText().toString().trim();
                    // Empty or whitespace-only input never reaches the server; for example, "  "
                    // trims to "" and shows the prompt toast.
                    if(!TextUtils.isEmpty(content)){
                        showLoadingWithMessage(getResources().getString(R.string.is_seaching));
                        WXApi.getInstance().getMiniVersion( content, new StringCallBack() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                dismissLoading();
                                ToastUtils.showToast(getResources().getString(R.string.seach_fail));
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                dismissLoading();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    int errorcode = jsonObject.getInt("errorCode");
                                    if (errorcode == 1000) {
                                        String object = jsonObject.getJSONArray("data").toString();
                                         ArrayList<MiniVersion> result=(ArrayList<MiniVersion>) JsonUtils.stringToList(object, MiniVersion.class);
                                         // A non-empty list replaces the previous results and gets
                                         // a new adapter. An empty list leaves the current adapter
                                         // and its rows in place and opens the no-result popup.
                                         if(result.size()>0){
                                             miniVersions=result;
                                             adapter=new MiniVersionAdapter(SeachMiniActivity.this,miniVersions);

                                             miniProduct_listview.setAdapter(adapter);

                                         }else{
                                             showchsoe();
                                         }
                                    }else{
                                        ToastUtils.showToast(getResources().getString(R.string.seach_fail));

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.showToast(getResources().getString(R.string.seach_fail));
                                }
                            }
                        });

                    }else{
                        ToastUtils.showToast(getString(R.string.input_search_type));
                    }
                break;
        }
    }


    /**
     * Builds the no-result popup and shows it centred over parent, dimming the activity window to
     * half alpha until the popup is dismissed. Nothing is shown when the window service is
     * unavailable.
     */
    private void showchsoe() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.item_noseah, null);
        inflate.findViewById(R.id.cancel).setOnClickListener(this);
        inflate.findViewById(R.id.go_qrcode).setOnClickListener(this);
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // The popup is the display width minus 100 pixels, for example 980 on a screen 1080
            // pixels wide, and its height wraps the content.
            int width = wm.getDefaultDisplay().getWidth()-100;
             selectpoupWindow = new PopupWindow(inflate);
            selectpoupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            selectpoupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            selectpoupWindow.setWidth(width);
            selectpoupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(0x00);
            selectpoupWindow.setBackgroundDrawable(dw);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.alpha = 0.5f;
            getWindow().setAttributes(layoutParams);
            selectpoupWindow.setFocusable(true);
            selectpoupWindow.setTouchable(true);
            selectpoupWindow.showAtLocation(parent, Gravity.CENTER,0,0);
            // Fires on any later dismissal, whether from the cancel button, the QR code button or
            // the back key, and resets the window to full opacity.
            selectpoupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                    layoutParams.alpha = 1f;
                    getWindow().setAttributes(layoutParams);
                }
            });
            //监听菜单的关闭事件
            inflate.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Closes the popup on back key down; returning false leaves the event
                    // unconsumed.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        selectpoupWindow.dismiss();
                        selectpoupWindow=null;
                    }
                    return false;
                }
            });
        }
    }
    // 加载对话框
    protected void showLoading() {
        // Creates the dialog once and shows it only if it is hidden, so repeated calls do not
        // stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "");
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    // 加载对话框
    protected void showLoadingWithMessage(String msg) {
        // The message is applied only when a new dialog is created, and msg is ignored if one
        // already exists. dismissLoading nulls the field, so each request after a finished one
        // gets a fresh dialog with its own message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, msg);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
    // 加载取消
    protected void dismissLoading() {
        // Closes and drops the dialog so the next show call builds a new one; does nothing when no
        // dialog exists.
        if (loadingDialog != null) {
            loadingDialog.close();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
