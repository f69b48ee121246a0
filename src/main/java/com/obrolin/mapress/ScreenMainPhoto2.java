package com.obrolin.mapress;

import java.util.List;

/**
 * The photo viewer over the images of the article at extra "pos" in UILApplication.List.
 */
public class ScreenMainPhoto2 extends ScreenMainPhoto {

    @Override
    protected List<String> photoLinks() {
        return ((UILApplication) getApplication()).List.get(getIntent().getIntExtra("pos", 0))
                .getImgsLinks();
    }

    @Override
    protected int startPosition() {
        return 0;
    }
}
