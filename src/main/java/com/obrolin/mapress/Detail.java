/*
 * Shows articles in a swipeable pager with one page per article, taken from the list held by the
 * application object. onCreate reads the start position and labels from the intent extras,
 * installs a custom action bar with a page counter, and builds the pager; the counter is updated
 * on each page selection. The menu can share the article, open its website, change the font size
 * or save and remove articles. The font size is stored in default preferences and applied by
 * rebuilding the adapter. Saved articles are kept as a JSON list under Constants.SAVED_ARTS, and
 * saving or removing sets flags on the ScreenCategories and ScreenArticles settings so those
 * screens update. The List field is shared by the adapter, the counter and the menu actions, and
 * it is replaced after a removal.
 */
package com.obrolin.mapress;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.fenrenor.model.articles.ArticlesRestModel;
import com.fenrenor.model.articles.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class Detail extends BaseActivity {
    /**
     * Articles shown by the pager, indexed by the pager's current item everywhere. Taken from the
     * application object in onCreate and replaced by the shortened list after a removal.
     */
    private List<ArticlesRestModel> List;
    public Gson gson;
    private String title;
    private String name;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private ViewPager pager;
    /**
     * Text size for source, date and author; the headline uses fontSize + 6 and the body fontSize
     * + 3, so 15 gives 15, 21 and 18.
     */
    private int fontSize;

    /**
     * Index of the chosen entry in the font dialog: 0 small, 1 medium, 2 large. It is kept in step
     * with fontSize.
     */
    private int fontId;
    /**
     * When true, the menu is inflated from detail_menu_saved_arts instead of detail_menu.
     */
    private boolean savedArts;
    private String topic;
    MSettings settings = new MSettings();

    /**
     * Action-bar counter in the form current/total, with the current number one-based.
     */
    private TextView pgNoTextView;

    final Context context = this;
    /**
     * Kept in a field so the dialog's click handler can dismiss it once a size is chosen.
     */
    private AlertDialog alert;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail_pager);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = sharedPreferences.edit();
        // The defaults 15 and 1 match the medium entry in showFontDialog, so a fresh install shows
        // medium text.
        fontSize = sharedPreferences.getInt("font_size", 15);
        fontId = sharedPreferences.getInt("font_id", 1);

        // Used in instantiateItem for each article image: a stub image while loading, memory and
        // disk caching, the view reset before each load so a reused page shows no old picture, and
        // a fade of zero length.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_bg_image)
                .cacheInMemory()
                .cacheOnDisc()
                .resetViewBeforeLoading()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(0))
                .build();

        // Extras: pos is the page to open, title labels the action bar, topic and name label
        // analytics events, and saved_arts selects the menu. getExtras must not return null here.
        Bundle bundle = getIntent().getExtras();
        int pos = bundle.getInt("pos");
        title = bundle.getString("title");
        name = bundle.getString("name");
        topic = bundle.getString("topic");
        savedArts = bundle.getBoolean("saved_arts");

        // The custom view replaces the action bar title; the plain title is blanked below so that
        // only this view shows.
        View customNav = LayoutInflater.from(this).inflate(R.layout.detail_actionbar_view, null);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        TextView categoryTextView = (TextView) customNav.findViewById(R.id.detail_category);
        pgNoTextView = (TextView) customNav.findViewById(R.id.page_no);
        categoryTextView.setText(title);
        getSupportActionBar().setCustomView(customNav, lp);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");

        // The caller must fill the application's list before starting this activity, and pos must
        // fall inside it; for example, pos 0 in a list of 12 shows 1/12.
        List = ((UILApplication) getApplication()).List;
        pgNoTextView.setText((pos + 1) + "/" + List.size());

        pagerAdapter(pos);

        //AdMod Banner
        // Create an ad.
        AdView adView = new AdView(this, AdSize.BANNER, Constants.ADMOB_BANNER_ID);

        // Add the ad to the bottom.
        LinearLayout ll = (LinearLayout) findViewById(R.id.bottomAdLayout);
        ll.addView(adView);

        // Initiate a generic request.
        AdRequest adRequest = new AdRequest();

        // Load the ad with the request.
        adView.loadAd(adRequest);
    }

    /**
     * Finds the pager, gives it a new adapter over the current List and moves to pos. Font changes
     * and removals redraw pages this way, because instantiateItem reads fontSize and List each
     * time it builds a page.
     */
    private void pagerAdapter(int pos) {
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ArticlePagerAdapter());
        // Set after the adapter, so the position is checked against the new page count.
        pager.setCurrentItem(pos);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pos) {
                // pos is zero-based, so selecting index 4 of 10 pages shows 5/10.
                pgNoTextView.setText((pos + 1) + "/" + List.size());
            }

        });
    }

    /**
     * Single-choice dialog with the current fontId preselected. A tap maps the index to a size (0
     * to 12, 1 to 15, 2 to 18), saves both values, rebuilds the pager at the current page and
     * closes the dialog.
     */
    private void showFontDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(getResources().getString(R.string.art_menu_font_size_diag_title));

        final CharSequence[] fontList = {
                getResources().getString(R.string.art_menu_font_size_diag_small),
                getResources().getString(R.string.art_menu_font_size_diag_medium),
                getResources().getString(R.string.art_menu_font_size_diag_large)};

        dialogBuilder.setSingleChoiceItems(fontList, fontId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int pos) {
                switch (pos) {

                    case 0:
                        fontSize = 12;
                        fontId = 0;
                        break;
                    case 1:
                        fontSize = 15;
                        fontId = 1;
                        break;
                    case 2:
                        fontSize = 18;
                        fontId = 2;
                        break;

                    // Any other index falls back to the medium values used as defaults in
                    // onCreate.
                    default:
                        fontSize = 15;
                        fontId = 1;
                        break;
                }
                // Writes the same keys that onCreate reads, so the choice carries over to the next
                // time the screen opens.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("font_size", fontSize);
                edit.putInt("font_id", fontId);
                edit.commit();

                // Pages already built keep their old text size until the adapter is replaced.
                pagerAdapter(pager.getCurrentItem());

                // alert is assigned before show, so it is set by the time a choice is tapped.
                alert.dismiss();
            }
        });

        alert = dialogBuilder.create();
        alert.show();
    }

    /**
     * Builds a plain-text ACTION_SEND intent with subj and msg as subject and text, wrapped in a
     * chooser titled Share.
     */
    private Intent createShareIntent(String subj, String msg) {
        // Create the text message with a string
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);

        // Wrap the intent in a chooser.
        return Intent.createChooser(sendIntent, "Share");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // Saved-articles mode and normal mode get different menu resources.
        if (savedArts) {
            inflater.inflate(R.menu.detail_menu_saved_arts, menu);
        } else {
            inflater.inflate(R.menu.detail_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.share:
                // The subject is a fixed prefix plus the current article title, and the text is
                // that article's web address.
                Intent intent = createShareIntent("Shared from MaPress: " + List.get(pager.getCurrentItem()).getTitle(), List.get(pager.getCurrentItem()).getWebAddress());
                startActivity(intent);
                trackEvent(topic, "share", name);
                return true;

            case R.id.website:
                // The browser is opened and the event tracked only for a valid URL; otherwise the
                // tap does nothing but is still reported as handled.
                if (URLUtil.isValidUrl(List.get(pager.getCurrentItem()).getWebAddress())) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(List.get(pager.getCurrentItem()).getWebAddress()));
                    startActivity(browserIntent);
                    trackEvent(topic, "website", name);
                }

                return true;

            case R.id.font_size:
                showFontDialog();
                trackEvent(topic, "font", name);
                return true;

            case R.id.save:
                // The duplicate check looks for the article ID, written as Gson writes it, as a
                // whole articlesID value within the raw stored JSON text.
                String sharedPrefs = sharedPreferences.getString(Constants.SAVED_ARTS, "{\"articlesRestModel\":[]}");
                // On a match, the already-saved notice is shown and the stored list is left
                // unchanged.
                if (sharedPrefs.contains("\"articlesID\":" + new Gson().toJson(List.get(pager.getCurrentItem()).getArticlesID()))) {
                    Toast.makeText(context, getResources().getString(R.string.art_menu_save_notif_already_done), Toast.LENGTH_SHORT).show();
                } else {
                    Response response = new Response();
                    gson = new Gson();
                    // With nothing stored yet the list starts empty. It is edited and written back.
                    List<ArticlesRestModel> savedArticles = gson.fromJson(sharedPrefs, Response.class).getArticlesRestModel();
                    // New saves go to the front, so the most recently saved article is index 0.
                    savedArticles.add(0, List.get(pager.getCurrentItem()));
                    // A size of 1 means the list was empty before this save, so the home screen is
                    // reloaded; a larger list only asks it to refresh.
                    if (savedArticles.size() == 1) {
                        ScreenCategories.settings.reloadHomeScreen = true;
                    } else if (savedArticles.size() > 1) {
                        ScreenCategories.settings.refreshHomeScreen = true;
                    }
                    response.setArticlesRestModel(savedArticles);
                    String jsonStr = gson.toJson(response);
                    // The whole list is written back as one JSON string under the same key it was
                    // read from.
                    editor.putString(Constants.SAVED_ARTS, jsonStr);
                    editor.commit();
                    Toast.makeText(context, getResources().getString(R.string.art_menu_save_notif), Toast.LENGTH_SHORT).show();
                    trackEvent(topic, "save", name);
                }
                return true;

            case R.id.remove:
                // The pager position is used as the index into the stored list, so this action
                // relies on List being the saved list in stored order.
                String savedArtsJson = sharedPreferences.getString(Constants.SAVED_ARTS, "");

                Response remainingResponse = new Response();
                gson = new Gson();
                List<ArticlesRestModel> remainingArticles = gson.fromJson(savedArtsJson, Response.class).getArticlesRestModel();
                // getCurrentItem returns an int, so this removes by position and not by matching
                // the object.
                remainingArticles.remove(pager.getCurrentItem());

                // An empty list tells the categories screen to drop the saved category. Removing
                // index 0 changes the newest entry, which sets the refresh flag.
                if (remainingArticles.size() == 0) {
                    ScreenCategories.settings.removeHomeScreenSavedCat = true;
                } else if (pager.getCurrentItem() == 0) {
                    ScreenCategories.settings.refreshHomeScreen = true;
                }

                remainingResponse.setArticlesRestModel(remainingArticles);
                String remainingJson = gson.toJson(remainingResponse);
                editor.putString(Constants.SAVED_ARTS, remainingJson);
                editor.commit();
                Toast.makeText(context, getResources().getString(R.string.art_menu_remove_notif), Toast.LENGTH_SHORT).show();

                // The articles screen is flagged to reload after every removal.
                ScreenArticles.settings.reloadArticleScreen = true;

                // The adapter reads List, so it must be replaced before the pager is rebuilt.
                List = remainingArticles;

                if (!(List.size() == 0)) {
                    // If page 0 of 5 is removed, 4 remain, the counter reads 1/4 and the pager
                    // reopens at the first page.
                    if (pager.getCurrentItem() == 0) {
                        pgNoTextView.setText("1/" + List.size());
                        pagerAdapter(0);
                    } else {
                        // This branch writes the zero-based current index unchanged; removing
                        // index 3 of 10 sets 3/9 and reopens at index 3.
                        pgNoTextView.setText(pager.getCurrentItem() + "/" + List.size());
                        pagerAdapter(pager.getCurrentItem());
                    }
                } else {
                    // With nothing left, the pager gets an adapter with no pages and the counter
                    // reads 0/0; the page-change listener is not set again.
                    pgNoTextView.setText("0/0");
                    pager = (ViewPager) findViewById(R.id.pager);
                    pager.setAdapter(new ArticlePagerAdapter());
                }

                trackEvent(topic, "unsave", name);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends one analytics event with category type, action msg, label name and no value. Callers
     * pass the topic and name from the intent extras.
     */
    private void trackEvent(String type, String msg, String name) {
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.send(MapBuilder
                        .createEvent(type,     // Event category (required)
                                msg,  // Event action (required)
                                name,  // Event label
                                null)            // Event value
                        .build()
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        // Paired with activityStop in onStop, so the tracker sees both the start and the end of
        // this screen.
        easyTracker.activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.activityStop(this);
    }

    /**
     * Builds each page from List at its position using the current fontSize, and keeps no saved
     * state. getCount follows List, so replacing List and setting a new adapter changes the number
     * of pages.
     */
    private class ArticlePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        ArticlePagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return List.size();
        }

        @Override
        public Object instantiateItem(View view, int pos) {
            // A new page layout is inflated for every position the pager asks for.
            View imageLayout = inflater.inflate(R.layout.detail_pager_item, null);

            TextView source = (TextView) imageLayout.findViewById(R.id.sourceTextview);
            TextView date = (TextView) imageLayout.findViewById(R.id.dateTextview);
            TextView headline = (TextView) imageLayout.findViewById(R.id.headline);
            TextView author = (TextView) imageLayout.findViewById(R.id.author);
            final FrameLayout frame = (FrameLayout) imageLayout.findViewById(R.id.frame);
            ImageView slideShowImageView = (ImageView) imageLayout.findViewById(R.id.slideShowImage);
            TextView galleryText = (TextView) imageLayout.findViewById(R.id.galleryText);
            ImageView articleImageView = (ImageView) imageLayout.findViewById(R.id.articleImage);
            TextView paragraph = (TextView) imageLayout.findViewById(R.id.paragraph);

            // Both typefaces are loaded from assets each time a page is built: one for the author
            // and one for the body.
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/ae_almohanad.ttf");
            author.setTypeface(tf);

            tf = Typeface.createFromAsset(getAssets(), "fonts/amiri_regular.ttf");
            paragraph.setTypeface(tf);

            source.setTextSize(fontSize);
            source.setText(List.get(pos).getSourceID());
            date.setTextSize(fontSize);
            date.setText(List.get(pos).getPublishedDate());
            // The headline is six steps larger than the base size and is rendered from HTML.
            headline.setTextSize(fontSize + 6);
            headline.setText(Html.fromHtml(List.get(pos).getTitle()));
            author.setTextSize(fontSize);
            author.setText(List.get(pos).getAuthor());

            // Tapping the image frame: an empty YouTube id opens the photo screen at this
            // position. Otherwise, on Honeycomb and later, the in-app video screen gets the title
            // and id, and older versions send a vnd.youtube view intent.
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("".equals(List.get(pos).getYtid())) {
                        Intent intent = new Intent(Detail.this, ScreenMainPhoto2.class);
                        intent.putExtra("pos", pos);
                        startActivity(intent);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        Intent intent = new Intent(Detail.this, ActionBarDemoActivity.class);
                        intent.putExtra("title", List.get(pos).getTitle());
                        intent.putExtra("video_id", List.get(pos).getYtid());
                        startActivity(intent);
                    } else {
                        Intent screenVideo = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + List.get(pos).getYtid()));
                        screenVideo.putExtra("VIDEO_ID", List.get(pos).getYtid());
                        startActivity(screenVideo);
                    }
                }
            });

            // Video articles show a play icon. Otherwise, more than one image link shows a gallery
            // icon with the count (4 links gives "4 Images"), and one link or none shows a zoom
            // icon.
            if (!List.get(pos).getYtid().equals("")) {
                slideShowImageView.setImageResource(R.drawable.ic_btn_play_big);
                galleryText.setText("Play video");
            } else {
                if (List.get(pos).getImgsLinks().size() > 1) {
                    slideShowImageView.setImageResource(R.drawable.ic_btn_gallery);
                    galleryText.setText((List.get(pos).getImgsLinks()).size() + " Images");
                } else {
                    slideShowImageView.setImageResource(R.drawable.ic_media_fullscreen);
                    galleryText.setText("Zoom");
                }
            }

            // The image view is hidden when the snapshot link is empty, but the loader is still
            // called with that link.
            articleImageView.setVisibility(List.get(pos).getSnapshotLink().length() == 0 ? View.GONE
                    : View.VISIBLE);
            imageLoader.displayImage(List.get(pos).getSnapshotLink(), articleImageView, options);

            paragraph.setTextSize(fontSize + 3);
            // The body is rendered from HTML at three steps above the base size.
            paragraph.setText(Html.fromHtml(List.get(pos).getArticle()));

            ((ViewPager) view).addView(imageLayout, 0);
            // The page view itself is the key object, which isViewFromObject relies on.
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view as its key.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null keeps no adapter state across recreation; pages are rebuilt from
            // List.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
