// Stand-in for the AdMob AdRequest: an empty request object.
package com.google.ads;

public class AdRequest {

    public AdRequest() {
    }
}
