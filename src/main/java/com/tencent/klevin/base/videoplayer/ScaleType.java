package com.tencent.klevin.base.videoplayer;

/**
 * How a video fills its view. DEFAULT: all of the video, centred, its aspect kept.
 */
public enum ScaleType {
    DEFAULT
}
