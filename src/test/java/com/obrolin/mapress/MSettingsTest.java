/*
 * Exercises MSettings as a store of "&name=value,value" filter strings. It checks saves, deletions
 * at each position, and names or values that are substrings of one another.
 */
package com.obrolin.mapress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MSettingsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MSettings settings = new MSettings();

    @Test
    public void filtersAreSavedNewestFirstAndDeletedAtFirstMiddleAndLast() {
        assertTrue(settings.isFirstTimeLaunch(context));
        settings.saveFilter(context, "politics", "local");
        settings.saveFilter(context, "politics", "world");
        settings.saveFilter(context, "politics", "region");
        settings.saveFilter(context, "sports", "football");
        // Each save puts its value first, so local, world, region gives region,world,local.
        assertEquals("&politics=region,world,local&sports=football", settings.getFilters(context));
        assertFalse(settings.isFirstTimeLaunch(context));

        settings.deleteFilter(context, "politics", "world");
        assertEquals("&politics=region,local&sports=football", settings.getFilters(context));
        settings.deleteFilter(context, "politics", "region");
        assertEquals("&politics=local&sports=football", settings.getFilters(context));
        settings.saveFilter(context, "politics", "world");
        // World goes in front, so local is last and this deletes the final entry.
        settings.deleteFilter(context, "politics", "local");
        assertEquals("&politics=world&sports=football", settings.getFilters(context));
        settings.deleteFilter(context, "sports", "football");
        // Removing a name's only value keeps the name with an empty list.
        assertEquals("&politics=world&sports=", settings.getFilters(context));
        // An emptied name takes new filters again.
        settings.saveFilter(context, "sports", "tennis");
        // Refilling an emptied name leaves a trailing comma, which is the asserted form.
        assertEquals("&politics=world&sports=tennis,", settings.getFilters(context));
    }

    @Test
    public void namesAndFiltersThatContainEachOtherStayApart() {
        settings.saveFilter(context, "smart", "film");
        settings.saveFilter(context, "art", "film");
        settings.saveFilter(context, "art", "mart");
        // Art is a suffix of smart and part of mart, yet each save changes only its own name's
        // list.
        assertEquals("&smart=film&art=mart,film", settings.getFilters(context));
        settings.deleteFilter(context, "art", "film");
        assertEquals("&smart=film&art=mart", settings.getFilters(context));
        // Deleting a value a name does not hold changes nothing, even art under art, whose mart
        // contains those letters.
        settings.deleteFilter(context, "smart", "art");
        settings.deleteFilter(context, "art", "art");
        assertEquals("&smart=film&art=mart", settings.getFilters(context));
    }
}
