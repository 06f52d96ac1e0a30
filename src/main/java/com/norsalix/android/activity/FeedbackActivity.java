/*
 * Screen for sending free-text feedback. onCreate makes the single text field multi-line and
 * builds the toolbar. Its save item runs checkForm and then postData, which posts the text and
 * closes the screen on success. A server error or a network failure shows a toast and keeps the
 * text, so the user can try again.
 */
package com.norsalix.android.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.norsalix.android.R;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.DataResponse;
import com.norsalix.android.model.bean.Feedback;
import com.norsalix.android.utils.CustomUtils;
import com.norsalix.android.utils.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    Toolbar mToolbar;
    EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        etContent = (EditText) findViewById(R.id.et_content);
        etContent.setSingleLine(false); // 打开编辑框多行输入功能
        etContent.setHorizontallyScrolling(false); // 换行内容
        initToolBar();
    }

    public boolean checkForm() {
        // Whitespace-only input is rejected here, though postData sends the text as typed,
        // untrimmed.
        if (etContent.getText().toString().trim().length() == 0) {
            CustomUtils.showShortToast("反馈内容不能为空");
            return false;
        }
        return true;
    }

    /**
     * A new Call is built on each save, so repeated taps after a failure each send a fresh
     * request.
     */
    public void postData() {
        Call<DataResponse<Feedback>> call = MyApplication.getApiService().createFeedback(etContent.getText().toString());
        call.enqueue(new Callback<DataResponse<Feedback>>() {
            @Override
            public void onResponse(Call<DataResponse<Feedback>> call, Response<DataResponse<Feedback>> response) {
                // Both a 2xx status and a non-null body are needed before the screen closes.
                if (response.isSuccessful() && response.body() != null) {
                    CustomUtils.showShortToast("反馈成功，谢谢");
                    finish();
                } else {
                    // The message comes from ErrorUtils parsing the error response.
                    CustomUtils.showShortToast(ErrorUtils.parseError(response).getMessage());
                }
            }

            @Override
            public void onFailure(Call<DataResponse<Feedback>> call, Throwable t) {
                CustomUtils.showNetWorkOrSystemError();
            }
        });
    }

    public void initToolBar() {
        mToolbar.setTitle("反馈");
        mToolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.inflateMenu(R.menu.menu_save);
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the save item acts; any other item is ignored.
                if (item.getItemId() == R.id.action_save) {
                    if (checkForm()) {
                        postData();
                    }
                }
                return false;
            }
        });
    }

}
