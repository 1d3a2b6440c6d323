package com.drabenor.xyzx.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;

import com.drabenor.xyzx.ForgetActivity;
import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.utils.SpUtils;

/**
 * Change the signed-in account's password: ForgetActivity's reset by code, by e-mail (type 1)
 * for an account that has an e-mail address and no phone.
 */
public class ChangePassWordActivity extends ForgetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        User user = SpUtils.getInstance().getUser(this);
        if (user != null && TextUtils.isEmpty(user.phone) && !TextUtils.isEmpty(user.email)) {
            getIntent().putExtra("type", 1);
        }
        super.onCreate(savedInstanceState);
    }
}
