/*
 * Shows one book's details. It first fills the header from summary extras in the launching intent,
 * then fetches the full record by id or ISBN and redraws the header from it. The same id or ISBN
 * goes to the tab pager adapter so its pages can work with that book. The comment and excerpt
 * floating buttons and the favourite toggle get their listeners only in updateUI, after the fetch
 * succeeds. The toggle calls the add or remove favourite API, and the pending book fetch is
 * cancelled in onDestroy.
 */
package com.norsalix.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.norsalix.android.R;
import com.norsalix.android.adapter.BookDetailFragmentPagerAdapter;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.Book;
import com.norsalix.android.model.bean.DataResponse;
import com.norsalix.android.model.bean.Favourite;
import com.norsalix.android.utils.CustomUtils;

import java.io.IOException;

import jp.wasabeef.glide.transformations.BlurTransformation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookDetailActivity extends AppCompatActivity implements ShineButton.OnCheckedChangeListener {

    /**
     * Codes for the PARAM_TYPE extra. They differ from CommentAddActivity's 301/302, so the
     * floating buttons translate them before forwarding.
     */
    public static final int BOOK_ID = 202; // 图书 ID 值
    public static final int BOOK_ISBN = 201; // 图书 ISBN 值
    public static final String PARAM_TITLE = "name"; // 名字
    public static final String PARAM_AUTHOR = "author"; // 作者
    public static final String PARAM_RATE = "rate"; // 评分
    public static final String PARAM_IMAGE = "image"; // 封面
    public static final String PARAM_TYPE = "type"; // 类型
    /**
     * PARAM_VALUE holds an int id or a String ISBN, depending on PARAM_TYPE, and both are read
     * from this same key.
     */
    public static final String PARAM_VALUE = "value"; // 值

    Toolbar mToolbar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    ImageView ivBookCover; // 封面
    ImageView ivBookCoverBg; // 封面背景图
    RatingBar rbRate; // 评分 RatingBar
    TextView tvRate; // 评分
    TextView tvBookTitle;
    TextView tvBookInfo;
    ShineButton shineButton;

    TextView tvReaderCount;
    TextView tvCommentCount;
    TextView tvExcerptCount;

    TabLayout tabLayout;
    ViewPager viewPager;
    BookDetailFragmentPagerAdapter bookDetailFragmentPagerAdapter;

    FloatingActionMenu fabMenu;
    FloatingActionButton fabBtnComment;
    FloatingActionButton fabBtnExcerpt;

    /**
     * Placeholder title shown in the collapsing toolbar until the real title is known.
     */
    String name = "图书详情";
    /**
     * Stays null until the book fetch succeeds; updateUI and the favourite toggle read it.
     */
    Book book;

    /**
     * Kept so onDestroy can cancel it. It stays null when the intent has no usable id or ISBN, and
     * then no request is made.
     */
    Call<DataResponse<Book>> call = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        shineButton = (ShineButton) findViewById(R.id.shine_button);
        shineButton.init(this);
        ivBookCover = (ImageView) findViewById(R.id.book_cover);
        ivBookCoverBg = (ImageView) findViewById(R.id.book_cover_bg);
        rbRate = (RatingBar) findViewById(R.id.rb_rate);
        tvRate = (TextView) findViewById(R.id.tv_rate);
        tvBookTitle = (TextView) findViewById(R.id.book_title);
        tvBookInfo = (TextView) findViewById(R.id.book_info);
        tvReaderCount = (TextView) findViewById(R.id.reader_count);
        tvCommentCount = (TextView) findViewById(R.id.comment_count);
        tvExcerptCount = (TextView) findViewById(R.id.excerpt_count);

        initToolBar();

        // 初始化 TabLayout
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        bookDetailFragmentPagerAdapter = new BookDetailFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(bookDetailFragmentPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        fabMenu = (FloatingActionMenu) findViewById(R.id.fabmenu);
        fabMenu.setClosedOnTouchOutside(true);
        fabBtnExcerpt = (FloatingActionButton) findViewById(R.id.fab_excerpt);
        fabBtnComment = (FloatingActionButton) findViewById(R.id.fab_comment);

        // 提取 Book 简要信息
        Intent intent = getIntent();
        if (intent != null) {
            // 解析传递的参数
            String bookCover = intent.getStringExtra(PARAM_IMAGE);
            String bookTitle = intent.getStringExtra(PARAM_TITLE);
            String bookAuthor = intent.getStringExtra(PARAM_AUTHOR);
            double bookRate = intent.getDoubleExtra(PARAM_RATE, 0);
            // The bar gets half the rate: a rate of 8.6 sets 4.3. The text shows the raw value.
            rbRate.setRating((float) (bookRate / 2));
            tvRate.setText(bookRate + "");
            if (bookCover != null) {
                Glide.with(this).load(bookCover).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(ivBookCover);
                // The same cover is loaded a second time, blurred, as the header background.
                Glide.with(this).load(bookCover).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .bitmapTransform(new BlurTransformation(this, 2, 2))
                        .crossFade().into(ivBookCoverBg);
            }
            if (bookTitle != null) {
                tvBookTitle.setText(bookTitle);
                collapsingToolbarLayout.setTitle(bookTitle);
            }
            if (bookAuthor != null) tvBookInfo.setText(bookAuthor);

            // 解析传递的参数
            int type = intent.getIntExtra(PARAM_TYPE, 0);
            String value = intent.getStringExtra(PARAM_VALUE);
            // Reading a String extra with getIntExtra returns the default 0, and getStringExtra on
            // an int extra returns null. So only the branch that matches the stored type below
            // gets a usable value.
            int id = intent.getIntExtra(PARAM_VALUE, 0);

            // For any other type, or a missing or non-positive value, call stays null and only the
            // summary extras are shown.
            if (type == BOOK_ID && id > 0) {
                // 初始化参数
                MyApplication application = MyApplication.getInstance();
                call = application.getApiService().getBookByID(id);
                // 传给 viewpager adapter
                bookDetailFragmentPagerAdapter.setBookID(id);
                bookDetailFragmentPagerAdapter.notifyDataSetChanged();
            } else if (type == BOOK_ISBN && value != null) {
                // 初始化参数
                MyApplication application = MyApplication.getInstance();
                call = application.getApiService().getBookByISBN(value);
                // 传给 viewpager adapter
                bookDetailFragmentPagerAdapter.setBookISBN(value);
                bookDetailFragmentPagerAdapter.notifyDataSetChanged();
            }

            // 调用 API 返回结果
            if (call != null) {
                call.enqueue(new Callback<DataResponse<Book>>() {
                    @Override
                    public void onResponse(Call<DataResponse<Book>> call, Response<DataResponse<Book>> response) {
                        // Success needs both a 2xx status and a body. Otherwise the user gets a
                        // retry toast and the error body is logged.
                        if (response.isSuccessful() && response.body() != null) {
                            book = response.body().getData();
                            // 更新 UI
                            updateUI();
                        } else {
                            CustomUtils.showShortToast("读取失败，请重试");
                            try {
                                // Reading the error body can throw IOException; that exception is
                                // only printed.
                                Log.d("Shugui", "API 接口返回错误" + (response.errorBody() == null ? "" : response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DataResponse<Book>> call, Throwable t) {
                        // Network errors or other exceptions during the call show a generic error
                        // toast.
                        CustomUtils.showNetWorkOrSystemError();
                    }
                });
            }
        }

    }

    /**
     * The toolbar's own title is blanked because the collapsing layout draws the title. Its
     * expanded title is made transparent, so the name appears only when the header is collapsed.
     */
    public void initToolBar() {
        mToolbar.setTitle("");
        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT); // 透明化展开后的标题
        collapsingToolbarLayout.setTitle(name);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Called only from the success callback, with book already set. It wires the floating buttons
     * first, then overwrites the summary header with server values.
     */
    public void updateUI() {
        fabBtnExcerpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.close(true);

                // 跳转
                Intent intent = new Intent(BookDetailActivity.this, ExcerptAddActivity.class);

                // Extras are re-read from this activity's launch intent at click time, not taken
                // from the fetched book. The excerpt screen also receives CommentAddActivity's
                // type codes.
                intent.putExtra("book_title", getIntent().getStringExtra(PARAM_TITLE));
                int type = getIntent().getIntExtra(PARAM_TYPE, 0);

                // 202 becomes 302 with the int id, and 201 becomes 301 with the ISBN string. Any
                // other type forwards only the title.
                if (type == BOOK_ID) {
                    intent.putExtra(PARAM_TYPE, CommentAddActivity.BOOK_ID);
                    intent.putExtra(PARAM_VALUE, getIntent().getIntExtra(PARAM_VALUE, 0));
                } else if (type == BOOK_ISBN) {
                    intent.putExtra(PARAM_TYPE, CommentAddActivity.BOOK_ISBN);
                    intent.putExtra(PARAM_VALUE, getIntent().getStringExtra(PARAM_VALUE));
                }
                startActivity(intent);
            }
        });

        fabBtnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabMenu.close(true);

                // 跳转
                Intent intent = new Intent(BookDetailActivity.this, CommentAddActivity.class);

                // Same translation as the excerpt button, with the title under
                // CommentAddActivity's own key.
                intent.putExtra(CommentAddActivity.BOOK_TITLE, getIntent().getStringExtra(PARAM_TITLE));
                int type = getIntent().getIntExtra(PARAM_TYPE, 0);

                if (type == BOOK_ID) {
                    intent.putExtra(PARAM_TYPE, CommentAddActivity.BOOK_ID);
                    intent.putExtra(PARAM_VALUE, getIntent().getIntExtra(PARAM_VALUE, 0));
                } else if (type == BOOK_ISBN) {
                    intent.putExtra(PARAM_TYPE, CommentAddActivity.BOOK_ISBN);
                    intent.putExtra(PARAM_VALUE, getIntent().getStringExtra(PARAM_VALUE));
                }
                startActivity(intent);
            }
        });

        // 更新 UI
        collapsingToolbarLayout.setTitle(book.getTitle());
        rbRate.setRating((float) (book.getRate() / 2));
        tvRate.setText(book.getRate() + "");
        tvBookTitle.setText(book.getTitle());

        // 拼接图书出版信息
        String[] bookInfo = {book.getAuthor(), book.getTranslator(), book.getPublisher(), book.getPubdate()};
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bookInfo.length; i++) {
            // Fields A, "", P, D give "A / P / D". With translator T they give "A / [译]T / P / D".
            // Fields A, "", P, "" give "A / P / ", because the separator follows each non-empty
            // field except the last.
            if (i == 1 && !bookInfo[i].isEmpty()) sb.append("[译]");
            sb.append(bookInfo[i]);
            if (!bookInfo[i].isEmpty() && i != (bookInfo.length - 1)) {
                sb.append(" / ");
            }
        }
        tvBookInfo.setText(sb.toString());

        tvReaderCount.setText(book.getReaderCount() + "");
        tvCommentCount.setText(book.getCommentCount() + "");
        tvExcerptCount.setText(book.getExcerptCount() + "");
        // 设置封面
        Glide.with(this).load(book.getImage()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().into(ivBookCover);
        Glide.with(this).load(book.getImages().getLarge()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(new BlurTransformation(this, 2, 2)) // 模糊滤镜
                .crossFade().into(ivBookCoverBg);

        // 判断图书是否已收藏
        if (book.getFavourite()) {
            shineButton.setChecked(true);
        } else{
            shineButton.setChecked(false);
        }
        shineButton.setOnCheckStateChangeListener(this);
    }

    /**
     * Receives the toggle's new state after the user taps it. It reverts the toggle when nobody is
     * logged in, and otherwise adds or removes the favourite.
     */
    @Override
    public void onCheckedChanged(View view, boolean checked) {
        if (book != null) {
            // 校验用户是否已登录
            if (!CustomUtils.isLogin()) {
                // The button has already toggled itself: it goes back to the state it had.
                shineButton.setChecked(!checked);
                CustomUtils.showShortToast("请先登录");
                Intent intent = new Intent(MyApplication.getContext(), LoginActivity.class);
                // The login screen opens on top while this activity stays alive, so the user comes
                // back here afterwards.
                startActivity(intent);
            } else if (checked) {
                // 图书收藏 API
                MyApplication application = MyApplication.getInstance();
                // Adds the favourite with kind "book" and the book's id. A non-2xx status only
                // shows a toast, and the button stays checked.
                application.getApiService().addFavourite("book", book.getId()).enqueue(new Callback<DataResponse<Favourite>>() {
                    @Override
                    public void onResponse(Call<DataResponse<Favourite>> call, Response<DataResponse<Favourite>> response) {
                        if (response.isSuccessful()) {
                            Log.d("_API", "图书收藏成功");
                            CustomUtils.showShortToast("收藏成功");
                        } else {
                            Log.d("_API", "图书收藏失败，请稍后重试");
                            CustomUtils.showShortToast("收藏失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onFailure(Call<DataResponse<Favourite>> call, Throwable t) {
                        CustomUtils.showNetWorkOrSystemError();
                    }
                });
            } else {
                // 取消图书收藏 API
                MyApplication application = MyApplication.getInstance();
                // Removal uses a book-specific endpoint keyed by id and ignores the response body.
                // A non-2xx status leaves the button unchecked.
                application.getApiService().removeFavouriteBook(book.getId()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            Log.d("_API", "图书取消收藏成功");
                            CustomUtils.showShortToast("取消收藏成功");
                        } else {
                            Log.d("_API", "图书取消收藏失败，请稍后重试");
                            CustomUtils.showShortToast("取消收藏失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        CustomUtils.showNetWorkOrSystemError();
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the book fetch is tracked here; favourite requests are not cancelled.
        if (call != null) {
            call.cancel();
        }
    }

}
