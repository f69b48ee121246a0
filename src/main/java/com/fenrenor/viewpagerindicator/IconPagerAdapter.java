package com.fenrenor.viewpagerindicator;

/**
 * Simple interface for a PagerAdapter to be used with the icon indicator.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     *
     * @param index
     * @return
     */
    int getIconResId(int index);

    /**
     * Get the number of pages in the adapter
     *
     * @return
     */
    int getCount();
}
