/*
 * Stand-in for the ad service's listener, under the name MainActivity uses; a() is told when an ad
 * has loaded, which the stand-in AdView never does.
 */
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {
    }
}
