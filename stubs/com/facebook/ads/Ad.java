// Stand-in for Facebook Audience Network's Ad: not rebuilt here.
package com.facebook.ads;

public interface Ad {

    void loadAd();
}
