/*
 * Gets its image links and first page from the two hooks photoLinks and startPosition, which
 * ScreenMainPhoto2 overrides, and pages through them with one PhotoView per page. The adapter
 * builds pages as the pager asks for them, and images come through the shared image loader with
 * memory and disk caching.
 */
package com.obrolin.mapress;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenrenor.model.photos.KarikaturesRestModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen, swipeable and zoomable viewer over the cartoons in UILApplication.Photos, opened at
 * extra "position".
 */
public class ScreenMainPhoto extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.screen_main_photo);

        // Must exist before the adapter is set, since instantiateItem passes these options to
        // every displayImage call.
        options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PhotoPagerAdapter(photoLinks()));
        // Set after the adapter, so the position refers to its pages.
        pager.setCurrentItem(startPosition());
    }

    protected List<String> photoLinks() {
        List<String> links = new ArrayList<String>();
        // UILApplication.Photos must have been filled before this screen opens.
        for (KarikaturesRestModel photo : ((UILApplication) getApplication()).Photos) {
            links.add(photo.getSnapshotLink());
        }
        return links;
    }

    protected int startPosition() {
        return getIntent().getIntExtra("position", 0);
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        private final List<String> links;

        PhotoPagerAdapter(List<String> links) {
            this.links = links;
        }

        @Override
        public int getCount() {
            return links.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view itself is the page key, which is why isViewFromObject compares identity and
            // destroyItem can remove it directly.
            PhotoView photoView = new PhotoView(container.getContext());
            imageLoader.displayImage(links.get(position), photoView, options);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
