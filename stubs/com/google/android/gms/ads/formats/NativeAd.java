/*
 * Stand-in for the Google Mobile Ads SDK, 17.x API (not served): a native ad's image asset.
 */
package com.google.android.gms.ads.formats;

import android.net.Uri;

public class NativeAd {

    public static class Image {
        private final Uri uri;
        private final int width;
        private final int height;

        Image(Uri uri, int width, int height) {
            this.uri = uri;
            this.width = width;
            this.height = height;
        }

        public Uri getUri() {
            return uri;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
