package com.tencent.klevin.ads.ad;

/**
 * The size of an ad view, in dp; 0 or less: as large as its container.
 */
public class AdSize {

    private final float width;
    private final float height;

    public AdSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
