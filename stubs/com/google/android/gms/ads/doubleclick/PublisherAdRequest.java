/* Stand-in for Google Mobile Ads' Ad Manager request: not the real SDK. */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
