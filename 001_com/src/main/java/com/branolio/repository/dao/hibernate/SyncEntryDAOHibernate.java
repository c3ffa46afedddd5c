/*
 * Records each sync as a SyncEntry row and keeps a matching XML file of the journal changes, then
 * finds those files again for later syncs. addSyncEntry commits a row holding the current time and
 * the journal entry id, then serializes the JournalChanges with XStream to journalchanges-<id>.xml
 * in the configured folder. getJournalChangesFiles reads all rows ordered by id and maps each
 * journal entry id above a given one to that file name. Every method opens and closes its own
 * session rather than using the shared current session, and database failures are logged, yielding
 * null or an empty list.
 */
package com.branolio.repository.dao.hibernate;

import com.branolio.data.JournalChanges;
import com.branolio.data.SyncEntry;
import com.branolio.data.converter.XStreamFactory;
import com.branolio.repository.dao.SyncEntryDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Various operations associate with the SyncEntry object
 */
public class SyncEntryDAOHibernate implements SyncEntryDAO {

    private static Logger logger = LoggerFactory
            .getLogger(SyncEntryDAOHibernate.class.getName());
    /**
     * Folder for the journal change files; while it is null, saving and lookup only log a warning.
     */
    private File journalChangesFolder;

    public void setJournalChangesFolder(File folder) {
        journalChangesFolder = folder;
    }

    /**
     * Single place that builds the file name, so writing and lookup agree; id 42 gives
     * journalchanges-42.xml.
     */
    private File journalChangesFile(long journalEntryId) {
        return new File(journalChangesFolder, "journalchanges-"
                + journalEntryId + ".xml");
    }

    public void addSyncEntry(JournalChanges journalChanges) {
        // A separate session from the factory, not the current one, closed in the finally block.
        Session session = HibernateUtil.getSessionFactory().openSession();

        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            session.save(new SyncEntry(new Date(), journalChanges
                    .getCurrentJournalEntryId()));
            session.flush();
            tx.commit();
            
            // The file is written only after the row is committed; a failed write is logged by
            // saveJournalChanges and leaves the committed row in place, while a failed commit
            // writes no file.
            saveJournalChanges(journalChanges);

        } catch (HibernateException e) {
            logger.error("Failed to add a new sync entry", e);
        } finally {
            session.close();
        }
    }

    /**
     * Retrieve the latest SyncEntry record.
     * 
     * @return The latest sync entry record
     */
    public SyncEntry getLatestSyncEntry() {
        // Stays null when no sync has been recorded or the query fails.
        SyncEntry result = null;

        Session session = HibernateUtil.getSessionFactory().openSession();
        try {
            Transaction tx = session.beginTransaction();
            StringBuffer queryString = new StringBuffer();
            queryString.append("from ");
            queryString.append(SyncEntry.class.getSimpleName());
            queryString.append(" order by " + "id desc top 1");

            @SuppressWarnings("unchecked")
            List<SyncEntry> returnedList = (List<SyncEntry>) session.createQuery(queryString.toString()).list();

            // no sync has been recorded yet
            if (!returnedList.isEmpty()) {
                // The query orders by id descending, so the first row is the entry with the
                // highest id.
                result = returnedList.get(0);
            }

            tx.commit();
        } catch (HibernateException e) {
            logger.error("Failed to retrieve the entry for the last sync operation.", e);
        }
        finally {
            session.close();
        }
        return result;
    }

    /**
     * Retrieve a list of all existing SyncEntry records.
     * 
     * @return the sync entries ordered by id
     */
    @SuppressWarnings("unchecked")
    private List<SyncEntry> queryAllSyncEntries() {
        // Returned empty if the query throws, since the assignment below is then skipped.
        List<SyncEntry> results = new ArrayList<SyncEntry>();

        Session session = HibernateUtil.getSessionFactory().openSession();

        try {
            Transaction tx = session.beginTransaction();
            StringBuffer queryString = new StringBuffer();
            queryString.append("from ");
            queryString.append(SyncEntry.class.getSimpleName());
            queryString.append(" order by ");
            queryString.append("id");

            results = (List<SyncEntry>) session.createQuery(
                    queryString.toString()).list();

            tx.commit();
        } catch (HibernateException e) {
            logger.error(
                            "Failed to retrieve the list of syncentry records.",
                            e);
        } finally {
            session.close();
        }
        return results;
    }

    /**
     * Returns existing change files for entries whose journal entry id is strictly greater than
     * fromJournalEntryId, in entry id order. With entries holding 3, 5 and 8 and
     * fromJournalEntryId 5, only journalchanges-8.xml is considered; a missing file is logged and
     * skipped, so the list can be shorter than the matching entries.
     */
    public List<File> getJournalChangesFiles(long fromJournalEntryId) {
        List<File> result = new ArrayList<File>();

        if (journalChangesFolder == null) {
            logger.warn("A journalchanges folder hasn't been specified.");
            return result;
        }

        List<SyncEntry> entries = queryAllSyncEntries();
        for (SyncEntry entry : entries) {
            if (entry.getJournalEntryId() > fromJournalEntryId) {
                File file = journalChangesFile(entry.getJournalEntryId());
                if (file.exists()) {
                    result.add(file);
                } else {
                    logger.warn("File " + file.getAbsolutePath() + " doesn't exist.");
                }
            }
        }
        return result;
    }

    /**
     * Serializes the changes to the file named by their current journal entry id, overwriting any
     * file of that name; write errors, including runtime errors from XStream, are logged and not
     * rethrown.
     */
    private void saveJournalChanges(JournalChanges journalChanges) {
        Long journalEntryId = journalChanges.getCurrentJournalEntryId();
        
        if ( journalChangesFolder != null ) {
            File file = journalChangesFile(journalEntryId);
            try {

                FileOutputStream out = new FileOutputStream(file);
                try {
                    XStreamFactory.getInstance().toXML(journalChanges, out);
                } finally {
                    // Closes the stream even when serialization fails, before the catch blocks log
                    // the error.
                    out.close();
                }
            } catch (IOException e) {
                logger.error("Failed to save journalchanges #" + journalEntryId + " to " + file.getAbsolutePath(), e);
            } catch (RuntimeException e) {
                logger.error("Failed to save journalchanges #" + journalEntryId + " to " + file.getAbsolutePath(), e);
            }
        } else {
            logger.warn("Can't to save journalchanges #" + journalEntryId + " to disk because no folder has been specified.");
            
        }
        
    }
}
