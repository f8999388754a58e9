/*
 * Holds one cached web resource: its URL, text content, ETag and length, plus an absolute expiry
 * time in milliseconds that ResourceLoader sets and checks before reusing the entry.
 */
package com.tencent.klevin.webcache;

import android.text.TextUtils;

public class CacheEntry {

    private long   expireTime;
    private long   length;
    private String etag;
    private String url;
    private String content;

    public CacheEntry(String url, String content, String etag, long length) {
        this.url = url;
        this.content = content;
        this.etag = etag;
        this.length = length;
    }

    public String getContent() {
        return content;
    }

    public long getLength() {
        return length;
    }

    public String getEtag() {
        return etag;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Null or empty content counts as no content, so such an entry is never served as a cache hit.
     */
    public boolean hasContent() {
        return !TextUtils.isEmpty(content);
    }

    /**
     * An entry whose expiry was never set keeps expireTime 0, so it counts as expired at once.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expireTime;
    }

    public void setLastCheckTime(long lastCheckTime) {

    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
