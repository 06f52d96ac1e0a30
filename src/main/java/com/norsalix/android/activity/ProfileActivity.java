/*
 * Shows a user's public profile: a header with a round avatar, a blurred copy of the avatar, the
 * name, counts and intro, plus a horizontal row of the user's books. The avatar and name passed in
 * the launching Intent are drawn at once, so the header is filled before the network answers.
 * getData then fetches the full profile by the Intent's user id, and updateUI overwrites every
 * header field and rebuilds the bookshelf row. Because onResume also calls getData, the profile is
 * fetched again each time the screen returns to the foreground. The edit button is revealed only
 * when the loaded profile's id equals the signed-in user's.
 */
package com.norsalix.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsalix.android.R;
import com.norsalix.android.application.MyApplication;
import com.norsalix.android.model.bean.DataResponse;
import com.norsalix.android.model.bean.SimpleBook;
import com.norsalix.android.model.bean.UserProfile;
import com.norsalix.android.utils.CustomUtils;
import com.norsalix.android.utils.Utils;
import com.norsalix.android.view.ExploreBookView;

import java.io.IOException;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity {
    /**
     * Intent extra keys for callers: the id is read as an int, and the avatar and name are read as
     * strings.
     */
    public static final String EXTRA_USER_ID = "extra_user_id";
    public static final String EXTRA_USER_AVATAR = "extra_user_avatar";
    public static final String EXTRA_USER_USERNAME = "extra_user_username";
    Toolbar mToolbar;
    CollapsingToolbarLayout collapsingToolbarLayout;
    ImageView ivUserAvatar, ivUserPic;
    TextView tvUserName, tvBookCount, tvLikeCount, tvExcerptCount, tvUserIntro;
    Button btnEdit;
    /**
     * Last profile received from the server; it is null until the first successful response, and
     * updateUI reads it without a null check, so updateUI must only run after it is set.
     */
    UserProfile userProfile;
    private LinearLayout llBookshelf;
    /**
     * Title shown by initToolBar until a user name replaces it.
     */
    String name = "个人主页";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("_APP", "ProfileActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        ivUserAvatar = (ImageView) findViewById(R.id.user_avatar);
        ivUserPic = (ImageView) findViewById(R.id.user_pic);
        tvUserName = (TextView) findViewById(R.id.user_username);
        tvBookCount = (TextView) findViewById(R.id.book_count);
        tvLikeCount = (TextView) findViewById(R.id.like_count);
        tvExcerptCount = (TextView) findViewById(R.id.excerpt_count);
        tvUserIntro = (TextView) findViewById(R.id.user_intro);
        llBookshelf = (LinearLayout) findViewById(R.id.ll_profile_bookshelf);
        btnEdit = (Button) findViewById(R.id.edit_profile_btn);

        // initToolBar sets the placeholder title first, so the name taken from the Intent just
        // below can overwrite it.
        initToolBar();
        Intent intent = getIntent();
        if (intent != null) {
            String userAvatar = intent.getStringExtra(EXTRA_USER_AVATAR);
            String userName = intent.getStringExtra(EXTRA_USER_USERNAME);
            // The same avatar URL feeds two Glide requests, each with its own placeholder: a
            // circle-cropped one for the small avatar and a blurred one for the header background.
            if (userAvatar != null) {
                Glide.with(this)
                        .load(userAvatar)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.avatar_circle_grey)
                        .bitmapTransform(new CropCircleTransformation(this))
                        .crossFade()
                        .into(ivUserAvatar);
                Glide.with(this)
                        .load(userAvatar)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.side_nav_bar_bg)
                        .bitmapTransform(new BlurTransformation(this, 2, 2))
                        .crossFade()
                        .into(ivUserPic);
            }

            if (userName != null) {
                tvUserName.setText(userName);
                collapsingToolbarLayout.setTitle(userName);
            }

            getData();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every return to the foreground, so the counts and bookshelf reflect changes
        // made while away, including on the web edit page opened from this screen.
        getData();
    }

    /**
     * Starts an asynchronous fetch and returns at once; Retrofit on Android delivers the callback
     * on the main thread, so updateUI can touch views directly.
     */
    public void getData() {

        Intent intent = getIntent();
        if (intent != null) {
            // getIntExtra falls back to 0 when no id was passed, and an id of 0 or less sends no
            // request, leaving only what the Intent supplied.
            int userID = intent.getIntExtra(EXTRA_USER_ID, 0);
            if (userID > 0) {
                Call<DataResponse<UserProfile>> call = MyApplication.getApiService().getUserByID(userID);
                call.enqueue(new Callback<DataResponse<UserProfile>>() {
                    @Override
                    public void onResponse(Call<DataResponse<UserProfile>> call, Response<DataResponse<UserProfile>> response) {
                        // The user may have left before the answer came: a destroyed screen takes
                        // no image loads.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            userProfile = response.body().getData();
                            updateUI();
                        } else {
                            CustomUtils.showShortToast("读取失败，请重试");
                            try {
                                // errorBody().string() reads the body and can throw IOException,
                                // hence the try; a missing body logs an empty suffix.
                                Log.d("Shugui", "API 接口返回错误" + (response.errorBody() == null ? "" : response.errorBody().string()));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DataResponse<UserProfile>> call, Throwable t) {
                        CustomUtils.showNetWorkOrSystemError();
                    }
                });

            }
        }
    }

    /**
     * Copies the profile into the header, reloads both avatar images from the server's URL,
     * decides on the edit button and rebuilds the bookshelf; it runs after every successful fetch,
     * which is why the bookshelf is cleared before it is refilled.
     */
    public void updateUI() {
        collapsingToolbarLayout.setTitle(userProfile.getUsername());
        tvUserName.setText(userProfile.getUsername());
        // Appending "" turns the number into a String; passing a bare int to setText would be read
        // as a string resource id.
        tvBookCount.setText(userProfile.getBookCount() + "");
        tvExcerptCount.setText(userProfile.getExcerptCount() + "");
        tvLikeCount.setText(userProfile.getLikeCount() + "");
        tvUserIntro.setText(userProfile.getIntro());
        // The intro line collapses when its text is empty; TextView stores a null intro as empty
        // text, so a null intro is hidden too.
        if (tvUserIntro.getText().toString().isEmpty()) {
            tvUserIntro.setVisibility(View.GONE);
        } else {
            tvUserIntro.setVisibility(View.VISIBLE);
        }

        Glide.with(this)
                .load(userProfile.getAvatar())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.avatar_circle_grey)
                .bitmapTransform(new CropCircleTransformation(this))
                .crossFade()
                .into(ivUserAvatar);
        Glide.with(this)
                .load(userProfile.getAvatar())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.side_nav_bar_bg)
                .bitmapTransform(new BlurTransformation(this, 2, 2))
                .crossFade()
                .into(ivUserPic);

        Log.d("_APP", "userProfile.getId(): " + userProfile.getId() + ", CustomUtils.getUserProfile().getId(): " + CustomUtils.getUserProfile().getId());

        // The edit button is only shown on the signed-in user's own profile
        if (CustomUtils.getUserProfile().getId().equals(userProfile.getId())) {
            Log.d("_APP", "http://bookapp.example/webapp/user/edit");
            btnEdit.setVisibility(View.VISIBLE);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomUtils.goUrl("http://bookapp.example/webapp/user/edit", "编辑资料");
                }
            });
        }

        // Declared final so the click listeners created below can still read the list after the
        // loop ends.
        final List<SimpleBook> userBookshelf = userProfile.getBooks().getData();

        // Clearing first stops repeated fetches from appending a second copy of each book.
        llBookshelf.removeAllViews();
        for (int i=0; i<userBookshelf.size(); i++) {
            ExploreBookView exploreBookView = new ExploreBookView(MyApplication.getContext(), userBookshelf.get(i));
            LinearLayout linearLayout = (LinearLayout) exploreBookView.getView();
            // A final copy of the loop counter, so each anonymous listener keeps the position of
            // its own book; for example, the third cell opens userBookshelf.get(2).
            final int index = i;
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyApplication.getContext(), BookDetailActivity.class);
                    // BookDetailActivity is told that the value is a book id, and it also receives
                    // the title, author, image and rate.
                    intent.putExtra("type", BookDetailActivity.BOOK_ID);
                    intent.putExtra("value", userBookshelf.get(index).getId());
                    intent.putExtra("image", userBookshelf.get(index).getImage());
                    intent.putExtra("name", userBookshelf.get(index).getTitle());
                    intent.putExtra("author", userBookshelf.get(index).getAuthor());
                    intent.putExtra("rate", userBookshelf.get(index).getRate());
                    startActivity(intent);
                }
            });
            // addView comes before the size change so the cell carries layout params from this
            // LinearLayout parent; those are MarginLayoutParams, which makes the cast below valid.
            llBookshelf.addView(linearLayout);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)linearLayout.getLayoutParams();
            // Each book cell is 92dp wide with a 16dp gap on its left, converted to pixels for the
            // current screen density.
            layoutParams.width = Utils.dpToPx(92);
            layoutParams.setMargins(Utils.dpToPx(16), 0, 0, 0);
        }
    }

    public void initToolBar() {
        // The Toolbar's own title is blanked and the expanded title made transparent, so the name
        // appears only through the collapsing layout once it collapses.
        mToolbar.setTitle("");
        collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
        collapsingToolbarLayout.setTitle(name);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
