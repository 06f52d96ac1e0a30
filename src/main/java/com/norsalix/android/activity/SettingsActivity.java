/*
 * Settings screen with rows for push notifications, an update check, feedback, an about page and a
 * logout button. onCreate enables the up arrow, then runs initView, initData and initEvent in that
 * order: views are looked up first, the notification switch is set from the current push state,
 * and only then are the click and change listeners attached. Tapping the notification row toggles
 * the switch, whose change listener stops or resumes JPush and shows a toast.
 */
package com.norsalix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.norsalix.android.R;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.utils.CustomUtils;

import cn.jpush.android.api.JPushInterface;

public class SettingsActivity extends BaseActivity {

    private RelativeLayout rlNotification;
    private RelativeLayout rlAbout;
    private RelativeLayout rlVersion;
    private RelativeLayout rlFeedback;
    private Switch swNotification;
    private Button btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        rlNotification = (RelativeLayout) findViewById(R.id.rl_settings_notification);
        rlVersion = (RelativeLayout) findViewById(R.id.rl_settings_version);
        rlFeedback = (RelativeLayout) findViewById(R.id.rl_settings_feedback);
        rlAbout = (RelativeLayout) findViewById(R.id.rl_settings_about);

        swNotification = (Switch) findViewById(R.id.switch_settings_notification);
        btnLogout = (Button) findViewById(R.id.btn_settings_logout);

        // The logout button is shown only for a logged-in user, checked once when the screen is
        // built.
        if (!CustomUtils.isLogin()) {
            btnLogout.setVisibility(View.GONE);
        } else {
            btnLogout.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // This runs before initEvent attaches the change listener, so setting the switch at
        // startup shows no toast. It shows whether push is running.
        swNotification.setChecked(!JPushInterface.isPushStopped(this));
    }

    private void initEvent() {
        rlNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle() goes through the switch's change listener below, so tapping the row and
                // tapping the switch behave the same.
                swNotification.toggle();
            }
        });
        rlVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomUtils.checkUpdate();
            }
        });
        rlFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyApplication.getContext(), FeedbackActivity.class);
                startActivity(intent);
            }
        });
        rlAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomUtils.goUrl("http://app.example/webapp/about", "关于书柜");
            }
        });
        swNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the application context for the push calls; each change shows a toast
                // confirming the new state.
                if (isChecked) {
                    JPushInterface.resumePush(getApplicationContext());
                    CustomUtils.showShortToast("消息通知开启成功");
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                    CustomUtils.showShortToast("消息通知关闭成功");
                }
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored user info, then closes the screen.
                CustomUtils.clearUserInfo(MyApplication.getContext());
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen;
            // other items go to the base class.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
