/*
 * Login screen that exchanges an account and password for an access token. attemptLogin checks
 * that both fields are filled and requests a token with the password grant and the app's client id
 * and secret. On success it stores the token, refreshes the cached login profile and closes. On
 * failure it shows the server's or a network error and stays open. A second button opens
 * registration over this screen.
 */
package com.norsalix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norsalix.android.R;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.AccessToken;
import com.norsalix.android.model.data.OAuthService;
import com.norsalix.android.utils.CustomUtils;
import com.norsalix.android.utils.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 用户登录
 */
public class LoginActivity extends BaseActivity {

    Toolbar mToolbar;
    EditText etAccount;
    EditText etPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        etAccount = (EditText) findViewById(R.id.et_login_account);
        etPwd = (EditText) findViewById(R.id.et_login_pwd);
        initToolBar();

        Button btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        Button btnReg = (Button) findViewById(R.id.btn_login_reg);
        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration opens on top of this screen, so returning from it comes back here.
                startActivity(new Intent(LoginActivity.this, RegActivity.class));
            }
        });
    }

    public void initToolBar() {
        mToolbar.setTitle("登录");
        mToolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fields are not trimmed: an account of only spaces passes the empty check and is sent as
     * typed.
     */
    private void attemptLogin() {
        String account = etAccount.getText().toString();
        String pwd = etPwd.getText().toString();
        if (account.length() == 0) {
            CustomUtils.showShortToast("请填写账号");
            return;
        }
        if (pwd.length() == 0) {
            CustomUtils.showShortToast("请填写密码");
            return;
        }
        // The OAuth password grant carries the app's client id and secret alongside the user's
        // credentials.
        Call<AccessToken> call = MyApplication.getOAuthService().getAccessToken(OAuthService.ACCESS_GRANT_TYPE,
                MyApplication.clientId, MyApplication.clientSecret, account, pwd);
        call.enqueue(new Callback<AccessToken>() {
            @Override
            public void onResponse(Call<AccessToken> call, Response<AccessToken> response) {
                // A 2xx with no body counts as a failure and no token is stored.
                if (response.isSuccessful() && response.body() != null) {
                    // Saved first: refreshLoginProfileA authorizes its request with the stored token.
                    MyApplication.setAccessToken(response.body());
                    CustomUtils.refreshLoginProfileA();
                    CustomUtils.showShortToast("登录成功");
                    // Closes right away; refreshLoginProfileA's request may still be running.
                    finish();
                } else {
                    CustomUtils.showShortToast(ErrorUtils.parseError(response).getMessage());
                }
            }

            @Override
            public void onFailure(Call<AccessToken> call, Throwable t) {
                CustomUtils.showNetWorkOrSystemError();
            }
        });
    }

}
