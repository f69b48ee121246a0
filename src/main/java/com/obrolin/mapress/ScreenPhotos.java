/*
 * Shows one category's photos as a pull-to-refresh grid, fetched as JSON from the URL passed in
 * the launching intent. Each PhotosLoader run asks for the first LIMIT photos and replaces List
 * with the answer. It caches the raw JSON under the category name, publishes the list to
 * UILApplication.Photos and rebuilds ImageAdapter. If the fetch fails, it falls back to the cached
 * JSON. Scrolling to the end raises LIMIT by one page and refetches, while pulling down resets
 * LIMIT to one page. The loadingMore flag keeps a refresh and a load-more from running at once,
 * and ADD_LOADER decides whether a trailing spinner cell exists and whether load-more may start.
 */
package com.obrolin.mapress;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fenrenor.model.photos.KarikaturesRestModel;
import com.fenrenor.model.photos.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.InputStream;
import java.util.List;

public class ScreenPhotos extends SherlockActivity {
    private GridView gridView;
    private PullToRefreshGridView mPullRefreshGridView;
    public Gson gson;
    /**
     * The current photo list. It is replaced whole on each successful load, not appended to,
     * because every request asks again for the first LIMIT items.
     */
    public List<KarikaturesRestModel> List;
    private String url;
    /**
     * Page size, set to 15 in onCreate before the first load.
     */
    private int ADDITIONAL_PHOTO_COUNT;
    /**
     * Number of photos to request, sent as the limit query parameter in onPreExecute.
     */
    private int LIMIT;
    /**
     * Either 0 or 1. ImageAdapter adds it to the cell count to show a spinner cell, and onScroll
     * only starts a load-more when it is 1. It starts at 0, so no load-more happens before the
     * first result.
     */
    private int ADD_LOADER;
    /**
     * True from a PhotosLoader's onPreExecute until its onPostExecute.
     */
    public boolean loadingMore;
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private String topic;
    private String name;
    /**
     * Marks a load started by scrolling. onPostExecute then uses the old list size to compute the
     * expected count and restores the scroll position.
     */
    private boolean loadMoreClicked;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    /**
     * Full-screen progress layout, hidden once any load finishes.
     */
    private LinearLayout progBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_photos);

        // Getting passed variables
        Bundle bundle = getIntent().getExtras();
        String title = bundle.getString("title");
        url = bundle.getString("url");
        name = bundle.getString("name");
        topic = bundle.getString("topic");

        // Instantiate preferences
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();

        // Setup the custom action bar view
        View customNav = LayoutInflater.from(this).inflate(
                R.layout.article_actionbar_view, null);

        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        TextView categoryTv = (TextView) customNav
                .findViewById(R.id.article_category);

        // Setup action bar
        getSupportActionBar().setCustomView(customNav, lp);
        categoryTv.setText(title);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Setup options for the image
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_bg_image).cacheInMemory()
                .cacheOnDisc().resetViewBeforeLoading()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(0)).build();

        progBar = (LinearLayout) findViewById(R.id.photo_progress);

        mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.mGridView);
        mPullRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // A pull during a running load only ends the refresh animation. Otherwise
                        // LIMIT drops back to one page and the list is reloaded from the start.
                        if (loadingMore) {
                            mPullRefreshGridView.onRefreshComplete();
                        } else {
                            LIMIT = ADDITIONAL_PHOTO_COUNT;
                            new PhotosLoader().execute();
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {

                    }
                });

        mPullRefreshGridView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                    }
                });

        mPullRefreshGridView.setDisableScrollingWhileRefreshing(true);

        gridView = mPullRefreshGridView.getRefreshableView();

        // Setup on click
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
                // Only the position is passed. The detail screen relies on the list published to
                // UILApplication.Photos in onPostExecute, so the index matches that list.
                Intent intent = new Intent(ScreenPhotos.this,
                        ScreenMainPhoto.class);
                intent.putExtra("position", position);
                startActivity(intent);
                trackEvent(topic, "details", name);
            }
        });

        // Setup scroll listener: load more photos when the end is reached
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Example: first=8, visible=8, total=16 gives lastItem 16, so the last cell, the
                // spinner when ADD_LOADER is 1, is on screen. onScroll also fires after a new
                // adapter is set, so the loadingMore and ADD_LOADER checks stop repeat requests.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (!loadingMore) {
                        if (ADD_LOADER == 1) {
                            loadMoreClicked = true;
                            // LIMIT grows 15, 30, 45 and so on, and the whole, longer list is
                            // requested again.
                            LIMIT += ADDITIONAL_PHOTO_COUNT;
                            new PhotosLoader().execute();
                        }
                    }
                }
            }
        });

        // Start class PhotosLoader
        ADDITIONAL_PHOTO_COUNT = 15;
        // LIMIT must be set before execute(), because onPreExecute builds the request URL from it
        // when execute() is called.
        LIMIT = ADDITIONAL_PHOTO_COUNT;
        new PhotosLoader().execute();

    }

    private class PhotosLoader extends AsyncTask<String, Integer, String> {
        String jsonPhotos = "";
        String URL;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingMore = true;
            // Example: LIMIT 30 gives url + "?limit=30", so the passed URL is expected to carry no
            // query string of its own.
            URL = url + "?limit=" + LIMIT;
            Log.d("url", URL);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any failure, a body with no photo list among them, leaves jsonPhotos empty,
                // and onPostExecute then falls back to the cached JSON.
                InputStream source = Methods.retrieveStream(URL);
                String json = Methods.convertStreamToString(source);
                if (new Gson().fromJson(json, Response.class).getKarikaturesRestModel() != null)
                    jsonPhotos = json;

            } catch (Exception e) {
            }
            // The return value is unused; the result travels through the jsonPhotos field.
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared first so the next scroll or pull can start another load.
            loadingMore = false;
            progBar.setVisibility(View.GONE);
            mPullRefreshGridView.onRefreshComplete();
            if (!jsonPhotos.equals("")) {
                int photoCount;

                if (loadMoreClicked) {
                    photoCount = List.size() + ADDITIONAL_PHOTO_COUNT;
                } else {
                    photoCount = ADDITIONAL_PHOTO_COUNT;
                }

                gson = new Gson();
                List = gson.fromJson(jsonPhotos, Response.class)
                        .getKarikaturesRestModel();

                // Only the latest raw response is cached, under this category's name, so offline
                // the grid shows the list as it was last fetched.
                editor.putString(name + "json_photos", jsonPhotos);
                editor.commit();

                if (List.size() < photoCount) {
                    ADD_LOADER = 0;
                } else {
                    ADD_LOADER = 1;
                }

                // Making the Photos object as global
                ((UILApplication) getApplication()).Photos = List;
                // A new adapter puts the grid back at the top, so the first visible position is
                // saved first. It is restored only after a load-more; a pull-to-refresh stays at
                // the top.
                int index = gridView.getFirstVisiblePosition();
                gridView.setAdapter(new ImageAdapter());
                if (loadMoreClicked) {
                    loadMoreClicked = false;
                    gridView.setSelection(index);
                }

            } else {
                // On failure ADD_LOADER keeps its last value, and the cached list is shown as it
                // was last stored.
                loadMoreClicked = false;
                // Fall back to the data cached on the device
                if (!sharedPreferences.getString(name + "json_photos", "").equals("")) {
                    gson = new Gson();
                    List = gson.fromJson(
                            sharedPreferences.getString(name + "json_photos", ""),
                            Response.class).getKarikaturesRestModel();

                    // Making the Photos object as global
                    ((UILApplication) getApplication()).Photos = List;

                    gridView.setAdapter(new ImageAdapter());

                } else {

                    // Show no network data alert
                    Methods.networkConErrorDialog(ScreenPhotos.this);
                }
            }

        }
    }

    /**
     * Reads the outer List on every call, so it always reflects the latest assignment. The count
     * is the list size plus ADD_LOADER, which makes the last cell a spinner when more may be
     * loaded.
     */
    public class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return List.size() + ADD_LOADER;
        }

        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view = convertView;
            // Recycled views keep their ViewHolder in the tag, so findViewById and font loading
            // run only for newly inflated cells.
            if (convertView == null) {
                view = getLayoutInflater().inflate(R.layout.photo_grid_item,
                        null);
                holder = new ViewHolder();

                holder.image = (ImageView) view.findViewById(R.id.grid_image);
                holder.progBar = (ProgressBar) view.findViewById(R.id.prog_bar);
                holder.source = (TextView) view.findViewById(R.id.source);
                holder.title = (TextView) view.findViewById(R.id.title);

                Typeface tf = Typeface.createFromAsset(getAssets(),
                        "fonts/ae_almohanad.ttf");
                holder.title.setTypeface(tf);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // A recycled view may have been a spinner cell or a photo cell before, so each branch
            // sets all four visibilities.
            if (position < List.size()) {
                holder.image.setVisibility(View.VISIBLE);
                holder.progBar.setVisibility(View.GONE);
                holder.source.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.VISIBLE);

                holder.source.setText(List.get(position).getSourceID());
                holder.title.setText(List.get(position).getTitle() + " ");
                // Loads asynchronously with the options above. resetViewBeforeLoading clears a
                // recycled image so it doesn't show the previous photo while loading.
                imageLoader.displayImage(List.get(position).getSnapshotLink(),
                        holder.image, options);
            } else {

                holder.image.setVisibility(View.GONE);
                holder.progBar.setVisibility(View.VISIBLE);
                holder.source.setVisibility(View.GONE);
                holder.title.setVisibility(View.GONE);
            }
            return view;
        }

        private class ViewHolder {
            public ProgressBar progBar;
            public ImageView image;
            public TextView source;
            public TextView title;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Home finishes the activity. Every item, handled or not, returns true.
        case android.R.id.home:

            finish();

        }
        return true;
    }

    /**
     * Sends one analytics event with no value. The grid click uses it with the topic, "details"
     * and the category name.
     */
    private void trackEvent(String category, String action, String label) {
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.send(MapBuilder
                .createEvent(category, // Event category
                        action, // Event action
                        label, // Event label
                        null) // Event value
                .build());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so analytics sees the screen's visible time.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
