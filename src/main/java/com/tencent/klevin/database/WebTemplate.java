/*
 * Holds one cached web template: its source URL, content, ETag and content size, plus the row id.
 * The shorter constructors chain down to the five-argument one, filling id -1 and size 0.
 */
package com.tencent.klevin.database;

import com.tencent.klevin.storage.db.BaseEntity;

public class WebTemplate implements BaseEntity {

    private int id;
    private String url;
    private String content;
    private String etag;
    /**
     * Starts at 0 unless set, matching the column default in `WebTemplateTable`.
     */
    private long contentSize;

    /**
     * id -1 marks a template that has no stored row yet.
     */
    public WebTemplate(String url, String content, String etag) {
        this(-1, url, content, etag);
    }

    @Override
    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getContentSize() {
        return contentSize;
    }

    public String getEtag() {
        return etag;
    }

    public String getUrl() {
        return url;
    }

    public WebTemplate(int id, String url, String content, String etag) {
        this(id, url, content, etag, 0L);
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public WebTemplate(int id, String url, String content, String etag, long contentSize) {
        this.id = id;
        this.url = url;
        this.content = content;
        this.etag = etag;
        this.contentSize = contentSize;
    }

    /**
     * Besides the id, the only field that can change after construction.
     */
    public void setContentSize(long contentSize) {
        this.contentSize = contentSize;
    }
}
