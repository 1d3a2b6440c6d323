/*
 * Settings screen with four actions: change password, choose a language, clear the app cache, and
 * log out. initViews looks up the four rows and registers the activity itself as their click
 * listener, so every tap arrives in onClick, which dispatches on the view id. The cache and logout
 * rows each open a confirmation dialog, and only its positive button goes on to clearCache or
 * logout. The cache-size label is filled once when the views are set up and again by clearCache
 * after it deletes files.
 */
package com.drabenor.xyzx.ui.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenor.xyzx.App;
import com.drabenor.xyzx.R;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.net.callback.StringCallBack;
import com.drabenor.xyzx.ui.base.BaseActivity;
import com.drabenor.xyzx.utils.BitmapUtil;
import com.drabenor.xyzx.utils.FileUtils;
import com.drabenor.xyzx.utils.JsonUtils;
import com.drabenor.xyzx.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;

/*
 *通用设置界面
 */

public class GenericSettingsActivity extends BaseActivity {

    private RelativeLayout mChangePassword;
    private RelativeLayout mLanguage;
    private TextView mCache;
    private RelativeLayout mCachedClear;
    private Button mLog_out;


    @Override
    protected void initViews() {
        titleView.setText(getString(R.string.general_settings));
        mChangePassword = findViewById(R.id.change_password);
        mLanguage = findViewById(R.id.language_select);
        mCachedClear = findViewById(R.id.app_cached_cleared);
        mCache = findViewById(R.id.text_cache);
        mLog_out = findViewById(R.id.log_out);

        mChangePassword.setOnClickListener(this);
        mLanguage.setOnClickListener(this);
        mCachedClear.setOnClickListener(this);
        mLog_out.setOnClickListener(this);

        // Runs once during view setup, so the label shows the cache size at the moment the screen
        // opens; after that it changes only when clearCache runs.
        readCacheData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.generic_settings_activity;
    }

    /**
     * 计算cache文件里面数据的大小
     */
    private void readCacheData() {
        // getCacheDir is the app-private internal cache directory, so external cache storage is
        // not counted in the figure shown.
        File cacheFile = getCacheDir();

        // FileUtils gives the directory's total size, and BitmapUtil.formetFileSize turns that
        // number into the display string.
        String fileSize = BitmapUtil.formetFileSize(FileUtils.getFileSize(cacheFile));

        mCache.setText(fileSize);
    }

    /**
     * 清空cache文件夹
     */
    public void clearCache() {
        // Every step below runs synchronously on the calling thread, so the loading dialog wraps a
        // blocking delete and is dismissed before the toast appears.
        showLoadingDialog(getString(R.string.cleaning));
        File cacheDir = getCacheDir();
        FileUtils.deleteFilesByDirectory(cacheDir);
        // Re-reading after the delete makes the label show whatever is still in the directory,
        // rather than assuming it is now zero.
        readCacheData();
        dismissLoadingDialog();
        ToastUtils.showToast(getString(R.string.clean_over));
    }

    @Override
    public void onClick(View view) {
        // Hands the click to BaseActivity's handler before matching ids here; ids not listed in
        // the switch get no further action in this class.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.change_password:
                startActivity(new Intent(GenericSettingsActivity.this, ChangePassWordActivity.class));
                break;
            case R.id.language_select:
                startActivity(new Intent(GenericSettingsActivity.this, LanguageSelectedActivity.class));
                break;
            case R.id.app_cached_cleared:
                // 弹出模态窗口
                AlertDialog clearDialog = new AlertDialog.Builder(this)
                        .setTitle("")//设置对话框的标题
                        .setMessage(getResources().getString(R.string.cache_clear_discription))//设置对话框的内容
                        //设置对话框的按钮
                        .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(getResources().getString(R.string.confirm_only), (dialog, which) -> {
                            dialog.dismiss();
                            clearCache();
                        }).create();
                // show must come before getButton, because an AlertDialog's buttons are only
                // available once it has been shown; restyling them earlier would get null.
                clearDialog.show();
                clearDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.header_bg));
                clearDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(16);
                clearDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16);
                break;
            case R.id.log_out:
                //弹出模态窗口
                AlertDialog logoutDialog = new AlertDialog.Builder(this)
                        .setTitle("")//设置对话框的标题
                        .setMessage(getResources().getString(R.string.loginout_text))//设置对话框的内容
                        //设置对话框的按钮
                        .setNegativeButton(getResources().getString(R.string.cancledialog), (dialog, which) -> dialog.dismiss())
                        .setPositiveButton(getResources().getString(R.string.sure), (dialog, which) -> {
                            dialog.dismiss();
                            logout();
                        }).create();
                logoutDialog.show();
                logoutDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.header_bg));
                logoutDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(16);
                logoutDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(16);
                break;
        }


    }

    /**
     * 退出登录
     */
    private void logout() {

        // Sends the uuid as a JSON body to the logout endpoint. Both callbacks are empty, so
        // nothing on screen depends on the reply.
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", getUuid());
        OkHttpUtils
                .postString()
                .url("http://app.vendor.example/carwalk/user/loginout")
                .content(JsonUtils.mapToJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new StringCallBack() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                    }
                });
        // Called right after the request is started, not from onResponse, so the local logout
        // happens whether the server call succeeds, fails or is still pending.
        App.logout();
    }


}
