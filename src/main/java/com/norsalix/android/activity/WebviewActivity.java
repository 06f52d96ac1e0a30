/*
 * Shows one web page inside the app, with a toolbar whose back arrow closes the screen. The intent
 * supplies the address, the toolbar title and an optional map of extra request headers sent with
 * the first load.
 */
package com.norsalix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norsalix.android.R;

import java.util.Map;

/**
 * 网页浏览，CustomUtils.goUrl 打开
 */
public class WebviewActivity extends AppCompatActivity {

    Toolbar mToolbar;
    WebView webView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        webView = (WebView) findViewById(R.id.webview);
        // 页面内的链接继续在本页打开
        webView.setWebViewClient(new WebViewClient());

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // Unchecked cast of the serializable extra; it is null when the extra is absent.
        Map<String, String> extraHeaders = (Map<String, String>) intent.getSerializableExtra("extraHeaders");

        // A missing defaultTitle leaves the toolbar with no title.
        mToolbar.setTitle(intent.getStringExtra("defaultTitle"));
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The headers go only with this first request, not with later link loads.
        webView.loadUrl(url, extraHeaders);
    }

}
