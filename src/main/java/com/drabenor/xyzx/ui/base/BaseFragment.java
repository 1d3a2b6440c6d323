/*
 * Base fragment that builds its view only once and reuses it. onCreateView calls createContentView
 * and bindViews only while rootView is null, then detaches the kept view from any old parent
 * before returning it. Each onResume refreshes device from DeviceStore through initData. The class
 * also manages one loading dialog, caches the user's uuid, builds per-user preference keys, and
 * cancels requests tagged with this fragment on destroy.
 */
package com.drabenor.xyzx.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.net.OkHttpUtils;
import com.drabenor.xyzx.ui.ecall.model.Device;
import com.drabenor.xyzx.ui.ecall.store.DeviceStore;
import com.drabenor.xyzx.utils.L;
import com.drabenor.xyzx.utils.SpUtils;
import com.drabenor.xyzx.widget.LoadingDialog;

public abstract class BaseFragment extends Fragment {
    private static final String NO_UUID = "no_uuid";

    protected LoadingDialog loadingDialog;
    protected View rootView;
    protected Activity activity;

    /**
     * 创建视图
     */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * 绑定视图
     */
    protected abstract void bindViews(View rootView);
    /**
     * Reloaded from DeviceStore on every onResume, so a subclass that overrides initData must call
     * super to keep it current.
     */
    protected Device device;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.e("Fragment-onCreateView() --- [" + hashCode() + "] contentView =" + rootView);
        // rootView outlives view destruction, so later onCreateView calls skip both
        // createContentView and bindViews.
        if (rootView == null) {
            activity = getActivity();
            rootView = createContentView(inflater, container);
            bindViews(rootView);
        }

        // A view can have only one parent, so the kept view is removed from its old container
        // before the framework adds it to the new one.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    protected void initData() {
        device = DeviceStore.INSTANCE.getDevice();
    }

    protected void showLoadingDialog() {
        if (loadingDialog == null) {
            // Creates the dialog with an empty title, and only when none exists yet.
            loadingDialog = new LoadingDialog(this.getActivity(), "");
        }

        if (!this.loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void showLoadingDialog(String title) {
        if (loadingDialog == null) {
            // The title is used only when a dialog is created; an existing dialog keeps its first
            // title.
            loadingDialog = new LoadingDialog(this.getActivity(), title);
        }

        if (!this.loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            // The dialog is closed only when the context is a live Activity. A detached fragment
            // with a null context skips close, but the field is still cleared.
            if (this.getContext() instanceof Activity) {
                if (!((Activity) this.getContext()).isDestroyed()) {
                    loadingDialog.close();
                }
            }

            loadingDialog = null;
        }
    }

    /**
     * mUser记录用户信息
     */
    private User mUser;

    /**
     * A null context returns "no_uuid" without filling the cache, so a later call can still load
     * the real user.
     */
    protected String getUuid() {
        if (mUser != null && mUser.uuid != null) {
            return mUser.uuid;
        }

        if (getContext() != null) {
            mUser = SpUtils.getInstance().getUser(getContext());
            if (mUser != null) {
                return mUser.uuid;
            }
        }
        return NO_UUID;
    }

    protected String getCarPhoneKey() {
        StringBuilder builder = new StringBuilder();
        builder.append("car_phone_").append(getUuid());
        return builder.toString();
    }

    protected String getMoveCodeKey() {
        StringBuilder builder = new StringBuilder();
        builder.append("moveCode_").append(getUuid());
        return builder.toString();
    }

    protected String getCarPlateKey() {
        StringBuilder builder = new StringBuilder();
        builder.append("car_plate_").append(getUuid());
        return builder.toString();
    }

    protected User getCurrentUser() {
        // Returns the user cached by getUuid when there is one; otherwise it reads SpUtils without
        // caching and returns null when detached.
        if (mUser != null) {
            return mUser;
        }

        if (getContext() != null) {
            return SpUtils.getInstance().getUser(getContext());
        }

        return null;
    }

    protected String getResourceString(int id) {
        // Needs an attached fragment, since getContext() is null after detach.
        return this.getContext().getResources().getString(id);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending OkHttpUtils requests registered under this fragment as their tag.
        OkHttpUtils.getmInstance().cancelTag(this);

    }
}
