/*
 * Shows the subcategories of one Topics object as a grid of cells, each with a title in a bundled
 * font, a thumbnail loaded asynchronously, and an on/off icon. The topic arrives through the
 * fragment arguments and is read in onCreate, before onCreateView builds the grid and its adapter,
 * which reads it for every count and cell. Tapping a cell flips that subcategory's stored state
 * through MSettings, adds or removes its filter, updates the icon in place and sends an analytics
 * event with action "add" or "remove".
 */
package com.obrolin.mapress;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.fenrenor.model.topics.Topics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public final class ScreenTopicsItem extends SherlockFragment {
	private Topics mTopics;
	private GridView gridView;
	MSettings settings = new MSettings();

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Thumbnails show the stub image until loaded and are cached in memory and on disk. The view
	 * is reset before each load so a recycled cell does not keep the previous thumbnail, and
	 * RGB_565 drops alpha to use fewer bytes per pixel; a fade duration of 0 shows the image at
	 * once.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_bg_image).cacheInMemory()
			.cacheOnDisc().resetViewBeforeLoading()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(0)).build();

	/**
	 * The topic goes into the arguments, which the system keeps when it recreates the fragment, and
	 * onCreate takes mTopics from them, so instances must come from this factory.
	 */
	public static ScreenTopicsItem newInstance(Topics t) {
		ScreenTopicsItem categoryScreenTopicsItem = new ScreenTopicsItem();
		Bundle args = new Bundle();
		args.putSerializable("topics", t);
		categoryScreenTopicsItem.setArguments(args);
		return categoryScreenTopicsItem;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTopics = (Topics) getArguments().getSerializable("topics");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.screen_topics, container,
				false);
		initComponents(rootView, inflater);
		return rootView;
	}

	protected void initComponents(View rootView, LayoutInflater inflater) {
		gridView = (GridView) rootView.findViewById(R.id.gridview);
		gridView.setAdapter(new ItemAdapter(inflater));
	}

	private class ItemAdapter extends BaseAdapter {
		private class ViewHolder {
			FrameLayout topic;
			public TextView title;
			public ImageView image;
			public ImageView image_add_on_off;
		}

		private LayoutInflater inflater;

		public ItemAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			// One cell per subcategory; getItem and getItemId both just return the position.
			return mTopics.getCategories().size();
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup viewGroup) {
			View v = convertView;
			final ViewHolder holder;
			// A new cell is inflated only when no recycled view is offered. Its child views and
			// font are looked up once and kept in the tag, so rebinding a recycled cell skips
			// findViewById and reloading the font.
			if (v == null) {
				v = inflater.inflate(R.layout.screen_topics_item, null);
				holder = new ViewHolder();

				holder.topic = (FrameLayout) v.findViewById(R.id.topic);
				holder.title = (TextView) v.findViewById(R.id.title);
				holder.image = (ImageView) v.findViewById(R.id.image);
				holder.image_add_on_off = (ImageView) v
						.findViewById(R.id.image_add_on_off);
				final Typeface tp = Typeface.createFromAsset(getActivity()
						.getAssets(), "fonts/ae_almohanad.ttf");
				holder.title.setTypeface(tp);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// These are captured for the listener, which is set again on every bind so a recycled
			// cell acts for its current position.
			final String topic_name = mTopics.getCategories().get(index)
					.getName().trim();
			final String category = mTopics.getName().trim();
			holder.topic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The branch follows the stored state, not the icon, and sets the icon
					// directly, so no adapter refresh is needed.
					if (settings.getTopicState(getActivity(), topic_name)) {
						holder.image_add_on_off
								.setImageResource(R.drawable.ic_btn_add_off);
						settings.setTopicState(getActivity(), topic_name, false);
						settings.deleteFilter(getActivity(), category.trim(),
								topic_name);
						trackEvent(category, "remove", topic_name);
					} else {
						holder.image_add_on_off
								.setImageResource(R.drawable.ic_btn_add_on);
						settings.setTopicState(getActivity(), topic_name, true);
						settings.saveFilter(getActivity(), category, topic_name);
						trackEvent(category, "add", topic_name);
					}
					Log.d("filters",settings.getFilters(getActivity()));
				}
			});

			holder.title.setText(mTopics.getCategories().get(index)
					.getComplete_name().trim());
			// Set on every bind because a recycled cell still carries the icon of the position it
			// last showed.
			holder.image_add_on_off
					.setImageResource(settings.getTopicState(getActivity(),
							topic_name) ? R.drawable.ic_btn_add_on
							: R.drawable.ic_btn_add_off);
			imageLoader.displayImage(mTopics.getCategories().get(index)
					.getThumbnail(), holder.image, options);

			return v;
		}
	}

	/**
	 * Event value is null, so only category, action and label are recorded.
	 */
	private void trackEvent(String category, String action, String label) {
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.send(MapBuilder.createEvent(category, action, label, null)
				.build());
	}
}
