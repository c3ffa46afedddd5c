package com.branolio.data;

import java.util.Date;

/**
 * A record of a completed synchronization: when it happened and up to which journal entry the
 * repositories agree.
 */
public class SyncEntry {

    private Long id;

    private Date date;

    private Long journalEntryId;

    public SyncEntry() {
    }

    public SyncEntry(Date date, Long journalEntryId) {
        this.date = date;
        this.journalEntryId = journalEntryId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getDate() {
        return date;
    }

    public Long getJournalEntryId() {
        return journalEntryId;
    }
}
