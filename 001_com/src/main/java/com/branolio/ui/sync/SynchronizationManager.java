/*
 * Runs a synchronization of the local repository with the server and tells interested UI parts
 * when a run starts and ends. synchronize, called on the single lazily created instance, sets the
 * synchronizing and lastSyncOk flags around doSynchronize and fires a ChangeEvent before and after
 * the run. doSynchronize walks a fixed chain of steps: a connection check, a credentials check and
 * a version match, then a pull of server journal changes through syncFromServer, then an upload of
 * local changes followed by a second pull. It stops at the first step that returns false. The
 * background flag suppresses some of the dialogs, and after a failed run showOverdueReminder may
 * open OverdueSyncDialog, based on the latest sync entry and two settings.
 */
package com.branolio.ui.sync;

import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.certificate.CertificateValidator;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.FileChooser;
import com.branolio.data.JournalChanges;
import com.branolio.data.JournalChangesResult;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.ProjectMembership;
import com.branolio.data.SyncEntry;
import com.branolio.repository.EntityCache;
import com.branolio.repository.Repository;
import com.branolio.repository.UserRepositorySettings;
import com.branolio.repository.dao.hibernate.SyncEntryDAOHibernate;
import com.branolio.repository.hsqldb.migration.MigrationUtils;
import com.branolio.repository.rest.ServerClient;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;
import com.branolio.util.sort.ProjectClientComparator;

import java.io.File;
import java.net.URL;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.SSLException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.restlet.data.Status;
import org.restlet.resource.ResourceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class controls the activation of the synchronization feature on the UI.
 */
public class SynchronizationManager
{
    private static Logger logger = LoggerFactory.getLogger(SynchronizationManager.class);

    /**
     * Holds listeners as flat (class, listener) pairs; only ChangeListener entries are added here,
     * and both loops below read the pairs by stepping two slots at a time.
     */
    private EventListenerList listeners = new EventListenerList();
    /**
     * Created on the first getInstance call and reused afterwards; the constructor is private, so
     * getInstance is the only way to obtain the object.
     */
    private static SynchronizationManager instance;

    /**
     * Both flags change only inside synchronize, and listeners read them back when notified.
     */
    private boolean synchronizing = false;
    /**
     * Starts as true, so a listener that queries before any run has finished sees success rather
     * than failure.
     */
    private boolean lastSyncOk = true;

    private SynchronizationManager()
    {
    }

    public boolean isSynchronizing()
    {
        return synchronizing;
    }

    public boolean isLastSyncOk()
    {
        return lastSyncOk;
    }

    /**
     * Walks the pair array fetched before any removal, from the newest pair backwards. Each remove
     * inside EventListenerList installs a new array, so the loop keeps reading an unchanged copy
     * and reaches every ChangeListener.
     */
    public void removeAllListeners()
    {
        Object[] listeners = this.listeners.getListenerList();

        // Even slots hold the listener class and odd slots hold the listener itself. With three
        // listeners the array has six entries, and i takes the values 4, 2 and 0.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ChangeListener.class)
            {
                removeChangeListener((ChangeListener)listeners[i + 1]);
            }
        }
    }

    public void addChangeListener(ChangeListener l)
    {
        listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l)
    {
        listeners.remove(ChangeListener.class, l);
    }

    /**
     * Notifies the newest listener first, on the calling thread, and creates a fresh ChangeEvent
     * with this manager as source for each listener.
     */
    protected void fireStateChanged()
    {
        Object[] listeners = this.listeners.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ChangeListener.class)
            {
                ((ChangeListener)listeners[i + 1]).stateChanged(new ChangeEvent(this));
            }
        }
    }

    public static SynchronizationManager getInstance()
    {
        if (instance == null) instance = new SynchronizationManager();
        return instance;
    }

    /**
     * The method is synchronized, so a second call waits until the running one finishes. Listeners
     * hear about each run twice: first with synchronizing true, then, through the finally block,
     * with synchronizing false and lastSyncOk holding the outcome. If doSynchronize throws, ok
     * stays false and listeners still get the second event, but the exception propagates before
     * the overdue reminder is reached.
     */
    public synchronized void synchronize(boolean background)
    {
        synchronizing = true;
        lastSyncOk = true;
        fireStateChanged();

        boolean ok = false;
        try
        {
            ok = doSynchronize(background);
        }
        finally
        {
            lastSyncOk = ok;
            synchronizing = false;
            fireStateChanged();
        }

        // The reminder is considered only after a run that did not succeed; showOverdueReminder
        // then decides from dates and settings whether to show it.
        if (!lastSyncOk) showOverdueReminder();
    }

    /**
     * Returns true only when every step succeeded. Each helper reports its own problem before
     * returning false, so this method just stops at the first false.
     */
    private boolean doSynchronize(boolean background)
    {
        // Step 1 : Performs the connection check.
        UserRepositorySettings settings = UserRepositorySettings.getLatestUserRepositorySettings();
        URL serverAddress = settings.getServerAddress();

        try
        {
            ServerClient.checkConnection(serverAddress);
        }
        catch (SSLException e)
        {
            // A TLS failure ends a background run. Interactively, the user can accept the server
            // certificate through CertificateValidator; on acceptance the run goes on to the
            // credentials check without repeating the connection check.
            if (background)
                return false;
            else if (!CertificateValidator.validate(WindowManager.getInstance().getActiveFrame(), serverAddress, e))
                return false;
        }
        catch (Exception e)
        {
            // Only show a message if this was initiated from the UI.
            if (!background)
            {
                String msg = I18nSupport.getStringWithFormat ("slaverepository.action.synchronize.message.unreachableservererror", serverAddress);
                JOptionPane.showMessageDialog(WindowManager.getInstance().getActiveFrame(), msg, I18nSupport.getString("slaverepository.action.synchronize"), JOptionPane.WARNING_MESSAGE);
            }
            // Any other connection failure ends the run, whether or not a message was shown.
            return false;
        }

        // Step 2 : Interactively checks user credentials.
        if (!checkCredentials(background)) return false;

        // step 3 : Check version compatibility and interactively prompts the user.
        if (!checkVersionCompatibility()) return false;

        // Step : Apply remote journal entries.
        if (!syncFromServer(background)) return false;

        // Step 4: Check if there are any local journal entries.
        Person person = Repository.getInstance().getPerson();
        // The same local-changes query is used in checkVersionCompatibility and in the role-change
        // path of syncFromServer.
        JournalChanges localChanges = Repository.getInstance()
                                                .getDAOAccess()
                                                .getJournalChangesSynchronizer()
                                                .getJournalChanges (person, 0L);
        // The upload only happens after the first pull succeeded. After an upload the server is
        // pulled once more, and a failure in either call fails the whole run.
        if (!localChanges.isEmpty())
        {
            if (!uploadLocalChanges(background, localChanges)) return false;
            if (!syncFromServer(background)) return false;
        }
        else
        {
            logger.info ("Skip client to server synchronization. There's nothing to synchronize back to the server.");
        }

        return true;
    }

    /**
     * Loops until the server accepts the credentials or the method returns false, and a background
     * run ends at the first error. Interactively, a 401 response prompts for a new password, which
     * is set on the latest settings and saved by storing a copy of the whole repository settings
     * list; the check is then retried. Cancelling the prompt, which yields null, ends with false.
     * Every other error is logged and shown, and the method returns false.
     */
    private static boolean checkCredentials(boolean background)
    {
        boolean retry = false;

        UserRepositorySettings settings = UserRepositorySettings.getLatestUserRepositorySettings();
        URL serverAddress = settings.getServerAddress();
        String username = settings.getUsername();

        do
        {
            try
            {
                ServerClient.verifyCredentials (serverAddress, username, settings.getPlainPassword());
                retry = false;
            }
            catch (Exception e)
            {
                if (background) return false;

                // Only a ResourceException whose status code equals 401 counts as an
                // authentication problem; a 403 response or a timeout, for example, takes the
                // error-dialog path instead.
                boolean authenticationError = e instanceof ResourceException
                        && ((ResourceException)e).getStatus().getCode() == Status.CLIENT_ERROR_UNAUTHORIZED.getCode();

                if (!authenticationError)
                {
                    logger.warn ("Synchronization failed", e);
                    String msg = I18nSupport.getStringWithFormat ("slaverepository.action.synchronize.message.failedsyncerror", e.getMessage());
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getActiveFrame(),
                                                  msg,
                                                  I18nSupport.getString("slaverepository.action.synchronize"),
                                                  JOptionPane.ERROR_MESSAGE);

                    return false;
                }
                else
                {
                    logger.warn ("Authentication failed", e);

                    char[] newPassword = SyncLoginDialog.promptForPassword (WindowManager.getInstance().getActiveFrame());
                    if (newPassword == null) return false;

                    UserRepositorySettings latestSettings = UserRepositorySettings.getLatestUserRepositorySettings();
                    latestSettings.setPlainPassword (newPassword);

                    // Persist the provided password.
                    java.util.List<UserRepositorySettings> userRepositorySettingsList = UserRepositorySettings.getUserRepositorySettingsList();
                    com.branolio.common.settings.AppSettings.getInstance().setValue (com.branolio.config.AppSettings.userRepositories, UserRepositorySettings.makeCopy(userRepositorySettingsList));

                    retry = true;
                }
            }
        }
        while (retry);

        return true;
    }

    /**
     * Compares the client's migration version with the one reported by the server as plain
     * strings, so any textual difference counts as a mismatch. On a mismatch it shows an error. If
     * local changes exist and the user agrees, it writes them to a zip archive in a folder the
     * user picks. It returns false whether or not the export happened or succeeded. Its dialogs
     * are shown regardless of the background flag, and exceptions from getRepositoryVersion are
     * not caught here.
     */
    private static boolean checkVersionCompatibility()
    {
        UserRepositorySettings settings = UserRepositorySettings.getLatestUserRepositorySettings();

        String clientVersion = MigrationUtils.getApplicationMigrationVersion();
        String serverVersion = ServerClient.getRepositoryVersion (settings.getServerAddress(),
                                                                  settings.getUsername(),
                                                                  settings.getPlainPassword());

        if (!serverVersion.equals (clientVersion))
        {
            JFrame parentFrame = WindowManager.getInstance().getActiveFrame();
            String msg = I18nSupport.getStringWithFormat ("slaverepository.action.synchronize.message.clientservercompatibilitywarning", clientVersion, serverVersion);
            JOptionPane.showMessageDialog (parentFrame,
                                           msg,
                                           I18nSupport.getString ("slaverepository.action.synchronize"),
                                           JOptionPane.ERROR_MESSAGE);

            Person person = Repository.getInstance().getPerson();
            JournalChanges localChanges = Repository.getInstance()
                                                    .getDAOAccess()
                                                    .getJournalChangesSynchronizer()
                                                    .getJournalChanges (person, 0L);

            if (!localChanges.isEmpty())
            {
                String msg2 = I18nSupport.getString ("slaverepository.message.localchangesquestion2");
                int iValue = JOptionPane.showConfirmDialog (parentFrame,
                                                            msg2,
                                                            I18nSupport.getString ("slaverepository.action.synchronize"),
                                                            JOptionPane.YES_NO_OPTION);

                if (iValue == JOptionPane.YES_OPTION)
                {
                    // The chooser opens on a Desktop folder under the user's home directory; a
                    // null result means the user cancelled, and nothing is written.
                    File defaultFolder = new File (System.getProperty ("user.home"), "Desktop");
                    File exportFolder = FileChooser.getInputDirectory (parentFrame,
                                                                       I18nSupport.getString ("dialog.folder.title"),
                                                                       I18nSupport.getMenu ("common.action.export"),
                                                                       defaultFolder);
                    if (exportFolder != null)
                    {
                        try
                        {
                            // The time part uses hyphens instead of colons, so the name is
                            // accepted by file systems that reject colons. The full name joins the
                            // user name, the repository migration version and this timestamp.
                            String timestamp = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH-mm-ss").format (ZonedDateTime.now());
                            String filename = "localchanges-" + settings.getUsername() + "-" + Repository.getInstance().getMigrationVersion() + "-" + timestamp + ".zip";

                            File archiveFile = new File (exportFolder, filename);
                            JournalChangesArchiver.writeArchive (archiveFile, localChanges);
                        }
                        catch (Exception e)
                        {
                            JOptionPane.showMessageDialog (parentFrame,
                                                           I18nSupport.getStringWithFormat("common.message.error", e.getMessage()),
                                                           I18nSupport.getString("slaverepository.action.synchronize"),
                                                           JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }

            // Even a successful export ends the run; a version mismatch never lets synchronization
            // go on.
            return false;
        }

        return true;
    }

    /**
     * Pulls the journal changes newer than the id of the latest local sync entry and applies them.
     * Three outcomes return false: the server is behind the local history (recovery upload), the
     * current user's role changed (optional repository reset), or applying the changes reported
     * errors. Any exception in the body is logged and shown in an error dialog, regardless of the
     * background flag.
     */
    private static boolean syncFromServer (boolean background)
    {
        try
        {
            // Step 0: Retrieve repository settings.
            UserRepositorySettings settings = UserRepositorySettings.getLatestUserRepositorySettings();
            URL serverAddress = settings.getServerAddress();
            String username = settings.getUsername();
            char[] password = settings.getPlainPassword();

            // Step 1: Check if there were any new journal entries from the server.
            SyncEntry latestEntry = Repository.getInstance().getDAOAccess().getSyncEntryDAO().getLatestSyncEntry();
            // Without any sync entry, the request is made with id 0.
            Long localSyncEntry = latestEntry == null ? 0L : latestEntry.getJournalEntryId();

            JournalChanges journalChanges = ServerClient.retrieveJournalChanges (serverAddress,
                                                                                 username,
                                                                                 password,
                                                                                 localSyncEntry);
            Long serverSyncEntry = journalChanges.getCurrentJournalEntryId();

            // Local journal entry is ahead of the server. Recover the server by sending local entries.
            if (serverSyncEntry < localSyncEntry)
            {
                // Example: the local id is 120 and the server reports 100. The server is then
                // asked for its current local journal entry id; if that is 100, which is below
                // 120, the journal files that the DAO lists for 100 are sent one by one. The run
                // ends with false even when that upload worked.
                Long currentId = ServerClient.getCurrentLocalJournalEntryId(serverAddress, username, password);
                if (currentId < localSyncEntry) uploadJournalFiles(currentId, settings);

                if (!background)
                {
                    String msg = I18nSupport.getString("slaverepository.action.synchronize.message.recoverymodemessage");
                    JOptionPane.showMessageDialog (WindowManager.getInstance().getActiveFrame(),
                                                               msg,
                                                               I18nSupport.getString("slaverepository.action.synchronize"),
                                                               JOptionPane.WARNING_MESSAGE);
                }
                return false;
            }

            // step 2: There are new journal entries from the server.
            if (!journalChanges.isEmpty())
            {
                // There were new journal entries.
                // Check if the client role has changed, in which case we'll start the user with a new repository.
                Person person = Repository.getInstance().getPerson();

                // hasRoleChanged looks for the current user inside the incoming people list.
                if (hasRoleChanged (person, journalChanges))
                {
                    MainWindow mainFrame = (MainWindow)WindowManager.getInstance().findFrame (DialogKeys.dialogKey);

                    // Becomes true only when there are no local changes or the export archive was
                    // written. Declining the export, cancelling the folder chooser or a failed
                    // write all skip the reset offer.
                    Boolean openSelectionDialog = false;

                    // Check if the current user has any local changes.
                    person = Repository.getInstance().getPerson();
                    JournalChanges localChanges = Repository.getInstance()
                                                            .getDAOAccess()
                                                            .getJournalChangesSynchronizer()
                                                            .getJournalChanges (person, 0L);

                    if (!localChanges.isEmpty())
                    {
                        // The user has changed roles and he has local repository changes.
                        // Provides him a chance to export his local changes before the repository is reset.

                        int iValue = JOptionPane.showConfirmDialog(mainFrame,
                                                                   I18nSupport.getString("slaverepository.action.synchronize.message.rolelocalchangesmessage"),
                                                                   I18nSupport.getString("slaverepository.action.synchronize"),
                                                                   JOptionPane.YES_NO_OPTION);

                        if (iValue == JOptionPane.YES_OPTION)
                        {
                            // Offer the user a chooser to select a folder.
                            File defaultFolder = new File (System.getProperty ("user.home"), "Desktop");
                            File exportFolder = FileChooser.getInputDirectory (mainFrame,
                                                                               I18nSupport.getString("dialog.folder.title"),
                                                                               I18nSupport.getMenu("common.action.export"),
                                                                               defaultFolder);
                            if (exportFolder != null)
                            {
                                try
                                {
                                    String timestamp = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH-mm-ss").format(ZonedDateTime.now());
                                    String filename = "localchanges-" + settings.getUsername() + "-" + Repository.getInstance().getMigrationVersion() + "-" + timestamp + ".zip";

                                    File archiveFile = new File(exportFolder, filename);
                                    JournalChangesArchiver.writeArchive(archiveFile, localChanges);

                                    // Archive was successfully written onto disk. It's ok to reset the local repository.
                                    openSelectionDialog = true;
                                } catch (Exception e)
                                {
                                    JOptionPane.showMessageDialog (mainFrame,
                                                                   I18nSupport.getStringWithFormat("common.message.error", e.getMessage()),
                                                                   I18nSupport.getString("slaverepository.action.synchronize"),
                                                                   JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    }
                    else
                    {
                        openSelectionDialog = true;
                    }

                    // It's time to offer the user a chance to get a new repository.
                    if (openSelectionDialog)
                    {
                        int iValue = JOptionPane.showConfirmDialog(mainFrame,
                                                                   I18nSupport.getString("slaverepository.action.synchronize.message.roleresetmessage"),
                                                                   I18nSupport.getString("slaverepository.action.synchronize"),
                                                                   JOptionPane.YES_NO_OPTION);

                        // tryCloseRepository runs only when the user answered yes, and the
                        // database is archived and the column layouts reset only if closing
                        // succeeded. Every path of the role change returns false without applying
                        // the incoming changes.
                        if (iValue == JOptionPane.YES_OPTION && mainFrame.tryCloseRepository())
                        {
                            // Rename the repository database.
                            Repository.archiveDatabase (settings.getRepositoryFolder(), settings.getBackupFolder());

                            // Reset all the columns settings states.
                            com.branolio.common.settings.AppSettings.getInstance().resetValue (com.branolio.config.AppSettings.projectsColumnsSettings);
                            com.branolio.common.settings.AppSettings.getInstance().resetValue (com.branolio.config.AppSettings.tasksColumnsSettings);
                            com.branolio.common.settings.AppSettings.getInstance().resetValue (com.branolio.config.AppSettings.timesheetColumnsSettings);
                            com.branolio.common.settings.AppSettings.getInstance().resetValue (com.branolio.config.AppSettings.expensesColumnsSettings);
                            com.branolio.common.settings.AppSettings.getInstance().resetValue (com.branolio.config.AppSettings.tripsColumnsSettings);
                            com.branolio.common.settings.AppSettings.getInstance().resetValue (com.branolio.config.AppSettings.projectTasksColumnsSettings);
                            com.branolio.common.settings.AppSettings.getInstance().resetValue (com.branolio.config.AppSettings.projectExpenseColumnsSettings);
                            com.branolio.common.settings.AppSettings.getInstance().resetValue (com.branolio.config.AppSettings.projectTripColumnsSettings);
                        }
                    }

                    return false;
                }

                // Notify the user about the revocation of permissions to projects.
                notifyRevokedProjects (person, journalChanges);

                // Applies the journal entries into the local database.
                JournalChangesResult localResult = Repository.getInstance()
                                                             .getDAOAccess()
                                                             .getJournalChangesSynchronizer()
                                                             .synchronize (person, journalChanges);

                // Purge those received journal entries.
                Repository.getInstance().getDAOAccess().getJournalChangesSynchronizer().deleteJournalEntries (localResult);

                // Notify the user about the granting of permissions to projects.
                notifyGrantedProjects (person, journalChanges);

                // If there were any errors, abort the operation.
                if (!localResult.getErrors().isEmpty())
                {
                    String msg = I18nSupport.getStringWithFormat("slaverepository.action.synchronize.message.failedsyncerror", localResult.getErrorsAsString());
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getActiveFrame(),
                                                  msg,
                                                  I18nSupport.getString("slaverepository.action.synchronize"),
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            else
            {
                logger.info ("Skip server to client synchronization. There's nothing to synchronize from the server.");
            }
        }
        catch (Exception e)
        {
            logger.warn ("Synchronization failed", e);
            String msg = I18nSupport.getStringWithFormat ("slaverepository.action.synchronize.message.failedsyncerror", e.getMessage());
            JOptionPane.showMessageDialog(WindowManager.getInstance().getActiveFrame(),
                                          msg,
                                          I18nSupport.getString("slaverepository.action.synchronize"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * Sends the local journal changes and records the server's result locally before looking at
     * its errors, so an upload that partly succeeded is still recorded. A null result is logged
     * and treated as success. A 503 response is reported as recovery mode, and only for
     * interactive runs. Any other exception, and any result that carries errors, is shown in an
     * error dialog. Every path except the two success returns ends at the final return false.
     */
    private static boolean uploadLocalChanges (boolean background, JournalChanges localChanges)
    {
        try
        {
            UserRepositorySettings settings = UserRepositorySettings.getLatestUserRepositorySettings();

            JournalChangesResult result = ServerClient.synchronizeJournalChanges (settings.getServerAddress(),
                                                                                  settings.getUsername(),
                                                                                  settings.getPlainPassword(),
                                                                                  localChanges);
            if (result == null)
            {
                logger.warn ("The server result for the synchronization request is null.");
                return true;
            }

            Repository.getInstance().getDAOAccess().getJournalChangesSynchronizer().updateSlaveRepositoryOnSuccessfulSync (result);

            if (result.getErrors().isEmpty())
            {
                return true;
            }
            else
            {
                String msg = I18nSupport.getStringWithFormat ("slaverepository.action.synchronize.message.failedsyncerror", result.getErrorsAsString());
                JOptionPane.showMessageDialog(WindowManager.getInstance().getActiveFrame(),
                                              msg,
                                              I18nSupport.getString("slaverepository.action.synchronize"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
        catch (Exception e)
        {
            boolean serviceUnavailable = e instanceof ResourceException
                    && ((ResourceException)e).getStatus().getCode() == Status.SERVER_ERROR_SERVICE_UNAVAILABLE.getCode();

            if (serviceUnavailable)
            {
                logger.warn ("Synchronization not available", e);

                // Only display a message if the sync was started from the UI.
                if (!background)
                {
                    String msg = I18nSupport.getString("slaverepository.action.synchronize.message.recoverymodemessage");
                    JOptionPane.showMessageDialog(WindowManager.getInstance().getActiveFrame(),
                                                  msg,
                                                  I18nSupport.getString("slaverepository.action.synchronize"),
                                                  JOptionPane.WARNING_MESSAGE);
                }
            }
            else
            {
                logger.warn ("Synchronization failed", e);
                String msg = I18nSupport.getStringWithFormat ("slaverepository.action.synchronize.message.failedsyncerror", e.getMessage());
                JOptionPane.showMessageDialog(WindowManager.getInstance().getActiveFrame(),
                                              msg,
                                              I18nSupport.getString ("slaverepository.action.synchronize"),
                                              JOptionPane.ERROR_MESSAGE);
            }
        }

        return false;
    }

    /**
     * Counts whole days since the latest sync entry, with any fraction dropped. The dialog appears
     * only when that count reaches the configured threshold and the snooze instant stored by
     * OverdueSyncDialog has passed. Example: a last sync 10.5 days ago gives 10; with a threshold
     * of 7 and a stored timestamp of 0 the dialog opens, while a stored timestamp three days ahead
     * keeps it closed. Without any sync entry there is no reminder.
     */
    private static void showOverdueReminder()
    {
        // Shows the reminder if the last synchronization is older than the overdue threshold days.
        SyncEntry latestEntry = Repository.getInstance().getDAOAccess().getSyncEntryDAO().getLatestSyncEntry();
        if (latestEntry == null) return;
        long days = ChronoUnit.DAYS.between(latestEntry.getDate().toInstant(), Instant.now());

        int threshold = com.branolio.common.settings.AppSettings.getInstance().getInt (com.branolio.config.AppSettings.synchronizationOverdueThreshold);
        Instant thresholdInstant = Instant.ofEpochMilli (com.branolio.common.settings.AppSettings.getInstance().getLong(com.branolio.config.AppSettings.synchronizationOverdueThresholdTimestamp));

        boolean overdue = days >= threshold && thresholdInstant.isBefore(Instant.now());

        if (overdue)
        {
            JFrame topLevelFrame = WindowManager.getInstance().getActiveFrame();
            OverdueSyncDialog dialog = new OverdueSyncDialog (topLevelFrame, days);
            dialog.pack();
            dialog.setLocationRelativeTo (topLevelFrame);
            dialog.setVisible (true);
        }
    }

    /**
     * Finds the current user by UUID in the incoming people and reports a change when that entry's
     * role differs; a null people list means no change.
     */
    private static boolean hasRoleChanged (Person currentPerson, JournalChanges journalChanges)
    {
        if (journalChanges.getPeople() != null)
        {
            for (Person candidatePerson : journalChanges.getPeople())
            {
                if (candidatePerson.getUuid().equals(currentPerson.getUuid()) && !candidatePerson.getRole().equals(currentPerson.getRole()))
                    return true;
            }
        }

        return false;
    }

    /**
     * For users who are not admins, collects the projects whose deleted membership belongs to the
     * repository's current person and shows them sorted, one per line, as client name > project
     * name. Membership UUIDs that the entity cache cannot resolve are skipped, and when nothing
     * matches no dialog appears.
     */
    private static void notifyRevokedProjects (Person currentPerson, JournalChanges journalChanges)
    {
        // Don't bother administrators into receiving notifications about revoked projects.
        if (currentPerson.isAdmin()) return;

        if (journalChanges.getDeletedProjectMemberships() != null && !journalChanges.getDeletedProjectMemberships().isEmpty())
        {
            List<Project> projectsList = new ArrayList<>();

            for (UUID uuid : journalChanges.getDeletedProjectMemberships())
            {
                ProjectMembership membership = EntityCache.getByUuid (ProjectMembership.class,
                                                                     uuid,
                                                                     Repository.getInstance().getDAOAccess());

                if (membership != null && membership.getPerson().getUuid().equals (Repository.getInstance().getPerson().getUuid()))
                    projectsList.add (membership.getProject());
            }

            if (projectsList.isEmpty()) return;

            Collections.sort (projectsList, new ProjectClientComparator());

            StringBuffer text = new StringBuffer();
            text.append (I18nSupport.getString("slaverepository.action.synchronize.message.projectsrevokedmessage"));

            // The header is followed by one newline here and another before each project, which
            // leaves a blank line under the header.
            text.append ("\n");

            for (Project project : projectsList)
            {
                text.append ("\n");
                text.append (project.getClient().getName() + " > " + project.getName());
            }

            MainWindow mainFrame = (MainWindow)WindowManager.getInstance().findFrame(DialogKeys.dialogKey);

            JOptionPane.showMessageDialog(mainFrame,
                                          text.toString(),
                                          I18nSupport.getString("slaverepository.action.synchronize"),
                                          JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Uses the same message layout as notifyRevokedProjects, but for the memberships contained in
     * the incoming changes. Each project is resolved through the entity cache and kept when the
     * membership's person is the current repository person.
     */
    private static void notifyGrantedProjects (Person currentPerson, JournalChanges journalChanges)
    {
        // Don't bother administrators into receiving notifications about granted projects.
        if (currentPerson.isAdmin()) return;

        if (journalChanges.getProjectMemberships() != null && !journalChanges.getProjectMemberships().isEmpty())
        {
            List<Project> projectsList = new ArrayList<>();

            for (ProjectMembership membership : journalChanges.getProjectMemberships())
            {
                Project project = EntityCache.resolve (membership.getProject(), Repository.getInstance().getDAOAccess());
                if (membership.getPerson().getUuid().equals (Repository.getInstance().getPerson().getUuid()))
                    projectsList.add (project);
            }

            if (projectsList.isEmpty()) return;

            Collections.sort (projectsList, new ProjectClientComparator());

            StringBuffer text = new StringBuffer();
            text.append (I18nSupport.getString("slaverepository.action.synchronize.message.projectsgrantedmessage"));

            text.append ("\n");

            for (Project project : projectsList)
            {
                text.append ("\n");
                text.append (project.getClient().getName() + " > " + project.getName());
            }

            MainWindow mainFrame = (MainWindow)WindowManager.getInstance().findFrame(DialogKeys.dialogKey);

            // The StringBuffer is passed as it is; JOptionPane shows a message that is not a
            // component through its toString.
            JOptionPane.showMessageDialog(mainFrame,
                                          text,
                                          I18nSupport.getString("slaverepository.action.synchronize"),
                                          JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Sends journal files one at a time, in the order the Hibernate DAO returns them for the given
     * id; the cast requires the sync entry DAO to be that implementation. A failed upload is only
     * logged, so the remaining files are still tried, and the caller is not told of any failure.
     */
    private static void uploadJournalFiles (long localSyncEntryId, UserRepositorySettings settings)
    {
        URL serverAddress = settings.getServerAddress();
        String user = settings.getUsername();
        char[] password = settings.getPlainPassword();

        SyncEntryDAOHibernate syncEntryDAO = (SyncEntryDAOHibernate)Repository.getInstance().getDAOAccess().getSyncEntryDAO();

        for (File file : syncEntryDAO.getJournalChangesFiles (localSyncEntryId))
        {
            try
            {
                ServerClient.sendLocalJournalChanges (serverAddress, user, password, file);
            }
            catch (Exception e)
            {
                // Won't interrupt the sending of the journal files.
                logger.warn ("Failed to upload " + file.getAbsolutePath(), e);
            }
        }
    }
}
