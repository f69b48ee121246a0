package com.obrolin.mapress;

import com.actionbarsherlock.app.SherlockActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A Sherlock activity with the shared image loader. Each screen sets its own options.
 */
public abstract class BaseActivity extends SherlockActivity {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options;
}
