/*
 * Loads the topic list as JSON from a fixed endpoint and caches it under "json_topics", falling
 * back to that cache when the fetch fails. initiateViews then replaces the progress layout with a
 * ViewPager and tab indicator, one ScreenTopicsItem fragment per topic. The filter string from
 * MSettings is captured at creation. On home or back, a change in it relaunches ScreenCategories
 * with CLEAR_TOP instead of only closing this screen.
 */
package com.obrolin.mapress;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.fenrenor.model.topics.Response;
import com.fenrenor.model.topics.Topics;
import com.fenrenor.viewpagerindicator.TabPageIndicator;

import java.io.InputStream;
import java.util.List;

public class ScreenTopics extends SherlockFragmentActivity {

    public Gson gson;
    private ViewPager pager;
    private TabPageIndicator indicator;
    /**
     * Set in onPostExecute before initiateViews; the pager adapter reads it for count, titles and
     * pages.
     */
    private List<Topics> List;
    private LinearLayout progressBar;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Filter string captured when the screen opens, compared on exit to see whether the user
     * changed filters here.
     */
    private String beforeFilters;
    MSettings settings = new MSettings();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // This layout shows a progress view inside the home_progress container until the topics
        // arrive.
        setContentView(R.layout.simple_tabs_progress);
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);

        // Get filter chain before selection
        beforeFilters = settings.getFilters(ScreenTopics.this);

        // Load topics
        new TopicsLoader().execute();

    }

    /**
     * Must run only after List is set, because the adapter it installs reads List at once. The
     * container is emptied first so the progress view and the tabs are never shown together.
     */
    private void initiateViews() {
        // Remove previous views
        ViewGroup vg = (ViewGroup) findViewById(R.id.home_progress);
        vg.removeAllViews();

        // Inflating the layout as usual
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.simple_tabs,
                (ViewGroup) findViewById(R.id.home_progress));

        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);

        pager.setAdapter(new GoogleMusicAdapter(getSupportFragmentManager()));

        indicator.setViewPager(pager);

    }

    private class TopicsLoader extends AsyncTask<String, Integer, String> {
        /**
         * Stays empty unless a fetched body parsed with a non-null topic list; the empty value
         * selects the cache branch in onPostExecute.
         */
        String jsonTopics = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any failure, a body with no topics list among them, leaves jsonTopics empty,
                // which selects the cached topics in onPostExecute.
                InputStream source = Methods
                        .retrieveStream("http://newsfeed.example/api/v1/main/topics");
                String json = Methods.convertStreamToString(source);
                if (new Gson().fromJson(json, Response.class).getTopics() != null)
                    jsonTopics = json;

            } catch (Exception e) {

            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (!jsonTopics.equals("")) {

                gson = new Gson();
                List = gson.fromJson(jsonTopics, Response.class).getTopics();
                // Only a body that parsed with topics is cached, so the fallback below always
                // holds a usable list.
                editor.putString("json_topics", jsonTopics);
                editor.commit();
                initiateViews();

            } else {

                // Fall back to the data cached on the device
                if (!sharedPreferences.getString("json_topics", "").equals("")) {
                    gson = new Gson();
                    List = gson.fromJson(
                            sharedPreferences.getString("json_topics", ""),
                            Response.class).getTopics();
                    initiateViews();

                } else {

                    // Show no network data alert
                    Methods.networkConErrorDialog(ScreenTopics.this);
                }
            }

        }

    }

    private class GoogleMusicAdapter extends FragmentPagerAdapter {
        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public ScreenTopicsItem getItem(int position) {
            // Positions stay below getCount(), so the modulo picks the same topic that
            // getPageTitle shows for that tab.
            return ScreenTopicsItem.newInstance(List.get(position
                    % List.size()));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return List.get(position).getCompleteName().toUpperCase();
        }

        @Override
        public int getCount() {
            return List.size();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            // Unchanged filters just close the screen. Otherwise ScreenCategories is started with
            // CLEAR_TOP, which removes the activities above it in the task, so it shows with the
            // new filters.
            if (beforeFilters.equals(settings.getFilters(ScreenTopics.this))) {
                finish();

            } else {
                Intent newIntent = new Intent(ScreenTopics.this,
                        ScreenCategories.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newIntent);
            }
            break;
        default:
            // Other items go to the base class, whose return value is passed on.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With changed filters, back also starts ScreenCategories with the same flags as the home
        // button.
        if (beforeFilters.equals(settings.getFilters(ScreenTopics.this))) {
            finish();

        } else {
            Intent newIntent = new Intent(ScreenTopics.this,
                    ScreenCategories.class);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(newIntent);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop for analytics screen tracking.
        EasyTracker.getInstance(this).activityStart(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);

    }
}
