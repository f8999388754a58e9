/*
 * Lazily created singleton, built on the first getInstance call; startLoad simply runs the given
 * loader's loadAd on the calling thread.
 */
package com.tencent.klevin.ads.loader;

/**
 * 广告加载指挥官
 */
public class AdLoaderManager {

    private static class InstanceHolder {
        private static final AdLoaderManager INSTANCE = new AdLoaderManager();
    }

    public static AdLoaderManager getInstance() {
        return AdLoaderManager.InstanceHolder.INSTANCE;
    }

    private AdLoaderManager() {

    }

    public void startLoad(BaseAdLoader loader) {
        loader.loadAd();
    }
}
