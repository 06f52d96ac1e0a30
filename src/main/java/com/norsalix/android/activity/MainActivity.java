/*
 * Main screen with four tabs in a ViewPager and a side drawer. The drawer header shows the
 * logged-in user's avatar and name, or a login prompt, and tapping it opens the profile or the
 * login screen. The header is filled once in onCreate and again whenever a broadcast on
 * MAIN_BROADCAST carries updateNavProfile true. The receiver is registered at the end of onCreate
 * and unregistered in onDestroy, so it lives as long as the activity. Drawer menu items open
 * search, book add or settings.
 */
package com.norsalix.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norsalix.android.R;
import com.norsalix.android.fragment.BookshelfFragment;
import com.norsalix.android.fragment.ExploreFragment;
import com.norsalix.android.fragment.NotificationFragment;
import com.norsalix.android.model.bean.User;
import com.norsalix.android.utils.CustomUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 主界面：发现 / 书柜 / 收藏 / 消息 四个标签页，侧滑菜单显示登录用户
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Action other components send to ask this screen to refresh; only the updateNavProfile extra
     * is acted on.
     */
    public static final String MAIN_BROADCAST = "com.norsalix.android.MAIN_BROADCAST";

    Toolbar mToolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ImageView ivNavAvatar;
    TextView tvNavUsername;

    /**
     * CustomUtils sends updateNavProfile after the login profile is saved or cleared.
     */
    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra, or with it false, is ignored.
            if (intent.getBooleanExtra("updateNavProfile", false)) {
                updateNavProfile();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer; both content description
        // resources are 0.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, mToolbar, 0, 0);
        drawerLayout.addDrawerListener(toggle);
        // Makes the icon match the drawer's current open or closed state.
        toggle.syncState();

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The drawer's layout holds the header at index 0.
        View header = navigationView.getHeaderView(0);
        ivNavAvatar = (ImageView) header.findViewById(R.id.nav_avatar);
        tvNavUsername = (TextView) header.findViewById(R.id.nav_username);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User profile = CustomUtils.getUserProfile();
                // Both a login state and a cached profile are needed; logged in with no cached
                // profile still goes to the login screen.
                if (CustomUtils.isLogin() && profile != null) {
                    Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                    // The profile id is passed as an int extra.
                    intent.putExtra(ProfileActivity.EXTRA_USER_ID, (int) profile.getId());
                    intent.putExtra(ProfileActivity.EXTRA_USER_AVATAR, profile.getAvatar());
                    intent.putExtra(ProfileActivity.EXTRA_USER_USERNAME, profile.getUsername());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
                // The drawer closes after either screen is started.
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.nav_search) {
                    Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                    intent.putExtra(SearchActivity.SHOW_TYPE, SearchActivity.BOOK_DETAIL);
                    intent.putExtra(SearchActivity.SEARCH_SOURCE, SearchActivity.ALL);
                    intent.putExtra(SearchActivity.SEARCH_TYPE, SearchActivity.NAME);
                    // Search opens with an empty keyword across all sources, searching by name and
                    // showing book details.
                    intent.putExtra(SearchActivity.SEARCH_KEYWORD, "");
                    startActivity(intent);
                } else if (id == R.id.nav_book_add) {
                    startActivity(new Intent(MainActivity.this, BookAddActivity.class));
                } else if (id == R.id.nav_settings) {
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                // Returns true for every item, including ones with no action, which only close the
                // drawer.
                return true;
            }
        });
        // Fills the header once before the receiver exists, so it shows the state at creation
        // time.
        updateNavProfile();

        registerReceiver(mainReceiver, new IntentFilter(MAIN_BROADCAST));
    }

    /**
     * Shows the cached user's avatar and name, or the login prompt when logged out.
     */
    private void updateNavProfile() {
        User profile = CustomUtils.getUserProfile();
        // Same test as the header click, so the header and its tap always agree.
        if (CustomUtils.isLogin() && profile != null) {
            Glide.with(this)
                    .load(profile.getAvatar())
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.avatar_circle_grey)
                    .bitmapTransform(new CropCircleTransformation(this))
                    .crossFade()
                    .into(ivNavAvatar);
            tvNavUsername.setText(profile.getUsername());
        } else {
            // Clearing cancels any avatar load still in flight, so it cannot overwrite the
            // placeholder after logout.
            Glide.clear(ivNavAvatar);
            ivNavAvatar.setImageResource(R.drawable.avatar_circle_grey);
            tvNavUsername.setText("点击登录");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mainReceiver);
    }

    /**
     * Four pages whose count comes from titles; positions 0 to 3 map to explore, all books,
     * favourites and notifications.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = {"发现", "书柜", "收藏", "消息"};

        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the fragment for a position is not yet
            // in the fragment manager.
            switch (position) {
                case 0:
                    return ExploreFragment.newInstance("explore", "explore");
                case 1:
                    return BookshelfFragment.newInstance(BookshelfFragment.TYPE_ALL);
                case 2:
                    return BookshelfFragment.newInstance(BookshelfFragment.TYPE_FAVORITE);
                // Position 3, the last tab, falls to the default.
                default:
                    return NotificationFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position must be in 0 to 3, or the array read throws.
            return titles[position];
        }
    }

}
