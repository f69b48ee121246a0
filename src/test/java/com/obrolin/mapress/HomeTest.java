/*
 * Checks the ScreenCategories home grid against the local news server that NewsTest starts. It
 * covers what the first launch stores, which request later launches send, where each tile leads,
 * the one-time server message and the offline fallbacks. Preferences written by one home() call
 * are read by the next in the same test, so the order of steps matters.
 */
package com.obrolin.mapress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;

public class HomeTest extends NewsTest {

    @Test
    public void firstLaunchSwitchesTopicsOnAndLaterLaunchesAskWithTheFilters() {
        home();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The first launch stores the default topics, and later launches send them as the filter
        // query.
        assertEquals("&politics=world,local&sports=football&media=clips,cartoons", prefs.getString("filters", ""));
        assertTrue(prefs.getBoolean("local", false));
        assertEquals("{\"articlesRestModel\":[]}", prefs.getString("saved_arts", ""));

        // commit writes synchronously, so the next launch reads the narrowed filter.
        prefs.edit().putString("filters", "&politics=world").commit();
        ScreenCategories later = home();
        GridView grid = grid(later);
        // Headlines (no topic), World, then the add-topic tile.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("World  ", text(grid.getAdapter(), 1, R.id.title));
        // apiRequests ends with the list's closing bracket, so endsWith checks only the newest
        // request.
        assertTrue(apiRequests().endsWith("/api/v1/main/filters?&politics=world]"));

        // Pull-to-refresh asks again.
        pull(later.findViewById(R.id.gridview));
        // The three requests are main/init, main/filters and the pull's main/filters. Splitting on
        // commas counts them only because this filter has no comma.
        waitUntil(() -> apiRequests().split(",").length == 3);
    }

    @Test
    public void eachTileOpensItsScreen() {
        ScreenCategories home = home();
        GridView grid = grid(home);
        String[][] tiles = {{"0", "ScreenArticles", "main", "headlines"}, {"2", "ScreenArticles", "politics", "world"},
                {"4", "ScreenPhotos", "media", "cartoons"}, {"5", "ScreenVideoList", "media", "videos/clips"}};
        for (String[] tile : tiles) {
            // Positions follow the first-launch grid: 0 Headlines, 2 World, 4 cartoons, 5 clips
            // and 6 the add-topic tile.
            grid.performItemClick(null, Integer.parseInt(tile[0]), 0);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // its own click started.
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals("com.obrolin.mapress." + tile[1], intent.getComponent().getClassName());
            assertEquals(tile[2], intent.getStringExtra("topic"));
            assertEquals("http://feeds.example/api/v1/" + tile[3], intent.getStringExtra("url"));
        }
        grid.performItemClick(null, 6, 0);
        assertEquals(ScreenTopics.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServerMessageIsShownOnce() {
        home();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Welcome", shadowOf(shown).getTitle().toString());
        home();
        // The same dialog object is still the latest, so the second launch showed no new one.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineTheCachedCategoriesShowElseTheNoConnectionDialog() throws IOException {
        server.stop();
        open(ScreenCategories.class, null);
        noConnectionDialog();

        startServer();
        home();
        server.stop();
        // The seven tiles come from the cache the previous launch stored: six categories plus the
        // add-topic tile.
        assertEquals(7, grid(home()).getAdapter().getCount());
        // The error page answers 200 with HTML, yet the cached grid still shows.
        serveErrorPage();
        assertEquals(7, grid(home()).getAdapter().getCount());
    }
}
