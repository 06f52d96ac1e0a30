/*
 * Registers a new account from a user name, password, phone number and SMS code. One click
 * listener asks the server to text a code and, on success, starts a once-a-second countdown that
 * keeps the SMS button disabled and shows the seconds left. The count lives in smsCountDown and is
 * saved under SHARED_KEY in onStop, so a new instance of the screen can resume it. attemptReg
 * validates the form locally and hides it behind a progress bar while the request runs. It closes
 * the screen on success; otherwise it shows the first server error it finds and brings the form
 * back.
 */
package com.norsalix.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalix.android.R;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.DataResponse;
import com.norsalix.android.model.bean.User;
import com.norsalix.android.utils.CustomUtils;
import com.norsalix.android.utils.SharedCache;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A registration screen with phone number and SMS verification code.
 */
public class RegActivity extends BaseActivity {
    /**
     * Key for the countdown value in SharedCache; every instance of this screen uses it, so a
     * recreated screen picks up the remaining seconds.
     */
    private static final String SHARED_KEY = "RegSMSCountDown";
    // UI references.
    private EditText etUsername, etPwd, etPwdRepeat, etPhone, etSMS;
    private Button btnReg, btnSMS;
    private ProgressBar pb;
    private ScrollView sv;

    private Handler smsCountDownHandler;
    private Runnable smsCountDownRunnable;
    /**
     * Starting count for the countdown; with one tick per 1000 ms this is about 60 seconds.
     */
    private static final int SMS_COUNTDOWN = 60;
    /**
     * Seconds left before a new code may be requested: -1 means no countdown is running and the
     * button is usable, while 0 and above mean the button is disabled and shows the number.
     */
    private int smsCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        pb = (ProgressBar) findViewById(R.id.pb_reg);
        sv = (ScrollView) findViewById(R.id.sv_reg);
        etUsername = (EditText) findViewById(R.id.et_reg_username);
        etPwd = (EditText) findViewById(R.id.et_reg_pwd);
        etPwdRepeat = (EditText) findViewById(R.id.et_reg_pwdrepeat);
        etPhone = (EditText) findViewById(R.id.et_reg_phone);
        etSMS = (EditText) findViewById(R.id.et_reg_sms);
        btnReg = (Button) findViewById(R.id.btn_reg);
        btnSMS = (Button) findViewById(R.id.btn_reg_sms);

        smsCountDownHandler = new Handler();
        // Each tick lowers the count and reposts itself one second later until the count goes
        // negative. Starting from 60, the button shows 60, then 59 a second later, and so on down
        // to 0; the tick that turns 0 into -1 stops reposting and re-enables the button, about 61
        // seconds after the code was sent.
        smsCountDownRunnable = new Runnable() {
            @Override
            public void run() {
                smsCountDown--;
                if (smsCountDown < 0) {
                    // A running runnable is already out of the queue, so the ticking actually
                    // stops because nothing is reposted here; the removal only clears any other
                    // queued copy.
                    smsCountDownHandler.removeCallbacks(smsCountDownRunnable);
                } else {
                    smsCountDownHandlerPost();
                }
                setSMSButtonUI();
            }
        };

        // Defaults to -1 when nothing is stored, so a first visit shows the button as laid out;
        // only a positive stored value resumes the countdown, and a stored 0 is not resumed.
        smsCountDown = SharedCache.getInstance().getInt(SHARED_KEY, -1);
        if (smsCountDown > 0) {
            setSMSButtonUI();
            smsCountDownHandlerPost();
        }

        btnSMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = etPhone.getText().toString();
                if (phone.length() == 0) {
                    Toast.makeText(RegActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabling the button before the request stops a second tap from sending
                    // another code while the first request is in flight.
                    btnSMS.setEnabled(false);
                    btnSMS.setText("请稍后...");
                    Call<ResponseBody> call = MyApplication.getApiService().sendVerifyCode("phone", "reg", phone);
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            String toast = "";
                            if (response.isSuccessful()) {
                                toast = "获取成功, 请注意查收";
                                // The countdown starts only after the server accepts the request;
                                // setSMSButtonUI shows 60 at once, and the first tick comes a
                                // second later.
                                smsCountDown = SMS_COUNTDOWN;
                                setSMSButtonUI();
                                smsCountDownHandlerPost();
                            } else {
                                btnSMS.setEnabled(true);
                                btnSMS.setText(R.string.reg_sms_get);
                                try {
                                    // On a server error, the raw body text becomes the toast; if
                                    // the body cannot be read, the toast stays empty.
                                    toast = response.errorBody().string();
                                } catch (Exception e) {

                                }
                            }
                            Toast.makeText(RegActivity.this, toast, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            btnSMS.setEnabled(true);
                            btnSMS.setText(R.string.reg_sms_get);
                            Toast.makeText(RegActivity.this, "抱歉, 获取验证码失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        etSMS.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Starts registration from the keyboard on the SMS field, either on the custom
                // action id R.id.login or on IME_NULL, which an Enter key press sends.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptReg();
                    return true;
                }
                return false;
            }
        });

        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptReg();
            }
        });
    }

    /**
     * The checks run in order and the first failing one sets the message, so only one problem is
     * reported per attempt; for example, a 5-character password with a matching repeat stops at
     * the length rule before the phone is looked at.
     */
    private void attemptReg() {
        String username = etUsername.getText().toString();
        String pwd = etPwd.getText().toString();
        String pwdRepeat = etPwdRepeat.getText().toString();
        String phone = etPhone.getText().toString();
        String sms = etSMS.getText().toString();

        String toast = "";
        if (username.length() == 0) {
            toast = "请填写用户名";
        } else if (pwd.length() == 0) {
            toast = "请填写密码";
        } else if (pwd.length() < 6) {
            toast = "密码不能短于6个字符";
        } else if (!pwd.equals(pwdRepeat)) {
            toast = "两次输入的密码不一致";
        } else if (phone.length() == 0) {
            toast = "请填写手机号码";
        } else if (sms.length() == 0) {
            toast = "请填写短信验证码";
        }
        // An empty message means every check passed; otherwise the message is toasted at the end
        // and no request is sent.
        if (toast.length() == 0) {
            // The form is swapped for the progress bar until an answer arrives, and each failure
            // path swaps it back.
            pb.setVisibility(View.VISIBLE);
            sv.setVisibility(View.GONE);
            Call<DataResponse<User>> call = MyApplication.getApiService().regUser(username,null, phone, sms, pwd,"");
            call.enqueue(new Callback<DataResponse<User>>() {
                @Override
                public void onResponse(Call<DataResponse<User>> call, Response<DataResponse<User>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        CustomUtils.showShortToast("注册成功，请登录");
                        // Success closes the screen without signing in, leaving the user to log in
                        // with the new account.
                        RegActivity.this.finish();
                    } else {
                        try {
                            // The error body is parsed as JSON; a missing body becomes "", which
                            // makes JSONObject throw, so no message appears and only the form is
                            // restored.
                            JSONObject responseJsonObject = new JSONObject(response.errorBody() == null ? "" : response.errorBody().string());
                            Log.d("_APP", responseJsonObject.toString());
                            if (responseJsonObject.has("errors")) {
                                JSONObject errorsJsonObject = responseJsonObject.getJSONObject("errors");
                                Log.d("_APP", errorsJsonObject.toString());

                                // Field errors are checked in the order username, password, phone,
                                // code, and only the first message of the first field found is
                                // shown; for example, {"errors":{"phone":["taken"]}} shows
                                // "taken". getString returns the array's JSON text, which is
                                // parsed again into a JSONArray.
                                if (errorsJsonObject.has("username")) {
                                    JSONArray usernameJsonArray = new JSONArray(errorsJsonObject.getString("username"));
                                    CustomUtils.showShortToast(usernameJsonArray.getString(0));
                                } else if (errorsJsonObject.has("password")) {
                                    JSONArray passwordJsonArray = new JSONArray(errorsJsonObject.getString("password"));
                                    CustomUtils.showShortToast(passwordJsonArray.getString(0));
                                } else if (errorsJsonObject.has("phone")) {
                                    JSONArray phoneJsonArray = new JSONArray(errorsJsonObject.getString("phone"));
                                    CustomUtils.showShortToast(phoneJsonArray.getString(0));
                                } else if (errorsJsonObject.has("code")) {
                                    JSONArray codeJsonArray = new JSONArray(errorsJsonObject.getString("code"));
                                    CustomUtils.showShortToast(codeJsonArray.getString(0));
                                } else {
                                    // When an errors object has none of the known fields, the
                                    // top-level message is shown instead.
                                    CustomUtils.showShortToast(responseJsonObject.getString("message"));
                                }

                            } else {
                                CustomUtils.showShortToast(responseJsonObject.getString("message"));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs after the catches, so the form comes back whether or not
                        // parsing succeeded.
                        pb.setVisibility(View.GONE);
                        sv.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<DataResponse<User>> call, Throwable t) {
                    // A network failure restores the form without showing any message.
                    pb.setVisibility(View.GONE);
                    sv.setVisibility(View.VISIBLE);
                }
            });

        } else {
            Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The single place that maps smsCountDown to the button: a negative count enables it with the
     * default label, and any other count disables it and shows the number.
     */
    private void setSMSButtonUI() {
        if (smsCountDown < 0) {
            btnSMS.setEnabled(true);
            btnSMS.setText(R.string.reg_sms_get);
        } else {
            btnSMS.setEnabled(false);
            btnSMS.setText(smsCountDown + "");
        }
    }

    private void smsCountDownHandlerPost() {
        // Schedules one tick; because the runnable reposts itself, each call starts a chain that
        // runs until the count goes negative or onStop removes it.
        smsCountDownHandler.postDelayed(smsCountDownRunnable, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the ticks while the screen is not visible freezes the count, and storing it
        // lets onCreate of a later instance resume from the same number.
        smsCountDownHandler.removeCallbacks(smsCountDownRunnable);
        SharedCache.getInstance().setInt(SHARED_KEY, smsCountDown);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The same screen coming back goes on counting from where onStop left it.
        if (smsCountDown >= 0) {
            // A count of 0 still needs one more tick to reach -1 and re-enable the button, hence
            // the test is >= rather than >.
            smsCountDownHandlerPost();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up arrow closes the screen, as the back button does.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
