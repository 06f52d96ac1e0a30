/*
 * Login-protected form for posting a comment on one book. The launch intent gives the book's
 * identifier, an int id or a String ISBN under one key, plus an optional title for the toolbar.
 * The toolbar's save item validates the text length and, if that passes, posts the comment by id
 * or ISBN. A successful response closes the screen.
 */
package com.norsalix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.norsalix.android.R;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.Comment;
import com.norsalix.android.model.bean.DataResponse;
import com.norsalix.android.utils.CustomUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 发布图书评论
 */
public class CommentAddActivity extends AuthActivity {

    /**
     * Codes expected in PARAM_TYPE. BookDetailActivity converts its own 201/202 codes to these
     * before launching.
     */
    public static final int BOOK_ID = 302; // 图书 ID 值
    public static final int BOOK_ISBN = 301; // 图书 ISBN 值

    public static final String PARAM_TYPE = "type"; // 类型
    public static final String PARAM_VALUE = "value"; // 值

    public static final String BOOK_TITLE = "book_title";

    Toolbar mToolbar;
    EditText etContent;

    String name = "评论";
    int type; // id or isbn
    String isbn; // isbn
    int id; // id

    Call<DataResponse<Comment>> call = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_add);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        etContent = (EditText) findViewById(R.id.et_content);
        etContent.setSingleLine(false); // 打开编辑框多行输入功能
        etContent.setHorizontallyScrolling(false); // 换行内容
        initToolBar();

        // 提取 Book 简要信息
        Intent intent = getIntent();
        if (intent != null) {
            // 解析传递的参数
            type = intent.getIntExtra(PARAM_TYPE, BOOK_ID);
            isbn = intent.getStringExtra(PARAM_VALUE);
            id = intent.getIntExtra(PARAM_VALUE, 0);

            Log.d("_APP", type + isbn + id);

            String bookTitle = intent.getStringExtra(BOOK_TITLE);
            if (bookTitle != null) {
                mToolbar.setTitle("评论 · " + bookTitle);
            }
        }
    }

    public boolean checkForm() {
        boolean value = true;
        // Counts UTF-16 chars, so five Chinese characters pass, while four characters show the
        // toast and block posting.
        if (etContent.getText().toString().length() < 5) {
            CustomUtils.showShortToast("评论内容不能少于 5 个字");
            value = false;
        }
        return value;
    }

    /**
     * Each save press builds a new call into the field. With no usable identifier, call stays null
     * and nothing is sent.
     */
    public void postData() {
        if (type == BOOK_ID && id > 0) {
            MyApplication application = MyApplication.getInstance();
            // The kind "id" goes with the id as text, so 42 is sent as "42".
            call = application.getApiService().createComment("id", id + "", etContent.getText().toString());
        } else if (type ==  BOOK_ISBN && isbn != null && !isbn.isEmpty()) {
            MyApplication application = MyApplication.getInstance();
            call = application.getApiService().createComment("isbn", isbn, etContent.getText().toString());
        }
        // 没有可用的图书标识时不发起请求
        if (call == null) {
            return;
        }
        // API 调用
        call.enqueue(new Callback<DataResponse<Comment>>() {
            @Override
            public void onResponse(Call<DataResponse<Comment>> call, Response<DataResponse<Comment>> response) {
                // An error status or empty body leaves the form open and shows no message.
                if (response.isSuccessful() && response.body() != null) {
                    CustomUtils.showShortToast("评论发表成功");
                    finish();
                }
            }

            @Override
            public void onFailure(Call<DataResponse<Comment>> call, Throwable t) {
                CustomUtils.showNetWorkOrSystemError();
            }
        });
    }

    public void initToolBar() {
        mToolbar.setTitle(name);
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
                if (item.getItemId() == R.id.action_save) {
                    // 调用 API
                    if (checkForm()) {
                        postData();
                    }
                }
                // The save action has already run; returning false only reports the click as
                // unhandled.
                return false;
            }
        });
    }

}
