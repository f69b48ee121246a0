/*
 * Tests ScreenTopics, which shows categories by topic in pager tabs and flips a category's filter
 * on tap. It checks the tab strip, the saved filter string and tracker events. It also checks when
 * leaving reopens the home grid, the cached topics offline and the pages after recreation.
 */
package com.obrolin.mapress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.List;

public class TopicsTest extends NewsTest {
    /**
     * Reads the same default preferences as the app, so it sees filters the screen saved.
     */
    private final MSettings settings = new MSettings();

    static GridView firstGrid(ScreenTopics topics) {
        // Waits for the pager's pages. findViewById gives the first gridview, the politics page.
        waitUntil(() -> topics.findViewById(R.id.gridview) != null);
        return (GridView) topics.findViewById(R.id.gridview);
    }

    static int mark(View cell) {
        // Gives the resource id the on/off mark's drawable was created from, read through the
        // Robolectric shadow.
        return shadowOf(((ImageView) cell.findViewById(R.id.image_add_on_off)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsShowTheTopicsAndTappingACategoryFlipsItsFilter() {
        ScreenCategories home = home();
        grid(home).performItemClick(null, 6, 0);
        ScreenTopics topics = follow(home, ScreenTopics.class);
        GridView politics = firstGrid(topics);

        ViewGroup tabs = (ViewGroup) ((ViewGroup) topics.findViewById(R.id.indicator)).getChildAt(0);
        // One tab per topic.
        assertEquals(3, tabs.getChildCount());
        assertEquals("SPORTS", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) topics.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());

        View local = politics.getAdapter().getView(0, null, politics);
        assertEquals("Local News", ((TextView) local.findViewById(R.id.title)).getText().toString());
        // Local starts on because the first launch saved it among the defaults.
        assertEquals(R.drawable.ic_btn_add_on, mark(local));
        local.findViewById(R.id.topic).performClick();
        assertEquals(R.drawable.ic_btn_add_off, mark(local));
        // Local is gone from the politics list.
        assertEquals("&politics=world&sports=football&media=clips,cartoons",
                settings.getFilters(RuntimeEnvironment.getApplication()));
        // Events reach the log under the EasyTracker tag.
        assertTrue(lastEvent().contains("action=remove, label=local"));
        local.findViewById(R.id.topic).performClick();
        assertTrue(lastEvent().contains("action=add, label=local"));
        // A third tap leaves local off, so the filters differ from when the screen opened.
        local.findViewById(R.id.topic).performClick();

        // Back with changed filters reopens the home grid, which asks for the new choice.
        topics.onBackPressed();
        assertTrue(topics.isFinishing());
        GridView again = grid(follow(topics, ScreenCategories.class));
        waitUntil(() -> again.getAdapter() != null);
        // Five categories without local, plus the add-topic tile.
        assertEquals(6, again.getAdapter().getCount());
        assertTrue(apiRequests().endsWith("filters?&politics=world&sports=football&media=clips,cartoons]"));
    }

    @Test
    public void leavingReopensTheHomeGridOnlyWhenTheFiltersChanged() {
        settings.saveFilter(RuntimeEnvironment.getApplication(), "sports", "football");
        ScreenTopics unchanged = open(ScreenTopics.class, null);
        firstGrid(unchanged);
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
        // Leaving without a change started no activity.
        assertNull(shadowOf(unchanged).getNextStartedActivity());

        ScreenTopics changed = open(ScreenTopics.class, null);
        GridView politics = firstGrid(changed);
        // Tapping the second politics category changes the filters.
        politics.getAdapter().getView(1, null, politics).findViewById(R.id.topic).performClick();
        // The up button leaves the screen as back does, and with changed filters it reopens home.
        shadowOf(changed).clickMenuItem(android.R.id.home);
        follow(changed, ScreenCategories.class);
    }

    @Test
    public void offlineTheCachedTopicsShowElseTheNoConnectionDialog() throws IOException {
        server.stop();
        open(ScreenTopics.class, null);
        noConnectionDialog();

        startServer();
        firstGrid(open(ScreenTopics.class, null));
        server.stop();
        GridView politics = firstGrid(open(ScreenTopics.class, null));
        // The two politics categories, served from the cache.
        assertEquals(2, politics.getAdapter().getCount());

        // An error page in place of the topics also shows the cached ones.
        serveErrorPage();
        politics = firstGrid(open(ScreenTopics.class, null));
        assertEquals(2, politics.getAdapter().getCount());
    }

    @Test
    public void theTopicPagesKeepTheirTopicsWhenTheScreenIsRecreated() {
        ActivityController<ScreenTopics> controller = Robolectric.buildActivity(ScreenTopics.class).setup();
        firstGrid(controller.get());
        // Destroys and rebuilds the activity; the fragment manager restores the pager's fragments.
        controller.recreate();
        waitUntil(() -> controller.get().findViewById(R.id.pager) != null);
        // FragmentPagerAdapter tags each page "android:switcher:" plus pager id plus position, so
        // this finds page 0.
        Fragment politics = controller.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        assertEquals(2, ((GridView) politics.getView().findViewById(R.id.gridview)).getAdapter().getCount());
    }

    private static String lastEvent() {
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("EasyTracker");
        // The newest message; this throws if nothing was logged.
        return events.get(events.size() - 1).msg;
    }
}
