/*
 * Pairs one log message item with its row id, its `nanoTime` key and a reported flag that
 * `FullLinkDao` uses to insert each record at most once per successful batch.
 */
package com.tencent.klevin.database;

import com.tencent.klevin.protocol.logreport.nano.Logreport;

import com.tencent.klevin.storage.db.BaseEntity;

public class FullLinkRecord implements BaseEntity {

    private int id;
    private Logreport.MsgItem msgItem;
    /**
     * Set true by `insertAll` when the record enters a batch and by `fromCursor` for loaded rows;
     * reset to false when the batch fails.
     */
    private boolean reported = false;
    /**
     * Stored in a UNIQUE NOT NULL column and used as the key for deletes, so two records sharing a
     * value cannot both be stored.
     */
    private String nanoTime;

    @Override
    public int getId() {
        return id;
    }

    public Logreport.MsgItem getMsgItem() {
        return msgItem;
    }

    public String getNanoTime() {
        return nanoTime;
    }

    public boolean isReported() {
        return reported;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    public void setMsgItem(Logreport.MsgItem msgItem) {
        this.msgItem = msgItem;
    }

    public void setNanoTime(String nanoTime) {
        this.nanoTime = nanoTime;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }
}
