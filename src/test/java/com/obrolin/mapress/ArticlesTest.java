/*
 * Robolectric tests that drive the app as a user would, from the home grid into an article list,
 * then the reader and its gallery or video player, checking rows, the request log, toasts, dialogs
 * and the default shared preferences. The private helpers turn taps into started activities and
 * hide the list's pull-to-refresh header offset. rows waits until the list has an adapter, so
 * helpers that count or tap rows call it first; settle runs pending layout and scrolling before
 * positions, footers or pages are read.
 */
package com.obrolin.mapress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

public class ArticlesTest extends NewsTest {

    @Test
    public void articleListShowsTheFirstPageWithVideoMarks() {
        ScreenArticles list = tile(home(), 0);
        assertEquals(3, rows(list));
        // Only the init call and one page of 15 were requested.
        assertEquals("[/api/v1/main/init, /api/v1/headlines?limit=15]", apiRequests());
        // Adapter position 1 is the first article, because the header sits at 0; the row joins
        // source, title, date and author.
        View row = list(list).getAdapter().getView(1, null, null);
        assertEquals("Post Head 1 2024-05-02 Ann", text(row, R.id.art_source) + " "
                + text(row, R.id.art_title) + " " + text(row, R.id.art_date) + " " + text(row, R.id.author));
        assertEquals(View.VISIBLE, row.findViewById(R.id.art_image).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_play_vid).getVisibility());
        // The first article has no video, so its play mark is hidden; the second, at position 2,
        // shows it.
        row = list(list).getAdapter().getView(2, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_play_vid).getVisibility());
    }

    @Test
    public void aFullPageLoadsMoreAtTheEndAndAShortPageStops() {
        ScreenArticles list = tile(home(), 1);
        // Tile 1 returns a full page of 15, which keeps the load-more footer in place.
        assertEquals(15, rows(list));
        ListView view = list(list);
        settle();
        assertEquals(2, view.getFooterViewsCount()); // the app's footer and the pull footer
        scrollToEnd(view);
        int place = view.getFirstVisiblePosition();
        // Reaching the end asks again with the limit grown by 15, to 30, and the answer holds 17
        // rows.
        waitUntil(() -> rows(list) == 17);
        settle();
        assertEquals(place, view.getFirstVisiblePosition());
        // 17 is fewer than the 30 asked for, so the app's footer goes and loading more stops.
        assertEquals(1, view.getFooterViewsCount());
        scrollToEnd(view);
        settle();
        // The log still ends with the limit=30 request, so the second scroll to the end asked for
        // nothing.
        assertTrue(apiRequests().endsWith("local&limit=15, /api/v1/articles?cat=local&limit=30]"));

        // Pull-to-refresh asks for one page again.
        view.setSelection(0);
        settle();
        pull(list.findViewById(R.id.listView));
        // The pull sends limit=15 again, the list shrinks back to 15 rows, and the load-more
        // footer returns.
        waitUntil(() -> rows(list) == 15);
        assertTrue(apiRequests().endsWith("limit=30, /api/v1/articles?cat=local&limit=15]"));
        assertEquals(2, view.getFooterViewsCount());
    }

    @Test
    public void anErrorPageWhenLoadingMoreKeepsTheList() throws IOException {
        ScreenArticles list = tile(home(), 1);
        assertEquals(15, rows(list));
        settle();
        serveErrorPage();
        scrollToEnd(list(list));
        // With the error page served, loading more only shows the toast; the 15 rows stay.
        waitUntil(() -> "No articles for this topic!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(15, rows(list));
    }

    @Test
    public void theSavedListOpensEmptyBeforeAnythingIsSaved() {
        Intent saved = new Intent(RuntimeEnvironment.getApplication(), ScreenArticles.class)
                .putExtra("type", "saved_arts").putExtra("url", "http://feeds.example/api/v1/saved");
        assertEquals(0, rows(open(ScreenArticles.class, saved)));
    }

    @Test
    public void offlineListShowsTheCopyCachedUnderItsNameOrTheNoConnectionDialog() {
        ScreenCategories home = home();
        assertEquals(3, rows(tile(home, 0)));
        // After one visit, stopping the server leaves tile 0 to the copy cached under its name.
        server.stop();
        ScreenArticles cached = tile(home, 0);
        assertEquals(3, rows(cached));
        assertEquals("Head 1", text(list(cached).getAdapter().getView(1, null, null), R.id.art_title));
        assertEquals("[/api/v1/main/init, /api/v1/headlines?limit=15]", apiRequests());

        // Tile 2 was never loaded, so with no cached copy the dialog appears and the list gets no
        // adapter.
        ScreenArticles world = tile(home, 2);
        noConnectionDialog();
        assertNull(list(world).getAdapter());
    }

    @Test
    public void readerPagesFromTheTappedArticleSharesAndOpensTheWebsite() {
        ScreenArticles list = tile(home(), 0);
        // Article 1 is the second, so the reader opens at page 2 of 3.
        Detail detail = read(list, 1);
        assertEquals("2/3", counter(detail));
        assertEquals("Head 2", text(page(detail), R.id.headline));
        pager(detail).setCurrentItem(2);
        assertEquals("3/3", counter(detail));

        shadowOf(detail).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent is wrapped in a chooser; its subject ends with the current page's title
        // and its text is that article's web address.
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Head 3"));
        assertEquals("http://feeds.example/w/head03", send.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(detail).clickMenuItem(R.id.website);
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://feeds.example/w/head03", web.getDataString());
    }

    @Test
    public void fontSizeChoiceRedrawsThePagesAndIsRemembered() {
        ScreenArticles list = tile(home(), 0);
        Detail detail = read(list, 0);
        // The headline starts at 21, and the dialog checks item 1 by default.
        assertEquals(21f, ((TextView) page(detail).findViewById(R.id.headline)).getTextSize(), 0.1);
        shadowOf(detail).clickMenuItem(R.id.font_size);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(2);
        // Item 2 stores size 18 and index 2; the open page redraws with headline 24 and paragraph
        // 21, 6 and 3 above the stored 18.
        assertEquals(18, prefs().getInt("font_size", 0));
        assertEquals(2, prefs().getInt("font_id", 0));
        assertEquals(24f, ((TextView) page(detail).findViewById(R.id.headline)).getTextSize(), 0.1);
        assertEquals(21f, ((TextView) page(detail).findViewById(R.id.paragraph)).getTextSize(), 0.1);

        // The next reader starts at the chosen size with it checked.
        Detail next = read(list, 1);
        assertEquals(24f, ((TextView) page(next).findViewById(R.id.headline)).getTextSize(), 0.1);
        shadowOf(next).clickMenuItem(R.id.font_size);
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void savePutsTheArticleFirstOnceAndGivesHomeASavedTile() {
        ScreenCategories home = home();
        ScreenArticles list = tile(home, 0);
        Detail detail = read(list, 0);
        shadowOf(detail).clickMenuItem(R.id.save);
        assertEquals("Article saved", ShadowToast.getTextOfLatestToast());
        String saved = prefs().getString("saved_arts", "");
        // Saved articles are kept as JSON under saved_arts, in an articlesRestModel array.
        assertTrue(saved.startsWith("{\"articlesRestModel\":[{\"articlesID\":\"id-head01\""));
        shadowOf(detail).clickMenuItem(R.id.save);
        // A second save of the same article is refused and the stored JSON is untouched.
        assertEquals("Article already saved", ShadowToast.getTextOfLatestToast());
        assertEquals(saved, prefs().getString("saved_arts", ""));
        home.onResume();
        // After onResume, home shows 8 tiles, one more than the 7 without Saved, with Saved at
        // position 6 and its title ending in two spaces.
        assertEquals(8, grid(home).getAdapter().getCount());
        assertEquals("Saved  ", text(grid(home).getAdapter(), 6, R.id.title));

        pager(detail).setCurrentItem(2);
        shadowOf(detail).clickMenuItem(R.id.save);
        // Head 3, saved after Head 1, comes before it, so the newest save is first.
        assertTrue(prefs().getString("saved_arts", "").matches(".*id-head03.*id-head01.*"));
        home.onResume();
        ImageView tile = (ImageView) grid(home).getAdapter().getView(6, null, grid(home)).findViewById(R.id.image);
        // The Saved tile's image now comes from Head 3, the article at the head of the saved list.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(tile).startsWith("http://feeds.example/img/head03.png"));
    }

    @Test
    public void removeDropsTheArticleAtTheCurrentPage() {
        ScreenCategories home = home();
        ScreenArticles local = tile(home, 1);
        Detail detail = read(local, 0);
        // Each save goes to the front, so saving pages 0 to 3 stores them in reverse order.
        for (int i = 0; i < 4; i++) {
            pager(detail).setCurrentItem(i);
            shadowOf(detail).clickMenuItem(R.id.save);
        }
        home.onResume();
        String requests = apiRequests();
        ScreenArticles saved = tile(home, 6);
        assertEquals(4, rows(saved));
        // The Saved tile shows the 4 articles without any new request.
        assertEquals(requests, apiRequests());

        // Saved order is Local 4, 3, 2, 1: remove the first, a middle and the last page.
        Detail reader = read(saved, 0);
        // Removing index 0, Local 4, leaves Local 3, 2, 1 and keeps the reader at index 0, now
        // Local 3, as 1/3.
        shadowOf(reader).clickMenuItem(R.id.remove);
        assertEquals("1/3 Local 3", counter(reader) + " " + text(page(reader), R.id.headline));
        saved.onResume();
        assertEquals(3, rows(saved));
        pager(reader).setCurrentItem(1);
        // At index 1, Local 2, removal leaves Local 3, 1; index 1 is now Local 1, as 2/2.
        shadowOf(reader).clickMenuItem(R.id.remove);
        assertEquals("2/2 Local 1", counter(reader) + " " + text(page(reader), R.id.headline));
        // Removing the last page moves the reader back to index 0, Local 3, as 1/1.
        shadowOf(reader).clickMenuItem(R.id.remove);
        assertEquals("1/1 Local 3", counter(reader) + " " + text(page(reader), R.id.headline));
        shadowOf(reader).clickMenuItem(R.id.remove);
        // With nothing left, the counter reads 0/0 and the list has no rows.
        assertEquals("0/0", counter(reader));
        saved.onResume();
        assertEquals(0, rows(saved));
        // Home loses the Saved tile, and shown once more it stays without it.
        home.onResume();
        home.onResume();
        // 7 is one fewer than the 8 shown while the Saved tile existed.
        assertEquals(7, grid(home).getAdapter().getCount());
    }

    @Test
    public void imageFrameOpensTheArticlesGalleryOrPlaysItsVideo() {
        ScreenArticles list = tile(home(), 0);
        Detail detail = read(list, 0);
        // The first article's gallery has 3 images, the third article's has 1.
        assertEquals(3, gallery(detail));
        pager(detail).setCurrentItem(2);
        assertEquals(1, gallery(detail));

        pager(detail).setCurrentItem(1);
        // The second article's frame starts the player instead, titled with its headline and
        // loading a page with its video id.
        page(detail).findViewById(R.id.frame).performClick();
        ActionBarDemoActivity player = follow(detail, ActionBarDemoActivity.class);
        assertEquals("Head 2", player.getSupportActionBar().getTitle());
        WebView web = (WebView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("yt-head-02"));
    }

    private static ScreenArticles tile(ScreenCategories home, int position) {
        // Clicks a grid tile by position and returns the ScreenArticles that the click started.
        grid(home).performItemClick(null, position, position);
        return follow(home, ScreenArticles.class);
    }

    private static ListView list(ScreenArticles screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
    }

    /** Waits for the list, then counts its articles. */
    private static int rows(ScreenArticles screen) {
        waitUntil(() -> list(screen).getAdapter() != null);
        // The wrapped adapter leaves out the header and footers, so the count is articles only,
        // e.g. 3 for the headlines page.
        return ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps an article; the pull-to-refresh header is position 0. */
    private static Detail read(ScreenArticles screen, int article) {
        rows(screen);
        // For example, article 1 is clicked at position 2 with id 1.
        list(screen).performItemClick(null, article + 1, article);
        return follow(screen, Detail.class);
    }

    private static ViewPager pager(Detail detail) {
        return (ViewPager) detail.findViewById(R.id.pager);
    }

    private static String counter(Detail detail) {
        // The page counter, e.g. "2/3", lives in the action bar's custom view.
        return text(detail.getSupportActionBar().getCustomView(), R.id.page_no);
    }

    /** The page on screen, found by its place in the laid-out pager. */
    private static View page(Detail detail) {
        settle();
        ViewPager pager = pager(detail);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Page i is laid out at left i times the pager width: with width 480 and current item
            // 2, it is the child at left 960. Child order need not follow page order, hence the
            // search.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    /** Taps the page's image frame and counts the gallery's pages. */
    private static int gallery(Detail detail) {
        page(detail).findViewById(R.id.frame).performClick();
        ScreenMainPhoto2 gallery = follow(detail, ScreenMainPhoto2.class);
        return ((ViewPager) gallery.findViewById(R.id.pager)).getAdapter().getCount();
    }

    private static void scrollToEnd(ListView view) {
        for (int i = 0; i < 10; i++) {
            // Ten steps of 300 pixels, 3000 in all.
            view.scrollListBy(300);
        }
    }

    /** Runs the frames that lay out and scroll the views. */
    private static void settle() {
        // One second on the looper's clock, not wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        // The same default shared preferences that the app writes, so keys such as saved_arts and
        // font_size can be read directly.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
