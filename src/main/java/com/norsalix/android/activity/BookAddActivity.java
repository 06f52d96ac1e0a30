/*
 * Login-protected entry screen for adding a book, with two routes: a scan button that opens the
 * scanner screen and a search button that opens the search screen preset for adding books. Both
 * buttons share this activity's single click handler, which tells them apart by view id.
 */
package com.norsalix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.norsalix.android.R;

/**
 * 添加图书
 */
public class BookAddActivity extends AuthActivity implements View.OnClickListener {

    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The login check runs here first; if it fails, the activity is finishing but the rest of
        // this method still builds the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_add);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        initToolBar();

        Button btnScan = (Button) findViewById(R.id.ib_scan);
        Button btnSearch = (Button) findViewById(R.id.ib_search);

        btnScan.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
    }

    public void initToolBar() {
        mToolbar.setTitle("添加图书");
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only closes this screen.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_scan) {
            startActivity(new Intent(this, ScannerActivity.class));
        } else if (v.getId() == R.id.ib_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            // These extras put the search screen in book-add mode, searching all sources by title
            // name and starting with an empty keyword.
            intent.putExtra("show_type", "book_add");
            intent.putExtra("search_source", "all");
            intent.putExtra("search_type", "图书名称");
            intent.putExtra("search_keyword", "");
            startActivity(intent);
        }
    }

}
