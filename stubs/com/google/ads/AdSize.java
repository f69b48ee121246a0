// Stand-in for the AdMob AdSize: only the BANNER constant the app uses.
package com.google.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
