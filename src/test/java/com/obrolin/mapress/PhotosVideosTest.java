/*
 * Covers the cartoon grid, the photo viewer, the video list and the player, each reached from a
 * home tile, plus their offline fallbacks. A tap on the shared home activity queues an intent, and
 * follow() opens the activity from it. A page holds fifteen items, requests are checked through
 * apiRequests, and idle() drains the main looper where queued work must finish first.
 */
package com.obrolin.mapress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.io.IOException;

import uk.co.senab.photoview.PhotoView;

public class PhotosVideosTest extends NewsTest {
    /**
     * Built on first use by tap and then reused. The offline tests assign it while the server is
     * up, so the home grid has loaded.
     */
    private ScreenCategories home;

    /** Taps the home tile at pos (cartoons 4, clips 5) and opens what it started. */
    private <T extends Activity> T tap(int pos, Class<T> type) {
        if (home == null) {
            home = home();
        }
        // The click needs no view; pos serves as both position and id.
        grid(home).performItemClick(null, pos, pos);
        return follow(home, type);
    }

    private static GridView grid(Activity a, int id) {
        return ((PullToRefreshGridView) a.findViewById(id)).getRefreshableView();
    }

    private static GridView loaded(ScreenPhotos photos) {
        GridView grid = grid(photos, R.id.mGridView);
        waitUntil(() -> grid.getAdapter() != null);
        return grid;
    }

    /**
     * Taps the clips tile on every call, so each call opens a fresh list and a fresh request.
     */
    private ListView videos() {
        ListView list = ((PullToRefreshListView) tap(5, ScreenVideoList.class)
                .findViewById(R.id.listView)).getRefreshableView();
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static boolean progressCell(GridView grid, int pos) {
        // Builds a fresh cell for the position and reports whether its progress bar is visible.
        View cell = grid.getAdapter().getView(pos, null, grid);
        return cell.findViewById(R.id.prog_bar).getVisibility() == View.VISIBLE;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void cartoonGridShowsFifteenThenLoadsTheRestAtTheEnd() {
        ScreenPhotos photos = tap(4, ScreenPhotos.class);
        GridView grid = loaded(photos);
        // 15 cartoons and the progress cell.
        assertEquals(16, grid.getAdapter().getCount());
        assertEquals("Ink", text(grid.getAdapter(), 0, R.id.source));
        assertEquals("Cartoon 1 ", text(grid.getAdapter(), 0, R.id.title));
        assertFalse(progressCell(grid, 14));
        assertTrue(progressCell(grid, 15));

        // Scrolling to the progress cell asks for the next page with limit=30.
        grid.setSelection(15);
        waitUntil(() -> grid.getAdapter().getCount() == 17);
        // 17 < the 30 expected: no progress cell and no further load; the old end stays in view.
        assertFalse(progressCell(grid, 16));
        assertEquals("Cartoon 17 ", text(grid.getAdapter(), 16, R.id.title));
        assertTrue(grid.getLastVisiblePosition() >= 15);
        // Reaching the new end starts no further load, since fewer items came than asked for.
        grid.setSelection(16);
        idle();
        assertFalse(photos.loadingMore);
        // Exactly three API calls, so no third cartoon request followed.
        assertEquals("[/api/v1/main/init, /api/v1/cartoons?limit=15, /api/v1/cartoons?limit=30]",
                apiRequests());
    }

    @Test
    public void tappingACartoonOpensTheViewerAtIt() {
        ScreenPhotos photos = tap(4, ScreenPhotos.class);
        loaded(photos).performItemClick(null, 2, 2);
        ScreenMainPhoto viewer = follow(photos, ScreenMainPhoto.class);
        idle();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // Fifteen pages: the loaded cartoons without the progress cell.
        assertEquals(15, pager.getAdapter().getCount());
        // The viewer opens at the tapped position.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(pager.getChildAt(0) instanceof PhotoView);
        assertTrue((viewer.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void tappingAVideoPlaysItInTheApp() {
        ListView list = videos();
        // The adapter has the header at 0, so Clip 1 sits at 1.
        assertEquals("Clip 1", text(list.getAdapter(), 1, R.id.art_title));
        assertTrue(apiRequests().endsWith("/api/v1/videos/clips?limit=15]"));
        // Row 0 is the pull-to-refresh header, so position 2 is the second video.
        list.performItemClick(null, 2, 2);
        Activity screen = (Activity) list.getContext();
        ActionBarDemoActivity player = follow(screen, ActionBarDemoActivity.class);
        assertEquals("Clip 2", player.getSupportActionBar().getTitle());
        ViewGroup content = (ViewGroup) player.findViewById(android.R.id.content);
        WebView web = (WebView) content.getChildAt(0);
        // The player's WebView loaded the second clip's address.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("yt-clip-02"));
    }

    @Test
    public void pullToRefreshGoesBackToFifteen() {
        ScreenPhotos photos = tap(4, ScreenPhotos.class);
        GridView grid = loaded(photos);
        grid.setSelection(15);
        waitUntil(() -> grid.getAdapter().getCount() == 17);
        // Back at the first item, so the drag is taken as a pull.
        grid.setSelection(0);
        idle();
        pull(photos.findViewById(R.id.mGridView));
        // Refresh drops the second page, giving 15 cartoons plus the progress cell again.
        waitUntil(() -> grid.getAdapter().getCount() == 16);
        assertTrue(progressCell(grid, 15));
        // The newest request is a fresh limit=15 after the limit=30 page.
        assertTrue(apiRequests().endsWith("limit=30, /api/v1/cartoons?limit=15]"));
    }

    @Test
    public void offlineTheCachedCartoonsShowElseTheNoConnectionDialog() throws IOException {
        home = home();
        server.stop();
        // Nothing is cached yet, so there is a dialog and no adapter.
        ScreenPhotos photos = tap(4, ScreenPhotos.class);
        noConnectionDialog();
        assertNull(grid(photos, R.id.mGridView).getAdapter());

        startServer();
        loaded(tap(4, ScreenPhotos.class));
        server.stop();
        // Served from the cache of the previous open: fifteen items and no progress cell.
        GridView grid = loaded(tap(4, ScreenPhotos.class));
        assertEquals(15, grid.getAdapter().getCount());
        assertEquals("Cartoon 15 ", text(grid.getAdapter(), 14, R.id.title));

        // An error page in place of the cartoons shows the cached ones too; another cartoon
        // category, with nothing cached under its name, shows none.
        serveErrorPage();
        assertEquals(15, loaded(tap(4, ScreenPhotos.class)).getAdapter().getCount());
        // Built by hand with a category name that has nothing cached.
        Intent sketches = new Intent(home, ScreenPhotos.class).putExtra("title", "Sketches")
                .putExtra("name", "sketches").putExtra("url", "http://feeds.example/api/v1/sketches");
        ScreenPhotos other = open(ScreenPhotos.class, sketches);
        // The progress view going away marks the end of loading.
        waitUntil(() -> other.findViewById(R.id.photo_progress).getVisibility() == View.GONE);
        assertNull(grid(other, R.id.mGridView).getAdapter());
    }

    @Test
    public void offlineTheCachedVideosShowElseTheNoConnectionDialog() throws IOException {
        home = home();
        server.stop();
        tap(5, ScreenVideoList.class);
        noConnectionDialog();

        startServer();
        videos();
        server.stop();
        // Header at 0, so Clip 3 is at 3, served from the cache.
        assertEquals("Clip 3", text(videos().getAdapter(), 3, R.id.art_title));
        serveErrorPage();
        assertEquals("Clip 3", text(videos().getAdapter(), 3, R.id.art_title));
    }
}
