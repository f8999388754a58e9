package com.tencent.klevin.config;

import com.tencent.klevin.base.videoplayer.TextureVideoView;

/**
 * The video service (ServiceRouter): a video that is not cached yet plays online, its URL handed to the player.
 */
public class ResourceListener {

    public void onStateChanged(TextureVideoView videoView, String url) {
        videoView.setDataSource(url);
    }
}
