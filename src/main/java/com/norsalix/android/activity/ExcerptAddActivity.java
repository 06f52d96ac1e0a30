/*
 * Screen for posting an excerpt of a book, identified either by numeric id or by ISBN as passed in
 * the launching intent. onCreate reads the identifier and optional title, and the toolbar's save
 * item runs checkForm and then postData. postData picks the identifier kind from type and sends
 * the content, note and private flag. Success shows a toast and closes the screen; an error
 * response or a network failure shows a message and leaves the form open so it can be saved again.
 */
package com.norsalix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.norsalix.android.R;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.DataResponse;
import com.norsalix.android.model.bean.Excerpt;
import com.norsalix.android.utils.CustomUtils;
import com.norsalix.android.utils.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 发布图书书摘
 */
public class ExcerptAddActivity extends AuthActivity {

    Toolbar mToolbar;
    EditText etContent;
    EditText etNote;
    Switch swPrivate;

    String name = "书摘";
    /**
     * Holds CommentAddActivity.BOOK_ID or BOOK_ISBN and selects which of isbn or id postData
     * sends.
     */
    int type; // id or isbn
    String isbn; // isbn
    int id; // id

    /**
     * Set by postData only when a usable identifier exists; it starts null.
     */
    Call<DataResponse<Excerpt>> call = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_add);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        etContent = (EditText) findViewById(R.id.et_content);
        etNote = (EditText) findViewById(R.id.et_note);
        swPrivate = (Switch) findViewById(R.id.switch_private);
        etContent.setSingleLine(false); // 打开编辑框多行输入功能
        etContent.setHorizontallyScrolling(false); // 换行内容
        etNote.setSingleLine(false);
        etNote.setHorizontallyScrolling(false);
        initToolBar();

        // 提取 Book 简要信息
        Intent intent = getIntent();
        if (intent != null) {
            // A missing type extra defaults to BOOK_ID, so postData then needs id above 0.
            type = intent.getIntExtra(CommentAddActivity.PARAM_TYPE, CommentAddActivity.BOOK_ID);
            // Same codes and extras as CommentAddActivity; only the read matching the stored type
            // of the value extra gets a value.
            isbn = intent.getStringExtra(CommentAddActivity.PARAM_VALUE);
            id = intent.getIntExtra(CommentAddActivity.PARAM_VALUE, 0);

            Log.d("_APP", type + isbn + id);

            String bookTitle = intent.getStringExtra(CommentAddActivity.BOOK_TITLE);
            if (bookTitle != null) {
                // Replaces the plain title set by initToolBar, so this must run after initToolBar.
                mToolbar.setTitle("书摘 · " + bookTitle);
            }
        }
    }

    public boolean checkForm() {
        // Trimmed only for this check: content of only spaces or newlines is rejected, but
        // postData sends the untrimmed text.
        if (etContent.getText().toString().trim().length() == 0) {
            CustomUtils.showShortToast("书摘内容不能为空");
            return false;
        }
        return true;
    }

    public void postData() {
        // The switch is sent as an integer, 1 for private and 0 for public.
        int isPrivate = swPrivate.isChecked() ? 1 : 0;
        // With BOOK_ID the id must be positive; 0 is what onCreate reads when the value extra is
        // absent or not an int.
        if (type == CommentAddActivity.BOOK_ID && id > 0) {
            // The id is sent as text with the selector "id", so id 42 goes out as "42".
            call = MyApplication.getApiService().createExcerpt("id", id + "", etContent.getText().toString(),
                    etNote.getText().toString(), isPrivate);
        } else if (type == CommentAddActivity.BOOK_ISBN && isbn != null && !isbn.isEmpty()) {
            // ISBN path: needs a non-null, non-empty string.
            call = MyApplication.getApiService().createExcerpt("isbn", isbn, etContent.getText().toString(),
                    etNote.getText().toString(), isPrivate);
        }
        // 没有可用的图书标识时不发起请求
        if (call == null) {
            return;
        }
        call.enqueue(new Callback<DataResponse<Excerpt>>() {
            @Override
            public void onResponse(Call<DataResponse<Excerpt>> call, Response<DataResponse<Excerpt>> response) {
                // Success needs both a 2xx status and a parsed body; a 2xx with no body falls to
                // the error branch.
                if (response.isSuccessful() && response.body() != null) {
                    CustomUtils.showShortToast("书摘发表成功");
                    finish();
                } else {
                    // The message is whatever ErrorUtils pulls from the error response.
                    CustomUtils.showShortToast(ErrorUtils.parseError(response).getMessage());
                }
            }

            @Override
            public void onFailure(Call<DataResponse<Excerpt>> call, Throwable t) {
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
                    if (checkForm()) {
                        postData();
                    }
                }
                // Returns false for every item, whether or not the save ran.
                return false;
            }
        });
    }

}
