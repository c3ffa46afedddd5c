/*
 * Base type for stored domain objects. It holds a database id, a journal entry id, a UUID drawn at
 * random for each new instance, the creation time in milliseconds, the creator and the update
 * date. Creator checks compare UUIDs, and the static helpers apply them to whole collections.
 * truncateToLength uses reflection to cut @Size-annotated fields of the runtime class down to
 * their declared max.
 */
package com.branolio.data;

import com.branolio.repository.dao.DAOAccess;
import com.branolio.util.sort.BaseObjectIdComparator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseObject {

    private static Logger log = LoggerFactory.getLogger(BaseObject.class.getName());

    public static BaseObjectIdComparator ID_COMPARATOR = new BaseObjectIdComparator();

    protected Long id;

    protected Long journalEntryId;

    /**
     * Each new instance gets a fresh random UUID; copyFrom and setUuid replace it, so a copy
     * shares the source's identity for isCreator and getUuids.
     */
    protected UUID uuid = UUID.randomUUID();

    /**
     * Creation time in milliseconds.
     */
    protected long createdLong = System.currentTimeMillis();

    protected Person creator;

    protected Date updated;

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setJournalEntryId(Long id) {
        journalEntryId = id;
    }

    public Long getJournalEntryId() {
        return journalEntryId;
    }

    public abstract BaseObject getParent();

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    /**
     * Keeps the collection's iteration order and any duplicate UUIDs; an empty collection gives an
     * empty list.
     */
    public static <T extends BaseObject> List<UUID> getUuids(Collection<T> objects) {
        List<UUID> uuids = new ArrayList<UUID>();
        for (BaseObject object : objects) {
            uuids.add(object.getUuid());
        }
        return uuids;
    }

    public long getCreatedLong() {
        return createdLong;
    }

    public void setCreatedLong(long created) {
        this.createdLong = created;
    }

    public Date getCreated() {
        // A new Date is built on every call, so changing the returned object never alters
        // createdLong.
        return new Date(createdLong);
    }

    public void setCreated(Date created) {
        // created must be non-null, because its millisecond value is read directly.
        this.createdLong = created.getTime();
    }

    public boolean isCreator(Person person) {
        // Identity is by UUID, not by reference, so a copied Person with the same UUID still
        // counts as the creator; a null person always gives false.
        return person != null && person.getUuid().equals(creator.getUuid());
    }

    /**
     * Stops at the first non-null element whose creator differs and skips null elements. An empty
     * collection, or one holding only nulls, gives false.
     */
    public static <E extends BaseObject> boolean hasCreatedByOthers(Person person, Collection<E> collection) {
        for (BaseObject object : collection) {
            if (object != null && !object.isCreator(person)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of hasCreatedByOthers: true at the first non-null element created by person, false
     * for an empty or all-null collection.
     */
    public static <E extends BaseObject> boolean hasCreatedBy(Person person, Collection<E> collection) {
        for (BaseObject object : collection) {
            if (object != null && object.isCreator(person)) {
                return true;
            }
        }
        return false;
    }

    public Person getCreator() {
        return creator;
    }

    public void setCreator(Person creator) {
        this.creator = creator;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = ObjectUtil.getPureUtilDate(updated);
    }

    /**
     * Copies from an object to this object.
     *
     * @param other the object to copy from.
     */
    public void copyFrom(BaseObject other) {
        // The database id is not copied, so the target keeps its own id while taking over the
        // source's UUID and metadata.
        this.setUuid(other.getUuid());
        this.setJournalEntryId(other.getJournalEntryId());
        this.setCreatedLong(other.getCreatedLong());
        this.setCreator(other.getCreator());
        this.setUpdated(other.getUpdated());
    }

    public abstract void copyFrom(BaseObject other, Person loggedInUser, DAOAccess dao);

    public abstract BaseObject makeCopyFor(Person loggedInUser);

    /**
     * Checks for @Size fields and truncates them to the max limit.
     */
    public void truncateToLength() {
        // getDeclaredFields returns only fields declared on the runtime class itself, so @Size
        // fields inherited from a superclass are not checked here.
        Stream.of(getClass().getDeclaredFields()).
                filter(field -> field.isAnnotationPresent(Size.class)).
                forEach(this::truncateField);
    }

    private void truncateField(final Field field) {
        final String name = field.getName();
        final int maxlen = field.getAnnotation(Size.class).max();

        try {
            // Needed because the annotated fields are usually private or protected and would
            // otherwise fail to read or write.
            field.setAccessible(true);
            Object value = field.get(this);
            if (value == null) {
                return; // Nothing to do when value is null.
            }
            // Only String and Tags fields are cut; other annotated field types are read and left
            // unchanged.
            if (field.getType().equals(String.class)) {
                final String str = (String) value;
                if (str.length() > maxlen) {
                    // The new Exception is logged only to record the caller's stack trace, so the
                    // code that set the overlong value can be found; nothing is thrown.
                    log.warn("Trimming " + this.getClass().getName() + "#" + name + ":\"" + str + "\" to fit the " + maxlen + " character limit.", new Exception());
                    field.set(this, StringUtils.left(str, maxlen));
                }
            } else if (field.getType().equals(Tags.class)) {
                // A Tags value is measured through its string form, cut to maxlen characters, and
                // rebuilt with Tags.valueOf.
                final String str = ((Tags) value).toString();
                if (str.length() > maxlen) {
                    log.warn("Trimming " + this.getClass().getName() + "#" + name + ":\"" + str + "\" to fit the " + maxlen + " character limit.", new Exception());
                    field.set(this, Tags.valueOf(StringUtils.left(str, maxlen)));
                }
            }
        } catch (Exception ex) {
            // Failures are logged and swallowed, so the field keeps its value and the remaining
            // annotated fields are still processed.
            log.warn("Failed to truncate field '" + name + "' to " + maxlen + " characters.", ex);
        }
    }
}
