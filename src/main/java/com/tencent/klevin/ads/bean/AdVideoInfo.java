package com.tencent.klevin.ads.bean;

import java.io.Serializable;

/**
 * The video of a video ad: URL, size (px) and cover image.
 */
public class AdVideoInfo implements Serializable {

    private final String url;
    private final int width;
    private final int height;
    private final CoverInfo coverInfo;

    public AdVideoInfo(String url, int width, int height, CoverInfo coverInfo) {
        this.url = url;
        this.width = width;
        this.height = height;
        this.coverInfo = coverInfo;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public CoverInfo getCoverInfo() {
        return coverInfo;
    }

    /** The image shown before the video plays. */
    public static class CoverInfo implements Serializable {
        private final String url;

        public CoverInfo(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
