/*
 * Keeps the change journal in memory. addJournalEntry numbers each entry, appends it to a list and
 * stores an XML snapshot of the entity, so the next UPDATE or DELETE can record the earlier state
 * as its old value. Queries filter that list by id, entity uuid and simple class name, and return
 * new lists in insertion order.
 */
package com.branolio.repository.dao.memory;

import com.branolio.data.BaseObject;
import com.branolio.data.JournalEntry;
import com.branolio.data.JournalOperation;
import com.branolio.repository.dao.AbstractJournalEntryDAO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class JournalEntryDAOMemory extends AbstractJournalEntryDAO {

    /**
     * Holds the latest XML for each entity, keyed by the uuid text followed by the Class's
     * toString, so the same uuid under two classes gets two separate snapshots.
     */
    private Map<String, String> snapshots = new HashMap();
    protected List<JournalEntry> journalEntries = new ArrayList();
    /**
     * Pre-incremented before use, so the first entry gets id 1, and 0 means no entry has been
     * added yet.
     */
    private long lastJournalEntryId = 0;

    @Override
    public Long addJournalEntry(BaseObject entity, JournalOperation operation) {
        JournalEntry journalEntry = new JournalEntry(new Date(), entity.getUuid(), entity.getClass().getSimpleName(), operation, null);
        journalEntry.setId(++lastJournalEntryId);
        // The old value is the snapshot left by the last CREATE or UPDATE. It is null if none was
        // recorded, for example on an UPDATE of an entity never created here.
        if (operation.equals(JournalOperation.UPDATE) || operation.equals(JournalOperation.DELETE)) {
            journalEntry.setOldValue(this.snapshots.get(entity.getUuid().toString() + entity.getClass()));
        }
        if (operation.equals(JournalOperation.CREATE) || operation.equals(JournalOperation.UPDATE)) {
            String curentXML = JournalEntry.toXML(entity);
            this.snapshots.put(entity.getUuid().toString() + entity.getClass(), curentXML);
        } else if (operation.equals(JournalOperation.DELETE)) {
            // After a DELETE the snapshot is dropped, so a later UPDATE of the same uuid and class
            // gets no old value.
            this.snapshots.remove(entity.getUuid().toString() + entity.getClass());
        }

        journalEntries.add(journalEntry);
        fireJournalEntryAdded(journalEntry);

        return journalEntry.getId();
    }

    @Override
    public void deleteJournalEntry(BaseObject entity) {
        deleteJournalEntry(entity.getClass(), entity.getUuid());
    }

    @Override
    public void deleteJournalEntry(Class entityClass, UUID entityUuid) {
        // Iterates an array copy so entries can be removed from the list during the loop. Matching
        // uses the simple class name, not the snapshot key.
        for (JournalEntry entry : this.journalEntries.toArray(new JournalEntry[0])) {
            if (entry.getUuid().equals(entityUuid) && entry.getType().equals(entityClass.getSimpleName())) {
                journalEntries.remove(entry);
                fireJournalEntryDeleted(entry);
            }
        }
    }

    @Override
    public Long getCurrentJournalEntryId() {
        return lastJournalEntryId;
    }

    @Override
    public synchronized List<JournalEntry> getJournalEntries(Long startAfterId) {
        List<JournalEntry> journalEntries = new ArrayList();
        for (JournalEntry journalEntry : this.journalEntries) {
            // The test is strictly greater: passing 0 returns every entry, and passing the current
            // id returns none.
            if (journalEntry.getId() > startAfterId) {
                journalEntries.add(journalEntry);
            }
        }
        return journalEntries;
    }

    @Override
    public List<JournalEntry> getJournalEntries(Class entityClass, UUID uuid) {
        return getJournalEntries(entityClass, uuid, 0L);
    }

    @Override
    public List<JournalEntry> getJournalEntries(Class entityClass, UUID uuid, Long startAfterId) {
        List<JournalEntry> journalEntries = new ArrayList();
        for (JournalEntry journalEntry : this.journalEntries) {
            if (journalEntry.getUuid().equals(uuid) && journalEntry.getType().equals(entityClass.getSimpleName()) && journalEntry.getId() > startAfterId) {
                journalEntries.add(journalEntry);
            }
        }
        return journalEntries;
    }

}
