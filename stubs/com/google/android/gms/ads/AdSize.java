/* Stand-in for Google Mobile Ads' ad size, in dp: not the real SDK. */
package com.google.android.gms.ads;

public final class AdSize {

    private final int width;

    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
