/*
 * Barcode scanner screen that reads a book's EAN-13 code and hands it to the search screen as an
 * ISBN lookup. onCreate sets up the scanner view and asks for camera permission if missing.
 * onResume attaches the result handler and starts the camera, and onPause stops it. The first
 * result opens the search in add-to-bookshelf mode and closes the scanner.
 */
package com.norsalix.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 扫描图书条形码 (ISBN, EAN-13)，识别后按 ISBN 搜索并添加图书
 */
public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        List<BarcodeFormat> formats = new ArrayList<>();
        // Only EAN-13 is decoded; other barcode types are ignored.
        formats.add(BarcodeFormat.EAN_13);
        mScannerView.setFormats(formats);
        setContentView(mScannerView);

        // The camera opens in onResume, which runs again once the permission dialog closes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0; no result callback is handled, so the grant is picked up only
            // through the next onResume.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on each resume, before the camera starts.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released whenever the screen leaves the foreground.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(SearchActivity.SHOW_TYPE, SearchActivity.BOOK_ADD);
        intent.putExtra(SearchActivity.SEARCH_SOURCE, SearchActivity.ALL);
        intent.putExtra(SearchActivity.SEARCH_TYPE, SearchActivity.ISBN);
        // The decoded text is used unchanged as the ISBN keyword.
        intent.putExtra(SearchActivity.SEARCH_KEYWORD, result.getText());
        startActivity(intent);
        // Finishing means back from the search screen skips the scanner.
        finish();
    }

}
