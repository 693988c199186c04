/*
 * Stand-in for the ad service's banner view. It takes the request and never serves an ad, so the
 * listener is never told one loaded and the banner stays hidden.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Requests an ad: none is ever served. */
    public void loadAd(AdRequest request) {
    }

    /** Keeps no listener: with no ad ever loaded, there is nothing to tell it. */
    public void setAdListener(AdListener listener) {
    }
}
