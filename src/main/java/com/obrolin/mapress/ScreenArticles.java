/*
 * Lists the articles of one category, or the articles saved on the device, in a pull-to-refresh
 * list. onCreate reads the intent extras and builds a URL prefix that ends in "limit=". Saved
 * articles come from the "saved_arts" preference; any other type is fetched by ArticlesLoader.
 * Paging asks the server again with a larger limit and replaces the whole list rather than
 * appending. Each loaded list is put into UILApplication.List so Detail can read it by position.
 * Each downloaded list is also cached under name + "json_arts" and used when a download returns
 * nothing.
 */
package com.obrolin.mapress;

import android.content.Context;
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
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrenor.model.articles.ArticlesRestModel;
import com.fenrenor.model.articles.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class ScreenArticles extends AbsListViewBaseActivity {

	// Shared Preferences
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;

	public String prefixURL;
	public boolean loadMoreClicked;
	/**
	 * Static, so every instance of this screen shares the same settings object and its reload
	 * flags.
	 */
	public static MSettings settings = new MSettings();

	// JSON HANDLING
	private List<ArticlesRestModel> List;
	public Gson gson;

	String[] imageUrls;

	private LinearLayout progress;

	private View footerView;
	/**
	 * True while the footer is attached, that is while the last response filled the whole limit;
	 * the scroll listener loads more only while it is true.
	 */
	private boolean footerAdded;

	// Intent data
	private String type;
	private String name;
	private String topic;
	private String title;
	private String category;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_articles);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = sharedPreferences.edit();

		/* Get passed intent */
		Bundle extra = getIntent().getExtras();
		type = extra.getString("type");
		name = extra.getString("name");
		topic = extra.getString("topic");
		title = extra.getString("title");
		category = extra.getString("category");

		String urlTmp = extra.getString("url");
		// Example: a url that already holds "?x=1" gets "&limit=" added, one without a query gets
		// "?limit="; the current LIMIT is appended to this prefix for each request.
		if (urlTmp.contains("?"))
			prefixURL = urlTmp + "&limit=";
		else
			prefixURL = urlTmp + "?limit=";

		// Getting action bar view
		LayoutInflater inflater = LayoutInflater.from(this);
		final View customNav = inflater.inflate(R.layout.article_actionbar_view, null);
		// Setting layout parameters to the new action bar
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		TextView txtCategory = (TextView) customNav.findViewById(R.id.article_category);
		getSupportActionBar().setCustomView(customNav, layout);
		txtCategory.setText(title);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_bg_image).cacheInMemory().cacheOnDisc().resetViewBeforeLoading().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(0)).build();

		progress = (LinearLayout) findViewById(R.id.progress);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// type must be non-null here, since equals is called on it.
				if (type.equals("saved_arts")) {
					// saved articles are not reloaded from the server
					mPullRefreshListView.onRefreshComplete();
				} else {
					if (loadingMore) // if it's True, so the user must wait for
										// previous request to finish
						mPullRefreshListView.onRefreshComplete();
					else {
						// A refresh drops back to one page, so a list grown by load-more shrinks
						// to the first 15 articles again.
						LIMIT = ADDITIONAL_ARTICLE_COUNT;
						new ArticlesLoader().execute();
					}
				}

			}

		});

		mPullRefreshListView.setDisableScrollingWhileRefreshing(true);
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// check if n ==L and go from there (n: NumberOfItems, L:
				// LimitPerRequest)
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// Fires when the last row is on screen, no request is running and the footer is
				// present. Example: LIMIT goes from 15 to 30, and the request fetches articles 1
				// to 30 again.
				if ((lastInScreen == totalItemCount) && !(loadingMore) && footerAdded && !(type.equals("saved_arts"))) {
					loadMoreClicked = true;
					LIMIT += ADDITIONAL_ARTICLE_COUNT;
					new ArticlesLoader().execute();
				}

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// (-1 -> offset for the pull-to-refresh header)
				startDetailActivity(position - 1);
			}
		});

		// Retrieve a LayoutInflater from the given context, then use it for
		// injecting the view
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = vi.inflate(R.layout.article_footer, null, false);

		// Saved articles are shown once from preferences, so ADDITIONAL_ARTICLE_COUNT and LIMIT
		// are left at 0.
		if (type.equals("saved_arts")) { // Saved articles -> don't load from
											// remote server
			loadSavedArts();
		} else {
			ADDITIONAL_ARTICLE_COUNT = 15;
			LIMIT = ADDITIONAL_ARTICLE_COUNT;
			new ArticlesLoader().execute();
		}

		// Admob Ad-view
		final AdView bottomAdd = new AdView(this, AdSize.BANNER, Constants.ADMOB_BANNER_ID);
		// load ads on my ad-view layout
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.bottomAdLayout);
		// add the adView to my layout to be shown on my activity
		adLayout.addView(bottomAdd);
		bottomAdd.loadAd(new AdRequest());
	}

	private void loadSavedArts() {
		progress.setVisibility(View.GONE);
		gson = new Gson();
		// The default JSON parses to an empty list when nothing has been saved yet.
		List = gson.fromJson(sharedPreferences.getString("saved_arts", "{\"articlesRestModel\":[]}"), Response.class).getArticlesRestModel();
		// Saving List to be accessed from Detail
		((UILApplication) this.getApplication()).List = List;

		// The first visible position is read before the adapter is replaced, so the list scrolls
		// back to it afterwards.
		int index = listView.getFirstVisiblePosition();
		listView.setAdapter(new ItemAdapter());
		listView.setSelection(index);
	}

	private void startDetailActivity(int position) {
		Intent intent = new Intent(this, Detail.class);
		// pos indexes the list last put into UILApplication.List, so that list must match the rows
		// shown here.
		intent.putExtra("pos", position);
		intent.putExtra("title", title);
		intent.putExtra("name", name);
		intent.putExtra("topic", topic);
		if (type.equals("saved_arts"))
			intent.putExtra("saved_arts", true);
		else
			intent.putExtra("saved_arts", false);
		startActivity(intent);
		trackEvent(topic, "details", name);
	}

	private int ADDITIONAL_ARTICLE_COUNT;
	private int LIMIT;
	/**
	 * Set in onPreExecute and cleared in onPostExecute; both run on the main thread, so it keeps
	 * requests from overlapping.
	 */
	private boolean loadingMore;

	private class ArticlesLoader extends AsyncTask<String, Integer, String> {

		String url;
		String jsonArts = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingMore = true;
			// The URL is fixed here, when the task starts, so later changes to LIMIT do not touch
			// this request.
			url = prefixURL + LIMIT;
			Log.d("url", url);
		}

		@Override
		protected String doInBackground(String... params) {
			// Any failure leaves jsonArts as "", which makes onPostExecute fall back to the cached
			// list.
			try {
				InputStream in = Methods.retrieveStream(url);
				jsonArts = Methods.convertStreamToString(in);
			} catch (Exception e) {

			}

			// The result is unused; onPostExecute reads the jsonArts field instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Cleared before any parsing, so the early returns below still release the guard and
			// stop the refresh spinner.
			loadingMore = false;
			progress.setVisibility(View.GONE);
			mPullRefreshListView.onRefreshComplete();

			if (!jsonArts.equals("")) {

				// Convert JSON to Java object (for loading data in the list)
				gson = new Gson();

				try {
					// A parse failure or a body with no article list, of the first page or a
					// load-more, shows a toast and leaves the current list and adapter unchanged.
					List = Objects.requireNonNull(gson.fromJson(jsonArts, Response.class).getArticlesRestModel());
				} catch (Exception e) { // Exception for when there are no
										// articles for a specific category
					loadMoreClicked = false;
					Toast.makeText(getApplicationContext(), "No articles for this topic!", Toast.LENGTH_SHORT).show();
					return;
				}

				// Wrap the list in a Response before serializing it
				final Response response = new Response();
				response.setArticlesRestModel(List);
				// The parsed list is serialized again inside a Response, so the cache holds only
				// the article list and not the raw server body.
				jsonArts = gson.toJson(response);

				// Saving article in SharedPreferences
				editor.putString(name + "json_arts", jsonArts);
				editor.commit();

				// Example: LIMIT 30 and 22 articles returned means the server has no more, so the
				// footer goes and scroll loading stops; 30 returned keeps it.
				if (List.size() < LIMIT) { // Remove footerView because there is
											// no more articles to retrieve
					footerAdded = false;
					listView.removeFooterView(footerView);
				} else { // Add footerView (have many articles without over
							// loading)
					if (!footerAdded)
						listView.addFooterView(footerView);
					footerAdded = true;
				}

				// Saving List to be accessed from Detail
				((UILApplication) getApplication()).List = List;

				int index = listView.getFirstVisiblePosition();
				// A new adapter is set each time; the old scroll position is restored only after a
				// load-more, so a first load or a refresh starts at the top.
				listView.setAdapter(new ItemAdapter());
				if (loadMoreClicked) {
					loadMoreClicked = false;
					listView.setSelection(index);
				}

			} else {
				// The footer is left as it was, so its state still reflects the last successful
				// download.
				loadMoreClicked = false;
				// Loading articles from SharedPreferences
				if (!(sharedPreferences.getString(name + "json_arts", "").equals(""))) {
					gson = new Gson();
					// try for when there is existing articles
					try {
						List = gson.fromJson(sharedPreferences.getString(name + "json_arts", ""), Response.class).getArticlesRestModel();

						// Saving List to be accessed from Detail
						((UILApplication) getApplication()).List = List;
						listView.setAdapter(new ItemAdapter());
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), "No articles for this topic!", Toast.LENGTH_SHORT).show();
					}

				} else {
					// No download and no cache for this name, so there is nothing to show.
					Methods.networkConErrorDialog(ScreenArticles.this);
					return;
				}

			}
		}
	}

	@Override
	public void onBackPressed() {
		// The shared set of faded-in images is emptied, so images fade in again the next time a
		// list is shown.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (settings.reloadArticleScreen) {
			settings.reloadArticleScreen = false;
			// The flag is cleared first so the reload runs once; the list is always reloaded from
			// the "saved_arts" preference.
			loadSavedArts();
		}
	}

	class ItemAdapter extends BaseAdapter {

		private class ViewHolder {
			public TextView source;
			public TextView title;
			public TextView date;
			public TextView author;
			public ImageView image;
			public ImageView btnPlayVid;
		}

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			// Reads the outer List field on each call, so the adapter always follows whatever list
			// the field points to now.
			return List.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the article; rows read List directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;

			final ViewHolder holder;
			// Rows are inflated and their views looked up only when none is recycled; a recycled
			// row gets its holder back from the tag.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_list_image, parent, false);
				holder = new ViewHolder();

				holder.source = (TextView) view.findViewById(R.id.art_source);
				holder.title = (TextView) view.findViewById(R.id.art_title);
				holder.date = (TextView) view.findViewById(R.id.art_date);
				holder.image = (ImageView) view.findViewById(R.id.art_image);
				holder.btnPlayVid = (ImageView) view.findViewById(R.id.btn_play_vid);
				holder.author = (TextView) view.findViewById(R.id.author);

				// The font is loaded from the assets for each newly inflated row.
				Typeface tf = Typeface.createFromAsset(ScreenArticles.this.getAssets(), "fonts/ae_almohanad.ttf");
				holder.source.setTypeface(tf);
				holder.title.setTypeface(tf);
				holder.date.setTypeface(tf);
				holder.author.setTypeface(tf);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.source.setText(List.get(position).getSourceID());
			holder.title.setText(List.get(position).getTitle());
			holder.date.setText(List.get(position).getPublishedDate());
			holder.author.setText(List.get(position).getAuthor());

			// The play button is hidden only when ytid equals ""; a null ytid still shows it.
			holder.btnPlayVid.setVisibility("".equals(List.get(position).getYtid()) ? View.GONE : View.VISIBLE);
			// A link that is not a valid URL hides the image view, yet it is still passed to the
			// image loader below.
			holder.image.setVisibility((URLUtil.isValidUrl(List.get(position).getSnapshotLink())) ? View.VISIBLE : View.GONE);

			/**
			 * For image loading
			 */
			imageLoader.displayImage(List.get(position).getSnapshotLink(), holder.image, options, animateFirstListener);
			return view;
		}
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every list and listener shares one record of the URIs
		 * already shown; contains scans the whole list.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI fades in, over 500 ms; later loads of
				// that URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * GA code
	 */
	private void trackEvent(String category, String action, String label) {
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		// Sends a Google Analytics event with no value; startDetailActivity passes topic,
		// "details" and name.
		easyTracker.send(MapBuilder.createEvent(category, action, label, null).build());
	}

	/**
	 * Google Analytics (GA) Methods
	 */
	@Override
	public void onStart() {

		super.onStart();
		// Reporting starts with the activity's start; onStop ends it.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {

		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

}
