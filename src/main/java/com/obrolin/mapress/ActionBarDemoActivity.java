/*
 * Builds its WebView in code rather than from a layout and points it at the YouTube embed page for
 * the id; with video_id "yt-head-02" it loads that id's embed page with autoplay=1 as the query.
 */
package com.obrolin.mapress;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Plays the video of extra "video_id" in-app, on its YouTube embed page, under extra "title" in
 * the action bar.
 */
public class ActionBarDemoActivity extends SherlockActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("video_id")
                + "?autoplay=1");
        setContentView(webView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, but only the home (up) arrow closes the screen.
        return true;
    }
}
