package com.branolio.data;

import com.branolio.data.converter.XStreamFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One change in the repository's journal: which object (type and uuid) was created, updated or
 * deleted, when, and for updates and deletes the object as XML from before the change. The ids
 * grow with each entry, so they give the order of the changes.
 */
public class JournalEntry {

    private Long id;

    private Date date;

    private UUID uuid;

    /**
     * The simple class name of the changed object.
     */
    private String type;

    private JournalOperation operation;

    private String oldValue;

    public JournalEntry() {
    }

    public JournalEntry(Date date, UUID uuid, String type, JournalOperation operation, String oldValue) {
        this.date = date;
        this.uuid = uuid;
        this.type = type;
        this.operation = operation;
        this.oldValue = oldValue;
    }

    /**
     * @return the object as the journal stores it.
     */
    public static String toXML(Object object) {
        return XStreamFactory.getInstance().toXML(object);
    }

    /**
     * @return the last entry (highest id) for the object of the type, or null.
     */
    public static <T> JournalEntry findLastJournalEntry(List<JournalEntry> entries, Class<T> type, UUID uuid) {
        JournalEntry last = null;
        for (JournalEntry entry : entries) {
            if (entry.getUuid().equals(uuid) && entry.getType().equals(type.getSimpleName())
                    && (last == null || entry.getId() > last.getId())) {
                last = entry;
            }
        }
        return last;
    }

    /**
     * @return the last entry (highest id) of each object, one per type and uuid, in the order the
     *         objects first appear.
     */
    public static List<JournalEntry> findLastJournalEntryForEachObject(List<JournalEntry> entries) {
        Map<String, JournalEntry> last = new LinkedHashMap<String, JournalEntry>();
        for (JournalEntry entry : entries) {
            String key = entry.getType() + ":" + entry.getUuid();
            JournalEntry found = last.get(key);
            if (found == null || entry.getId() > found.getId()) {
                last.put(key, entry);
            }
        }
        return new ArrayList<JournalEntry>(last.values());
    }

    /**
     * @return for each object of the type, its first entry (lowest id) after the given id, by
     *         uuid.
     */
    public static <T> Map<UUID, JournalEntry> findFirstJournalEntryForEachObject(List<JournalEntry> entries, Class<T> type,
            Long afterId) {
        Map<UUID, JournalEntry> first = new HashMap<UUID, JournalEntry>();
        for (JournalEntry entry : entries) {
            if (entry.getType().equals(type.getSimpleName()) && entry.getId() > afterId) {
                JournalEntry found = first.get(entry.getUuid());
                if (found == null || entry.getId() < found.getId()) {
                    first.put(entry.getUuid(), entry);
                }
            }
        }
        return first;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }

    public JournalOperation getOperation() {
        return operation;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }
}
