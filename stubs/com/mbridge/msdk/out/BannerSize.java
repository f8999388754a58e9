/*
 * Stand-in for the Mintegral ads SDK, com.mbridge.msdk (not served): a banner size, by type, or a width and height.
 */
package com.mbridge.msdk.out;

public class BannerSize {

    private final int sizeType;
    private final int width;
    private final int height;

    public BannerSize(int sizeType, int width, int height) {
        this.sizeType = sizeType;
        this.width = width;
        this.height = height;
    }
}
