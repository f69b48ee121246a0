package com.obrolin.mapress;

import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A screen showing a pull-to-refresh list or grid and the view inside it.
 */
public abstract class AbsListViewBaseActivity extends BaseActivity {

    protected PullToRefreshListView mPullRefreshListView;
    protected ListView listView;
    protected PullToRefreshGridView mPullRefreshGridView;
    protected GridView gridView;
}
