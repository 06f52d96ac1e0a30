/*
 * Base activity for screens that need a signed-in user. On creation it checks for both an access
 * token and a stored user profile; if either is missing it shows a toast, opens the login screen
 * and finishes itself.
 */
package com.norsalix.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.AccessToken;
import com.norsalix.android.utils.CustomUtils;

/**
 * 需要登陆状态才能访问的页面 Activity 继承本类
 */
public class AuthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 需要登陆，校验用户是否已登陆，否则跳转到登录界面
        MyApplication application = MyApplication.getInstance();
        AccessToken token = application.getAccessToken();
        if (token == null || CustomUtils.getUserProfile() == null) {
            CustomUtils.showShortToast("请先登录");
            Intent intent = new Intent(MyApplication.getContext(), LoginActivity.class);
            startActivity(intent);
            // finish only schedules the close, so a subclass's onCreate keeps running after this
            // returns.
            this.finish();
        }
    }

}
