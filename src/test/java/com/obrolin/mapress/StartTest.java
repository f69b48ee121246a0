/*
 * Launches the splash screen and checks its font. It also checks that the splash finishes into the
 * filled home grid and that a first launch sends only main/init.
 */
package com.obrolin.mapress;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends NewsTest {

    @Test
    public void splashOpensTheHomeGridFilledFromTheServer() {
        ScreenSplash splash = Robolectric.setupActivity(ScreenSplash.class);
        assertEquals(Typeface.createFromAsset(splash.getAssets(), "fonts/ae_AlMothnna_bold.ttf"),
                ((TextView) splash.findViewById(R.id.version)).getTypeface());
        // Waits for the splash to finish itself before following its intent.
        waitUntil(splash::isFinishing);
        GridView grid = grid(follow(splash, ScreenCategories.class));
        waitUntil(() -> grid.getAdapter() != null);

        // The six categories of main/init, then the add-topic tile.
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals("Headlines  ", text(grid.getAdapter(), 0, R.id.title));
        assertEquals("Video Clips  ", text(grid.getAdapter(), 5, R.id.title));
        // A first launch sends no filters request.
        assertEquals("[/api/v1/main/init]", apiRequests());
    }
}
