/*
 * Builds five journal entries for two objects and two types and checks the static look-ups on
 * them: the latest entry per object and type, the latest for one object of one type, and the first
 * entry per object after a given id.
 */
package com.branolio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The journal look-ups that synchronization reads changes through. */
class JournalEntryTest {

    /**
     * Ids are set by hand, so the tests control which entry counts as later.
     */
    static JournalEntry entry(long id, UUID uuid, Class<?> type, JournalOperation operation) {
        JournalEntry entry = new JournalEntry(new Date(), uuid, type.getSimpleName(), operation, null);
        entry.setId(id);
        return entry;
    }

    @Test
    void lastAndFirstEntriesArePickedPerObjectAndType() {
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        JournalEntry aCreate = entry(1, a, Task.class, JournalOperation.CREATE);
        JournalEntry bCreate = entry(2, b, Task.class, JournalOperation.CREATE);
        JournalEntry aUpdate = entry(3, a, Task.class, JournalOperation.UPDATE);
        JournalEntry aDelete = entry(4, a, Task.class, JournalOperation.DELETE);
        JournalEntry otherType = entry(5, a, Project.class, JournalOperation.UPDATE);
        List<JournalEntry> entries = Arrays.asList(aCreate, bCreate, aUpdate, aDelete, otherType);

        // Object a has three Task entries, of which the delete (id 4) is last; b has one; a's
        // Project entry is kept apart because its type differs, giving these three in this order.
        assertEquals(Arrays.asList(aDelete, bCreate, otherType), JournalEntry.findLastJournalEntryForEachObject(entries));
        assertSame(aDelete, JournalEntry.findLastJournalEntry(entries, Task.class, a));
        assertSame(otherType, JournalEntry.findLastJournalEntry(entries, Project.class, a));

        // Only Task entries with an id above 2 count, so both creates (ids 1 and 2) are left out
        // and a's first entry is its update (id 3).
        Map<UUID, JournalEntry> firstAfter2 = JournalEntry.findFirstJournalEntryForEachObject(entries, Task.class, 2L);
        assertEquals(1, firstAfter2.size());
        assertSame(aUpdate, firstAfter2.get(a));
    }
}
