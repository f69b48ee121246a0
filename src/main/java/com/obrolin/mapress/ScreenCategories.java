/*
 * Shows a grid of news categories loaded as JSON from a feed server, plus one extra trailing tile
 * that opens topic selection. onCreate sets up the action bar, image options and the
 * pull-to-refresh grid, then runs CategoriesLoader. That loader downloads and checks the JSON off
 * the UI thread, then parses it into the shared List, caches it under "json_cats", appends a Saved
 * tile when saved articles exist and rebuilds ItemAdapter. If the download gives nothing usable,
 * the cached JSON is used, or else a network error dialog is shown. onResume reads flags on the
 * static settings object to add, remove or refresh the Saved tile, and taps route by category type
 * to video, photo or article screens.
 */
package com.obrolin.mapress;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.fenrenor.model.articles.ArticlesRestModel;
import com.fenrenor.model.articles.Response;
import com.fenrenor.model.categories.Categories;
import com.fenrenor.model.categories.Message;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.InputStream;
import java.util.List;

public class ScreenCategories extends AbsListViewBaseActivity {

	/**
	 * Static, so every instance of this screen shares it; onResume reads its home-screen flags and
	 * clears each one it acts on.
	 */
	public static MSettings settings = new MSettings(); 
	final Context context = this;

	/** START variable **/
	private List<Categories> List;
	/**
	 * Chosen in onPreExecute on the UI thread and read in doInBackground on the worker thread.
	 */
	private String URL;
	/**
	 * A new adapter is built each time List is replaced or changes length, and set on the grid.
	 */
	public ItemAdapter mAdapter;
	private LinearLayout progBar;
	public Gson gson;
	/** END variables **/

	/** START variable preference **/
	private SharedPreferences sharedPreferences;
	/**
	 * One editor is kept for the activity's lifetime; each write is followed by commit().
	 */
	private SharedPreferences.Editor editor;
	/** END variables preference **/
	protected boolean loading;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_categories);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = sharedPreferences.edit();

		View customNav = LayoutInflater.from(this).inflate(R.layout.home_actionbar_view, null);
		ActionBar.LayoutParams p = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		((TextView) customNav.findViewById(R.id.detail_category)).setText("Ma press");
		getSupportActionBar().setCustomView(customNav, p);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// RGB_565 stores no alpha and uses two bytes per pixel, and a FadeInBitmapDisplayer of 0
		// ms shows images with no visible fade.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_bg_image) 
				.cacheInMemory().cacheOnDisc().resetViewBeforeLoading().bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(0)).build();

		progBar = (LinearLayout) findViewById(R.id.home_progress);

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gridview);
		gridView = mPullRefreshGridView.getRefreshableView();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				categoryClicked(position);
			}
		});

		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// While a load is in progress, a pull only ends the refresh indicator, so a second
				// loader is not started on top of the first.
				if(loading)
					mPullRefreshGridView.onRefreshComplete(); 
				else
					new CategoriesLoader().execute();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			}
		});
		mPullRefreshGridView.setDisableScrollingWhileRefreshing(true);

		// The progress bar stays visible until onPostExecute hides it, whatever the outcome.
		new CategoriesLoader().execute();

	}
	
	/**
	 * Positions below List.size() are categories, and List.size() itself is the extra tile that
	 * ItemAdapter.getCount adds; with 5 categories, positions 0 to 4 open a category and position
	 * 5 opens ScreenTopics.
	 */
	private void categoryClicked(int pos){
	
		if(pos != List.size()){
			// "video" goes to ScreenVideoList and "karikature" to ScreenPhotos; every other type,
			// including the "saved_arts" Saved tile, goes to ScreenArticles, which alone gets a
			// "type" extra. In each branch an empty topics string becomes "main", used both as the
			// extra and as the analytics category.
			if(List.get(pos).getType().equals("video")){
				Intent intent = new Intent(ScreenCategories.this, ScreenVideoList.class);
				intent.putExtra("title", List.get(pos).getComplete_name());
				String topic;
				if(List.get(pos).getTopics().equals("")) topic = "main";
				else topic = List.get(pos).getTopics();
				intent.putExtra("topic",topic);
				String name = List.get(pos).getName();
				intent.putExtra("name",name);
				intent.putExtra("url", "http://feeds.example/api/v1/"+List.get(pos).getUrl());
				startActivity(intent);
				trackEvent(topic,"list",name);
			}
			else if(List.get(pos).getType().equals("karikature")){
				Intent intent = new Intent(ScreenCategories.this, ScreenPhotos.class);
				intent.putExtra("title", List.get(pos).getComplete_name());
				String topic;
				if(List.get(pos).getTopics().equals("")) topic = "main";
				else topic = List.get(pos).getTopics();
				intent.putExtra("topic",topic);
				String name = List.get(pos).getName();
				intent.putExtra("name",name);
				intent.putExtra("url", "http://feeds.example/api/v1/"+List.get(pos).getUrl());
				startActivity(intent);
				trackEvent(topic,"list",name);
			}
			else{
				Intent intent = new Intent(ScreenCategories.this, ScreenArticles.class);
				intent.putExtra("type", List.get(pos).getType());
				String name = List.get(pos).getName();
				intent.putExtra("name", name);
				intent.putExtra("title", List.get(pos).getComplete_name());
				String topic;
				if(List.get(pos).getTopics().equals("")) topic = "main";
				else topic = List.get(pos).getTopics();
				intent.putExtra("topic",topic);
				intent.putExtra("url", "http://feeds.example/api/v1/"+List.get(pos).getUrl());
				startActivity(intent);
				trackEvent(topic,"list",name);
			}
		}
		else{
			// The extra last cell opens the topic picker
			Intent intent = new Intent(ScreenCategories.this, ScreenTopics.class);
			startActivity(intent);
		}
	}

	/**
	 * The default JSON holds one empty entry, so the size check passes when "saved_arts" was never
	 * stored; on first launch an empty array is written instead, so no tile is added. The tile is
	 * appended last, which is why onResume removes and refreshes the last element.
	 */
	private void addSavedArticles(){

		gson = new Gson();
		String savedArts = sharedPreferences.getString("saved_arts", "{\"articlesRestModel\":[{}]}");
		List<ArticlesRestModel> savedArticles = gson.fromJson(savedArts, Response.class).getArticlesRestModel();
		
		if(savedArticles.size() != 0){
			Categories c = new Categories();
			c.setName("Saved");
			c.setType("saved_arts");
			c.setTopics("saved");
			c.setComplete_name(getResources().getString(R.string.topic_saved_name));
			c.setThumbnail(savedArticles.get(0).getSnapshotLink());
			List.add(c);
		}
	}

	/**
	 * The seen-flag is committed before the dialog shows, so a message appears at most once even
	 * if the app closes. Types other than the two handled are marked seen and never shown.
	 */
	private void showMessage(Message m){

		String msgIdent = m.getId();
		// Each server message is shown only once
		if(!sharedPreferences.getBoolean(msgIdent, false)){
			editor.putBoolean(msgIdent, true);
			editor.commit();
		
			if(m.getType().equals("simple_message"))
				showAlert(m.getTitle(),m.getBody());
			else if(m.getType().equals("play_store"))
				showPlayStoreAlert(m.getTitle(),m.getBody(),m.getId());

		}
		
	}

	/**
	 * The flags are checked in this order and only one branch runs per resume.
	 */
	@Override
	public void onResume(){
		super.onResume();
		if(settings.reloadHomeScreen){
			settings.reloadHomeScreen = false;
			addSavedArticles();
			// setAdapter resets the scroll position, so the first visible index is saved before
			// and restored after.
			int idx = gridView.getFirstVisiblePosition();
			mAdapter = new ItemAdapter(); 
			gridView.setAdapter(mAdapter);
			gridView.setSelection(idx);
		}
		else if(settings.removeHomeScreenSavedCat){
			settings.removeHomeScreenSavedCat = false;
			settings.refreshHomeScreen = false; // no Saved tile is left to refresh
			// Assumes the last element is the Saved tile that addSavedArticles appended.
			List.remove(List.size()-1);
			int idx = gridView.getFirstVisiblePosition();
			mAdapter = new ItemAdapter(); 
			gridView.setAdapter(mAdapter);
			gridView.setSelection(idx);
		}
		else if(settings.refreshHomeScreen){
			settings.refreshHomeScreen = false;
			gson = new Gson();
			// Uses "" as the default, unlike addSavedArticles; this branch relies on "saved_arts"
			// already holding at least one article.
			String savedArts = sharedPreferences.getString("saved_arts", "");
			List<ArticlesRestModel> savedArticles = gson.fromJson(savedArts, Response.class).getArticlesRestModel();
			List.get(List.size()-1).setThumbnail(savedArticles.get(0).getSnapshotLink());
			mAdapter.notifyDataSetChanged();
		}
	}

	private void showAlert(String title, String text){

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(text);
		
		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Both buttons send an analytics event labelled with the message id; only Ok opens the store
	 * page.
	 */
	private void showPlayStoreAlert(String title, String text, final String id){

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(title);
		alertDialog.setMessage(text);
		
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				trackEvent("message", "cancel", id);
			}
		});
		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				rateApp(ScreenCategories.this);
				trackEvent("message", "ok", id);
			}
		});
		alertDialog.show();
	}

	private void rateApp(Context c){

		Intent i = new Intent(Intent.ACTION_VIEW);
		// A market: URI built from this app's own package name opens its store listing.
		i.setData(Uri.parse("market://details?id=" + c.getPackageName()));		
		c.startActivity(i);
	}

	private void trackEvent(String category, String action, String label){

		EasyTracker easyTracker = EasyTracker.getInstance(this);
		// The event value is passed as null; only category, action and label are sent.
		easyTracker.send(MapBuilder.createEvent(category,action,label,null).build());
	}

	/**
	 * The result is handed over through the jsonCats field rather than the return value, which is
	 * always null.
	 */
	private class CategoriesLoader extends AsyncTask<String, Integer, String>{

		String jsonCats = "";

		protected void onPreExecute() {
			super.onPreExecute();
			// On first launch the init endpoint is called; after that the query string comes from
			// the user's saved filters.
			if(settings.isFirstTimeLaunch(context))
				URL = "http://feeds.example/api/v1/main/init";
			else
				URL = "http://feeds.example/api/v1/main/filters?"+settings.getFilters(ScreenCategories.this);
		}

		protected String doInBackground(String... params) {
			
			loading = true;
			
			try {
				// Any exception, a body with no category list among them, is swallowed here,
				// leaving jsonCats as "".
				InputStream source = Methods.retrieveStream(URL);
				String json = Methods.convertStreamToString(source);
				// The body is kept only if it parses to a non-null category list.
				if (new Gson().fromJson(json, com.fenrenor.model.categories.Response.class).getCategories() != null)
					jsonCats = json;

			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(String feed) {
			super.onPostExecute(feed);
			
			loading = false;
			
			// Hiding the progress bar and ending the pull indicator happen before the success
			// check, so both also run on failure.
			progBar.setVisibility(View.GONE);
			mPullRefreshGridView.onRefreshComplete();
			if(!(jsonCats.equals(""))){
				gson = new Gson();
				List = gson.fromJson(jsonCats, com.fenrenor.model.categories.Response.class).getCategories();

				// This cache feeds the fallback branch below on a later failed load.
				editor.putString("json_cats", jsonCats);
				editor.commit();
				
				// On first launch each category with a non-empty topics value is switched on and
				// saved as a filter under its trimmed name.
				if(settings.isFirstTimeLaunch(context)){
					for(int i=0;i<List.size();i++){
						if(!(List.get(i).getTopics().equals(""))){
							settings.setTopicState(context, List.get(i).getName().trim(), true);
							settings.saveFilter(context, List.get(i).getTopics(), List.get(i).getName().trim()); 
						}
					}
					editor.putString("saved_arts", "{\"articlesRestModel\":[]}");
					editor.commit();
				}

				// The Saved tile must be appended before the adapter is built so getCount includes
				// it.
				addSavedArticles();
				mAdapter = new ItemAdapter(); 
				gridView.setAdapter(mAdapter);
				
				// The JSON is parsed again here only to read its message.
				Message m = new Gson().fromJson(jsonCats, com.fenrenor.model.categories.Response.class).getMessage();
				showMessage(m);
				
			}
			else{
				// Fall back to the last cached categories
				if(!(sharedPreferences.getString("json_cats", "").equals(""))){
					
					gson = new Gson();
					// The cached copy restores the grid, but showMessage is not called on this
					// path.
					List = gson.fromJson(sharedPreferences.getString("json_cats", ""), com.fenrenor.model.categories.Response.class).getCategories();
					addSavedArticles();
					mAdapter = new ItemAdapter(); 
					gridView.setAdapter(mAdapter);
				}
				else{				 
					Methods.networkConErrorDialog(ScreenCategories.this);
				}

			}
		}

	}

	/**
	 * Reads the outer List directly, so it must be rebuilt or notified whenever List changes.
	 */
	private class ItemAdapter extends BaseAdapter {

		private class ViewHolder {
			public TextView title;
			public ImageView image;
		}

		@Override
		public int getCount() {
			// The +1 is the add-topic tile drawn after the last category.
			return List.size()+1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not a category; click handling reads List by position
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			// A new cell inflates the layout, loads the typeface from assets and stores its views
			// in a holder; a recycled cell reuses the holder from its tag.
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.item_grid_image, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.title);
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/ae_almohanad.ttf");
				holder.title.setTypeface(tf);
				holder.image = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// Category cells show the name and thumbnail; the final cell hides the title and shows
			// the add_topic drawable stretched to fit.
			if(position < List.size()){
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(List.get(position).getComplete_name()+"  ");
				imageLoader.displayImage(List.get(position).getThumbnail(), holder.image, options);
				holder.image.setBackgroundResource(Color.parseColor("#00000000"));
			}
			else{
				holder.title.setVisibility(View.GONE);
				holder.image.setImageResource(R.drawable.add_topic);
				holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.image.setBackgroundResource(Color.parseColor("#00000000"));
			}
			return view;
		}
	}
	
	@Override
	  public void onStart() {
	    super.onStart();
	    // Paired with activityStop in onStop so analytics sees when this screen becomes visible
	    // and when it stops.
	    EasyTracker.getInstance(this).activityStart(this);
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  }
	
	
}
