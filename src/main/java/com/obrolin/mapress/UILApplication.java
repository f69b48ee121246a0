package com.obrolin.mapress;

import android.app.Application;

import com.fenrenor.model.articles.ArticlesRestModel;
import com.fenrenor.model.photos.KarikaturesRestModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Sets up the image loader, and holds the lists that the list screens hand to Detail and the
 * photo viewers.
 */
public class UILApplication extends Application {

    public List<ArticlesRestModel> List;
    public List<KarikaturesRestModel> Photos;

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
