/*
 * Shows one network load of videos in a pull-to-refresh list with pulling turned off. VideosLoader
 * fetches the url in the background, then on the UI thread either saves the body in the default
 * shared preferences under the screen's name or falls back to the copy saved there earlier; with
 * neither, the no-connection dialog appears and no adapter is set. The parsed List is shared by
 * VideoAdapter and the click listener, and it is set, together with the adapter, only once the
 * load has finished.
 */
package com.obrolin.mapress;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.fenrenor.model.videos.Response;
import com.fenrenor.model.videos.VideosRestModel;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * Lists the videos of the passed url, 15 of them, in one load. Tapping a video plays it in
 * ActionBarDemoActivity.
 */
public class ScreenVideoList extends AbsListViewBaseActivity {
    /**
     * Set only in onPostExecute, just before the adapter, so rows, and so clicks and getView,
     * exist only once it is filled.
     */
    private List<VideosRestModel> List;
    private SharedPreferences sharedPreferences;
    private String url;
    private String topic;
    /**
     * Prefix of the cache key, and the label of the tracked tap event.
     */
    private String name;
    /**
     * Hidden once the load ends, whatever its outcome.
     */
    private LinearLayout progBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_articles);

        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        name = bundle.getString("name");
        topic = bundle.getString("topic");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        getSupportActionBar().setTitle(bundle.getString("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_bg_image)
                .cacheInMemory().cacheOnDisc().build();

        progBar = (LinearLayout) findViewById(R.id.progress);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        // Disabled so the list loads once and no pull asks for a refresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = mPullRefreshListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // (-1 -> offset for the pull-to-refresh header)
                VideosRestModel video = List.get(position - 1);
                Intent intent = new Intent(ScreenVideoList.this, ActionBarDemoActivity.class);
                intent.putExtra("title", video.getTitle());
                intent.putExtra("video_id", video.getYTID());
                startActivity(intent);
                // Sent after starting the player, with topic as category, "details" as action and
                // name as label.
                trackEvent(topic, "details", name);
            }
        });

        new VideosLoader().execute();
    }

    private class VideosLoader extends AsyncTask<String, Integer, String> {
        /**
         * Carries the body between the two phases; doInBackground's return value is always null
         * and unused.
         */
        String jsonVideos = "";

        @Override
        protected String doInBackground(String... params) {
            // Any failure, a body with no video list among them, leaves jsonVideos empty, and
            // onPostExecute then takes the cached copy.
            try {
                // url must carry no query of its own, since the limit is appended after a "?".
                String json = Methods.convertStreamToString(Methods.retrieveStream(url + "?limit=15"));
                if (new Gson().fromJson(json, Response.class).getVideosRestModel() != null)
                    jsonVideos = json;
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progBar.setVisibility(View.GONE);
            if (!jsonVideos.equals("")) {
                // Only bodies that parsed to a video list reach this line, so the cached copy
                // parses to one as well; with name "world" the key is "worldjson_videos".
                sharedPreferences.edit().putString(name + "json_videos", jsonVideos).commit();
            } else {
                jsonVideos = sharedPreferences.getString(name + "json_videos", "");
            }
            if (jsonVideos.equals("")) {
                Methods.networkConErrorDialog(ScreenVideoList.this);
            } else {
                // Parsed a second time, because the background check kept only the string.
                List = new Gson().fromJson(jsonVideos, Response.class).getVideosRestModel();
                listView.setAdapter(new VideoAdapter());
            }
        }
    }

    private class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return List.size();
        }

        @Override
        public Object getItem(int position) {
            // Gives the position, not the video; code that needs the video reads List directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one, so every text and the image are set
            // again below for the new position.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_list_image, parent, false);
            VideosRestModel video = List.get(position);
            ((TextView) view.findViewById(R.id.art_title)).setText(video.getTitle());
            ((TextView) view.findViewById(R.id.art_source)).setText(video.getSourceID());
            ((TextView) view.findViewById(R.id.art_date)).setText(video.getPublishedDate());
            imageLoader.displayImage(video.getSnapshotLink(),
                    (ImageView) view.findViewById(R.id.art_image), options);
            return view;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void trackEvent(String category, String action, String label) {
        // The null is the event's value, so these events carry no number.
        EasyTracker.getInstance(this).send(MapBuilder.createEvent(category, action, label, null).build());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so the analytics library sees this screen's start and
        // end.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
}
