/*
 * Holds app-wide string keys for preferences, the REST base URL, the banner ad unit ID and a
 * developer-mode flag. Detail stores saved articles as JSON under SAVED_ARTS.
 */
package com.obrolin.mapress;

public final class Constants {

    public final static String FILTERS = "filters";
    public final static String SAVED_ARTS = "saved_arts";
    public final static String RELOAD_HOME_SCREEN = "reload_home_screen";

    // REST API URLs
    public final static String MAPRESS_BASE_URL = "http://news-api.example/api/v1/";

    public static String ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";

    public static class Config {

        public static final boolean DEVELOPER_MODE = false;
    }
}
