/*
 * Main application frame that switches between three kinds of content: a blank or status
 * placeholder, a welcome page with the repository folder and an open button, and the full
 * workspace once a repository is open. Opening first checks the licence and runs prepareRepository
 * on the calling thread. openRepository then runs on a worker thread: it configures scheduled
 * backup and synchronization, opens the store, starts a startup backup, and builds the workspace
 * on the event thread. While the workspace is shown, the frame registers listeners on the stop
 * watch, the settings, the task and business DAOs, the tray and the dock, and keeps each one in a
 * field so doClose can remove that same instance. The repositoryOpen flag links the two halves:
 * open2 and refreshStartPage return early while it is set, and closeRepository tears down only
 * when it is set.
 */
package com.branolio.ui;

import com.explodingpixels.macwidgets.MacButtonFactory;
import com.explodingpixels.macwidgets.MacPainterFactory;
import com.explodingpixels.macwidgets.plaf.UnifiedToolbarButtonUI;
import com.explodingpixels.swingx.EPPanel;
import com.explodingpixels.widgets.WindowDragger;
import com.explodingpixels.widgets.WindowUtils;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.log.Log4jHelper;
import com.branolio.common.settings.Setting;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.settings.events.SettingChangeEvent;
import com.branolio.common.settings.events.SettingChangeListener;
import com.branolio.common.swing.IconCache;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.RoundedBorder;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.CloseMode;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.system.DesktopUtils;
import com.branolio.common.system.GlobalHotkeys;
import com.branolio.common.system.HotkeyBindings;
import com.branolio.common.system.IdleTime;
import com.branolio.common.system.tray.TrayManager;
import com.branolio.data.Client;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.license.LicenseManager;
import com.branolio.Main;
import com.branolio.repository.NewerRepositoryException;
import com.branolio.repository.Repository;
import com.branolio.repository.UserRepositorySettings;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.repository.dao.event.TaskDAOEvent;
import com.branolio.repository.dao.event.TaskDAOListener;
import com.branolio.timing.IdleDetector;
import com.branolio.timing.TimerAction;
import com.branolio.timing.Session;
import com.branolio.timing.StopWatch;
import com.branolio.timing.StopWatchSnapshot;
import com.branolio.timing.TimingContext;
import com.branolio.timing.dialog.DockTimerPanel;
import com.branolio.timing.dialog.ElapsedTimePanel;
import com.branolio.timing.dialog.MiniWindow;
import com.branolio.timing.dialog.TextFitter;
import com.branolio.timing.event.StopWatchAdapter;
import com.branolio.timing.event.StopWatchEvent;
import com.branolio.timing.event.StopWatchListener;
import com.branolio.ui.actions.BackupJob;
import com.branolio.ui.actions.CheckLocationDialog;
import com.branolio.ui.invoice.InvoiceListPanel;
import com.branolio.ui.clientprojects.ClientProjectPanel;
import com.branolio.ui.project.ProjectSelectionHost;
import com.branolio.ui.projecttree.ProjectTreeView;
import com.branolio.ui.invitation.PersonTable;
import com.branolio.ui.setup.NewRepositoryWizard;
import com.branolio.util.MacUtilities;
import com.branolio.util.SystemPowerListener;
import com.branolio.util.WindowsTaskbar;
import com.branolio.ui.sync.ServerLoginDialog;
import com.branolio.util.dialogs.RecentTasksMenu;
import com.branolio.util.dialogs.SessionMenu;
import com.branolio.util.dialogs.WindowBounds;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.swing.WeakPropertyChangeListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainWindow extends JFrame {

    private static Logger log = LoggerFactory.getLogger(MainWindow.class);

    /**
     * Sections shown in the view switcher. rebuildViewList sets this to ViewType.ALL_TYPES minus
     * the features the data has disabled. doClose empties it and sets it to null, so it holds a
     * list only while a repository is open.
     */
    private List<ViewType> visibleViews;
    /**
     * Section whose component currently sits in contentHolder. setSection compares against it by
     * reference, so selecting the section that is already shown does nothing. It is null before
     * the first setSection and after doClose.
     */
    private ViewType currentView;
    /**
     * Toolbar panel that shows the elapsed time and the fitted task path. createToolbar creates it
     * and doClose detaches it and sets it to null. setStatusText, setStatusTooltip and
     * updateTaskLabel write to it, so they are only usable while the workspace is built.
     */
    private ElapsedTimePanel statusBar;
    private JPanel contentHolder;
    private ViewSwitcher viewSelector;
    /**
     * Invoice-creation toolbar button. It is kept in a field so rebuildViewList can show or hide
     * it as the billing feature is turned on or off in the data.
     */
    private AbstractButton billingButton;

    /**
     * Each listener field keeps the exact instance that was registered, because removal needs the
     * same object. showMainContent and the setup methods it calls fill these fields, and doClose
     * with its helpers removes every one and sets the field to null.
     */
    private StopWatchListener taskLabelListener;
    private StopWatchListener timerStateListener;
    private TaskDAOListener taskDAOListener;
    private SettingChangeListener timerSettingsListener;
    private StopWatchListener timerChangeListener;
    private StopWatchListener powerEventListener;
    private SettingChangeListener preferencesListener;
    private StopWatchListener trayTimerListener;
    private MouseMotionListener trayMouseListener;
    /**
     * Swing timer that refreshes the tray tooltip every 60000 ms (one minute) while the stop watch
     * is running or paused, so the elapsed time stays current without a state change or mouse
     * movement.
     */
    private Timer trayRefreshTimer;
    private BusinessDAOListener timeRangeListener;
    private BusinessDAOListener businessChangeListener;
    private SettingChangeListener dockIconListener;
    /**
     * Strong references to the listeners of the AWT popup menu items. The actions hold these
     * listeners only through WeakPropertyChangeListener, so this list keeps them alive until
     * doClose clears it.
     */
    private List<PropertyChangeListener> menuItemListeners;
    /**
     * True from a successful Repository.open until doClose. open2, refreshStartPage, setMode and
     * closeRepository all branch on it.
     */
    private boolean repositoryOpen;

    /**
     * Builds the frame with no repository loaded: title, icon, cancel key binding, Mac
     * integration, the saved extended state and bounds, and a blank placeholder content. The
     * repository is opened later, through startupCompleted or refreshStartPage.
     */
    public MainWindow() {
        menuItemListeners = new ArrayList<PropertyChangeListener>();

        setTitle("Branolio");
        setIconImage(Main.APPLICATION_ICON);
        // The binding is made on the root pane, so it survives every later setContentPane call.
        bindCancelKey();

        if (SystemUtils.IS_OS_MAC_OSX) {
            getRootPane().putClientProperty("apple.awt.brushMetalLook", Boolean.TRUE);
            try {
                // The integration class is loaded by name through reflection inside the Mac-only
                // branch. A failure, whether the class cannot be found or its constructor throws,
                // is logged as a warning and the frame carries on without it.
                Class.forName("com.branolio.util.OSXIntegration").getConstructor()
                    .newInstance();
            } catch (Exception e) {
                log.warn("Failed to load the OSXIntegration class", e);
            }
        }

        WindowUtils.createAndInstallRepaintWindowFocusListener(this);
        // The extended state is applied before WindowBounds restores the saved normal bounds.
        setExtendedState(AppSettings.getInstance().getInt(com.branolio.config.AppSettings.windowState));
        WindowBounds.restoreBounds(this, com.branolio.config.AppSettings.windowBounds);
        // Leaves a blank panel in place until showStatusMessage, showWelcomeScreen or
        // showMainContent replaces it.
        initEmptyContent();
    }

    /**
     * Runs registration, backup and database initialization and shows the main
     * window.
     */
    public void open2() {
        // The early return stops a second open while one repository is already loaded.
        // restoreBackup reaches open2 only after closing, when the flag is false again.
        if (repositoryOpen) {
            return;
        }

        // The licence check runs on the calling thread and gets this frame as dialog parent. When
        // the licence is invalid, the welcome page is shown through the event queue and nothing is
        // opened.
        if (!LicenseManager.isLicenseValid(this, System.currentTimeMillis(), Main.APPLICATION_DATE)) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showWelcomeScreen();
                }
            });
            return;
        }

        // prepareRepository can run the setup wizard or show confirmation dialogs. When it returns
        // false, the welcome page is shown instead of opening.
        if (!prepareRepository()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showWelcomeScreen();
                }
            });
            return;
        }

        // Opening runs on its own thread so the event thread is free to paint the status message.
        // openRepository hands its UI work back through invokeLater and invokeAndWait.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        showStatusMessage(I18nSupport.getString(
                            "repository.action.open.status.opening"));
                    }
                });

                // The repository folder is read from the settings at the moment the thread runs.
                File databaseFolder = AppSettings.getInstance()
                    .getFileValue(com.branolio.config.AppSettings.repositoryDir);
                openRepository(databaseFolder);
            }
        }).start();
    }

    /**
     * Returns true once the database exists, any lock warning has been accepted, and a writable
     * backup folder has been given to the Repository. When no database exists, it runs
     * NewRepositoryWizard and returns false, so the caller shows the welcome page.
     */
    private boolean prepareRepository() {
        File databaseFolder = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.repositoryDir);
        if (!Repository.isDatabaseCreated(databaseFolder)) {
            NewRepositoryWizard.runWizard();
            return false;
        }

        // Only an explicit No stops the open. Closing the dialog returns CLOSED_OPTION (-1), which
        // is not NO_OPTION, so opening continues just as it does after Yes.
        if (Repository.isDatabaseAlreadyOpen(databaseFolder)) {
            DesktopUtils.bringToFront(this);
            int messageResponse = JOptionPane.showConfirmDialog(this,
                I18nSupport.getString("repository.message.databaselockwarning"),
                I18nSupport.getString("repository.action.open"),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (messageResponse == JOptionPane.NO_OPTION) {
                return false;
            }
        }

        File backupFolder = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.backupDir);
        // When the configured backup folder is not writable, CheckLocationDialog picks a folder.
        // Its absolute path is stored back into the settings, so the next start uses it.
        if (!backupFolder.canWrite()) {
            DesktopUtils.bringToFront(this);
            backupFolder = CheckLocationDialog.checkLocation(this, backupFolder);
            AppSettings.getInstance().setValue(com.branolio.config.AppSettings.backupDir,
                backupFolder.getAbsolutePath());
        }
        // The backup folder is set here, before openRepository runs the startup backup and
        // schedules the automatic one.
        Repository.getInstance().setBackupFolder(backupFolder);
        return true;
    }

    /**
     * Runs on a worker thread, from open2 or WelcomePanel.openDatabase. On success it loads the
     * data, starts a background backup and builds the workspace. On failure it shows the welcome
     * page and an error dialog.
     */
    private void openRepository(final File databaseFolder) {
        // Scheduled backup and synchronization are configured from the current settings before
        // open. Synchronization is enabled only in CLIENT mode with its scheduled option selected,
        // so a server or standalone repository never schedules SyncJob, even when that option is
        // on.
        Repository.getInstance().setAutomaticBackupJobClass(BackupJob.class);
        Repository.getInstance().setAutomaticBackupCronExpression(
            AppSettings.getInstance().getString(com.branolio.config.AppSettings.backupAutosaveRunningPattern));
        Repository.getInstance().setAutomaticBackupCount(
            AppSettings.getInstance().getInt(com.branolio.config.AppSettings.backupCopiesNumber));
        Repository.getInstance().setAutomaticBackupEnabled(
            AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.backupAutosaveRunningEnabled));
        Repository.getInstance().setAutomaticSynchronizationJobClass(com.branolio.ui.sync.SyncJob.class);
        Repository.getInstance().setAutomaticSynchronizationCronExpression(
            AppSettings.getInstance().getString(com.branolio.config.AppSettings.synchronizationScheduledPattern));
        Repository.getInstance().setAutomaticSynchronizationEnabled(getMode().equals(RunMode.CLIENT)
            && AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.synchronizationScheduledSelected));

        try {
            // The user name comes from getUsername. The last argument is true for STANDALONE and
            // SERVER and false for CLIENT.
            Repository.getInstance().open(databaseFolder, getUsername(), !getMode().equals(RunMode.CLIENT));
            // Set only after open succeeds, so a failed open leaves closeRepository with nothing to tear
            // down.
            repositoryOpen = true;
        } catch (final Exception exception) {
            log.error("Failed to connect to the database", exception);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showWelcomeScreen();
                    DesktopUtils.bringToFront(MainWindow.this);

                    if (exception instanceof NewerRepositoryException) {
                        NewerRepositoryException e = (NewerRepositoryException)
                            exception;
                        JOptionPane.showMessageDialog(MainWindow.this,
                            I18nSupport.getStringWithFormat(
                                "repository.message.newerdatabasewarning",
                                new Object[]{e.getDatabaseVersion(), e.getApplicationVersion()}
                            ),
                            I18nSupport.getString("repository.action.open"),
                            JOptionPane.ERROR_MESSAGE);

                    } else {
                        // The option order sets the return codes: index 0 is YES_OPTION (restore),
                        // index 1 is NO_OPTION (export the log), and index 2 or closing the dialog
                        // does nothing. options[1] is the default button, so pressing Enter
                        // exports the log.
                        Object[] options = {
                            I18nSupport.getString("backup.action.restore"),
                            I18nSupport.getString("application.action.exportlog"),
                            I18nSupport.getString("common.action.cancel")};
                        int choice = JOptionPane.showOptionDialog(MainWindow.this,
                            I18nSupport.getString("repository.message.openfailed"),
                            I18nSupport.getString("repository.action.open"),
                            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null,
                            options, options[1]);
                        if (choice == JOptionPane.YES_OPTION) {
                            ActionManager.getInstance().getAction(ActionIds.BACKUP_RESTORE)
                                .actionPerformed(null);
                        } else if (choice == JOptionPane.NO_OPTION) {
                            Log4jHelper.exportLog(MainWindow.this);
                        }
                    }
                }
            });
            // Returning here skips the data load and the workspace, so repositoryOpen stays false
            // and the welcome page shown above remains.
            return;
        }

        Repository.getInstance().getData(); // loads the data before the main content is shown
        // The startup backup runs on a separate thread so the workspace is not held up.
        // validateBackup checks the file that backup returned, and any failure in either call is
        // only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Repository.validateBackup(Repository.getInstance().backup());
                } catch (Exception e) {
                    log.warn("Failed to create backup on startup", e);
                }
            }
        }).start();

        try {
            // invokeAndWait holds this worker until the workspace is fully built. It throws when
            // called on the event thread, which is why openRepository is reached only from worker
            // threads.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    showMainContent();
                }
            });
        } catch (Exception e) {
            log.warn("Failed to invokeAndWait", e);
        }
    }

    /**
     * tryCloseRepository closes the open repository through closeRepository(false); false means the user kept it
     * open, so nothing is restored. The restore itself runs on a new thread.
     */
    public void restoreBackup(final File backupFile) {
        // Returns without restoring when the user chose to keep the open repository.
        if (!tryCloseRepository()) {
            return;
        }

        // The restore runs on a worker thread after a status message has been queued on the event
        // thread.
        new Thread(new Runnable() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        showStatusMessage(I18nSupport.getString(
                            "backup.action.restore.status.restoring"));
                    }
                });

                try {
                    File databaseFolder = AppSettings.getInstance()
                        .getFileValue(com.branolio.config.AppSettings.repositoryDir);
                    // The backup is restored into the configured repository folder. open2 then
                    // repeats the licence check, prepareRepository and the open on a new worker
                    // thread.
                    Repository.getInstance().restore(backupFile, databaseFolder);
                    open2();
                } catch (Exception e) {
                    showWelcomeScreen();
                    String title = I18nSupport.getString("backup.action.restore");
                    String message = I18nSupport.getStringWithFormat(
                        "backup.message.restorefailed", new Object[]{e.getMessage()});
                    String closeLabel = I18nSupport.getString("common.action.close");
                    JOptionPane.showOptionDialog(MainWindow.this, message, title,
                        JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null,
                        new Object[]{closeLabel}, null);
                }
            }
        }).start();
    }

    /**
     * Blank placeholder that the constructor installs. It already carries the welcome menu bar, so
     * exit and options are reachable before anything is loaded.
     */
    private void initEmptyContent() {
        JPanel panel = new JPanel();
        panel.setOpaque(true);
        panel.setBackground(new Color(217, 222, 229));
        if (SystemUtils.IS_OS_MAC_OSX) {
            panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
        }
        setJMenuBar(createWelcomeMenuBar());
        setContentPane(panel);
        // validate is needed after setContentPane so the new pane is laid out and painted.
        validate();
    }

    /**
     * releaseWelcomePanel runs first, so the settings listener of a WelcomePanel already on screen
     * is removed before the new panel's constructor registers its own. Without it, every call
     * would leave one more folder listener on AppSettings.
     */
    private void showWelcomeScreen() {
        releaseWelcomePanel();
        setJMenuBar(createWelcomeMenuBar());
        setContentPane(new WelcomePanel());
        validate();
    }

    /**
     * Acts only when the current content is a WelcomePanel. The outer class can read the inner
     * class's private folderChangeListener field.
     */
    private void releaseWelcomePanel() {
        if (getContentPane() instanceof WelcomePanel) {
            AppSettings.getInstance().removeListener(
                ((WelcomePanel) getContentPane()).folderChangeListener);
        }
    }

    /**
     * Replaces any current content with a centred label and a progress icon. Worker threads call
     * it through invokeLater while opening or restoring. Because a WelcomePanel may be the content
     * being replaced, its folder listener is released first.
     */
    public void showStatusMessage(String message) {
        releaseWelcomePanel();
        JLabel messageLabel = new JLabel(message);
        messageLabel.setIcon(IconCache.getInstance().loadIcon(
            "com/branolio/ui/images/status-progress.gif"));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(true);
        panel.setBackground(new Color(217, 222, 229));
        panel.add(messageLabel, BorderLayout.CENTER);
        if (SystemUtils.IS_OS_MAC_OSX) {
            panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
        }
        setJMenuBar(createWelcomeMenuBar());
        setContentPane(panel);
        validate();
    }

    /**
     * Must run on the event thread; openRepository calls it through invokeAndWait. The order
     * matters. viewSelector must exist before createToolbar adds it to the toolbar. createToolbar
     * sets billingButton and statusBar, which rebuildViewList and updateTaskLabel then use.
     * createTimerWindow must register the primary frame before updateTaskLabel casts it.
     */
    private void showMainContent() {
        // Stores the current bounds and extended state of the window registered under dialogKey
        // before the workspace is built.
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.windowBounds,
            WindowManager.getInstance().getFrame(
                DialogKeys.dialogKey).getBounds());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.windowState,
            WindowManager.getInstance().getFrame(
                DialogKeys.dialogKey).getExtendedState());

        // Unlike the welcome menu bar, this one is built from the repository's data and the
        // current mode, so it needs an open repository.
        setJMenuBar(createMenuBar());

        contentHolder = new JPanel(new BorderLayout());
        viewSelector = new ViewSwitcher();

        JPanel rootPanel = new JPanel(new BorderLayout());
        rootPanel.add(createToolbar(), BorderLayout.NORTH);
        rootPanel.add(contentHolder, BorderLayout.CENTER);
        setContentPane(rootPanel);

        // rebuildViewList ends in setSection, which needs contentHolder, viewSelector and
        // billingButton, all created just above.
        rebuildViewList();
        validate();

        // updateTaskLabel below looks up the primary frame, so the mini timer window has to be
        // registered first.
        createTimerWindow();

        final StopWatch stopWatch = TimingContext.getInstance().getStopWatch();

        // Stop watch events can arrive off the event thread, for example from sessions started on
        // new threads by the task menu items. The label is therefore refreshed through
        // invokeLater.
        taskLabelListener = new StopWatchAdapter() {
            @Override
            public void stateChanged(StopWatchEvent event) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateTaskLabel();
                    }
                });
            }
        };
        stopWatch.addStopWatchListener(taskLabelListener);
        // Sets the label once now, so it matches the stop watch state before any event arrives.
        updateTaskLabel();

        // When the stop watch is STOPPED and the event carries a session, TIMEENTRY_ADD runs on
        // the event thread with that session as its argument. Stopping a timer therefore leads
        // straight into adding a time entry.
        timerStateListener = new StopWatchAdapter() {
            @Override
            public void stateChanged(StopWatchEvent event) {
                final Session session = event.getSession();
                if (stopWatch.getState().equals(StopWatch.State.STOPPED) && session != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            BaseAction timeEntryAdd = ActionManager.getInstance()
                                .getAction(ActionIds.TIMEENTRY_ADD);
                            timeEntryAdd.setArguments(new Object[]{session});
                            timeEntryAdd.actionPerformed(null);
                        }
                    });
                }
            }
        };
        stopWatch.addStopWatchListener(timerStateListener);

        // Only task removal is handled. When the deleted task belongs to the active session, that
        // session's task is set to null, so the session no longer refers to the removed task.
        taskDAOListener = new TaskDAOListener() {
            public void taskAdded(TaskDAOEvent event) {
            }

            public void taskChanged(TaskDAOEvent event) {
            }

            public void taskMoved(TaskDAOEvent event) {
            }

            public void taskRemoved(TaskDAOEvent event) {
                Task task = event.getTask();
                if (stopWatch.getActiveSession() != null &&
                    task.equals(stopWatch.getActiveSession().getTask())) {
                    stopWatch.getActiveSession().setTask(null);
                }
            }
        };
        Repository.getInstance().getDAOAccess().getTaskDAO().addTaskDAOListener(taskDAOListener);

        setupTimerSettings();

        // On Mac the dock timer panel is created every time, but it is attached to the stop watch
        // only when the badge setting is on. doClose removes it whether or not it was attached.
        // The dock menu is built from createDockMenuItems.
        if (SystemUtils.IS_OS_MAC_OSX) {
            powerEventListener = new DockTimerPanel();
            if (AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.dockIconBadgeVisible)) {
                TimingContext.getInstance().getStopWatch().addStopWatchListener(powerEventListener);
            }

            DesktopUtils.setDockMenu(buildPopupMenu(createDockMenuItems()));
        }

        setupTrayIcon();

        listenForDockIconPreference();

        // The financial-year start date from the data is pushed into the two shared DateRange
        // constants on every business change. It is also set once right away, so both ranges are
        // correct before the first change event.
        timeRangeListener = new BusinessDAOListener() {
            public void businessChanged(BusinessDAOEvent event) {
                DateRange.THIS_FINANCIAL_YEAR.setFinancialYearStartDate(
                    Repository.getInstance().getData().getFinancialYearStartDate());
                DateRange.LAST_FINANCIAL_YEAR.setFinancialYearStartDate(
                    Repository.getInstance().getData().getFinancialYearStartDate());
            }
        };
        Repository.getInstance().getDAOAccess().getBusinessDAO()
            .addBusinessDAOListener(timeRangeListener);
        DateRange.THIS_FINANCIAL_YEAR.setFinancialYearStartDate(
            Repository.getInstance().getData().getFinancialYearStartDate());
        DateRange.LAST_FINANCIAL_YEAR.setFinancialYearStartDate(
            Repository.getInstance().getData().getFinancialYearStartDate());

        // Rebuilds the section list only when a feature flag in the data no longer matches the
        // visible sections.
        businessChangeListener = new BusinessDAOListener() {
            public void businessChanged(BusinessDAOEvent event) {
                refreshViewsIfChanged();
            }
        };
        Repository.getInstance().getDAOAccess().getBusinessDAO()
            .addBusinessDAOListener(businessChangeListener);

        // doClose stores whether dialogKey was the current window at close. A session that ended
        // with the frameKey window current saves false, so this open runs APPLICATION_SWITCH_VIEW
        // once.
        if (!AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.startWithDefaultView)) {
            ActionManager.getInstance().getAction(ActionIds.APPLICATION_SWITCH_VIEW)
                .actionPerformed(null);
        }
        // Thumbnail buttons are shown while a repository is open. setVisible hides them on the
        // first show, and doClose hides them again unless the close is forced.
        WindowsTaskbar.setThumbnailButtonsVisible(this, true);

        // The timer state file sits under the repository folder. File joins the child path to the
        // parent, so the leading slash does not make the path absolute.
        File storeFile = new File(Repository.getInstance().getRepositoryFolder(),
            "/data/branolio-timer.json");
        TimingContext.getInstance().getStorage().setFile(storeFile);
        // The snapshot is restored only when it was saved in a state other than STOPPED, so a
        // stopped timer starts clean.
        StopWatchSnapshot snapshot = TimingContext.getInstance().getStorage().loadState();
        if (!snapshot.getStopWatch().getState().equals(StopWatch.State.STOPPED)) {
            restoreTimer(snapshot);
        }
    }

    /**
     * Copies a saved stop watch into the live one and tells the user. A snapshot saved while
     * RUNNING first gets its active session's last stop date set to the snapshot timestamp. A
     * failure there is logged and the restore still goes on.
     */
    private void restoreTimer(StopWatchSnapshot snapshot) {
        StopWatch stopWatch = snapshot.getStopWatch();
        if (stopWatch.getState().equals(StopWatch.State.RUNNING)) {
            try {
                stopWatch.getActiveSession().setLastStopDate(snapshot.getTimestamp());
            } catch (Exception e) {
                log.warn("Cannot pause restored timer", e);
            }
        }
        // The live stop watch's sessions and active session are replaced with those from the
        // snapshot.
        TimingContext.getInstance().getStopWatch().setSessions(snapshot.getStopWatch().getSessions());
        TimingContext.getInstance().getStopWatch().setActiveSession(snapshot.getStopWatch().getActiveSession());
        JOptionPane.showMessageDialog(WindowManager.getInstance().getCurrentFrame(),
            I18nSupport.getString("timer.message.restore"),
            I18nSupport.getString("timer.action.restore"),
            JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Despite its name, this keeps the global hotkeys in line with the settings. They are
     * registered at open when enabled. Turning them off unregisters all of them, and turning them
     * on registers the stored bindings. A change to the bindings registers them again only while
     * hotkeys are enabled. For example, editing the bindings while disabled registers nothing
     * until they are enabled.
     */
    private void listenForDockIconPreference() {
        if (AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.globalHotkeysEnabled)) {
            GlobalHotkeys.register((HotkeyBindings) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.globalHotkeys));
        }

        dockIconListener = new SettingChangeListener() {
            public void settingChanged(SettingChangeEvent event) {
                Setting setting = event.getSetting();
                if (setting.equals(com.branolio.config.AppSettings.globalHotkeysEnabled)) {
                    if ((Boolean) event.getNewValue()) {
                        GlobalHotkeys.register((HotkeyBindings) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.globalHotkeys));
                    } else {
                        GlobalHotkeys.unregisterAll();
                    }
                } else if (setting.equals(com.branolio.config.AppSettings.globalHotkeys)) {
                    if (AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.globalHotkeysEnabled)) {
                        GlobalHotkeys.register((HotkeyBindings) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.globalHotkeys));
                    }
                }
            }
        };
        AppSettings.getInstance().addListener(dockIconListener);
    }

    /**
     * Counterpart used by doClose: it removes the settings listener and unregisters every global
     * hotkey.
     */
    private void removeDockIconListener() {
        AppSettings.getInstance().removeListener(dockIconListener);
        dockIconListener = null;

        GlobalHotkeys.unregisterAll();
    }

    /**
     * When a system tray is supported, the tray gets the popup menu, the stopped-state icon, a
     * refresh timer, a stop watch listener and a mouse listener. On Windows and Linux, activating
     * the tray icon runs WINDOW_SHOW. The visibility, minimize-to-tray and close-mode settings are
     * applied after that block, and a settings listener keeps them current.
     */
    private void setupTrayIcon() {
        if (TrayManager.isSupported()) {
            final TrayManager tray = TrayManager.getInstance();
            Image image = IconCache.toImage(
                TimingContext.getInstance().getIcon(StopWatch.State.STOPPED));
            tray.attachToTray(buildPopupMenu(createTrayMenuItems()), image);
            if (SystemUtils.IS_OS_WINDOWS || SystemUtils.IS_OS_LINUX) {
                TrayManager.getInstance().addActionListener(
                    ActionManager.getInstance().getAction(ActionIds.WINDOW_SHOW));
            }

            trayRefreshTimer = new Timer(60000, new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    updateTrayStatus();
                }
            });

            final StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
            // RUNNING and PAUSED both start the refresh timer, because updateTrayStatus shows
            // elapsed time in both states. STOPPED stops it. Each event also swaps the tray icon
            // for the one matching the new state.
            trayTimerListener = new StopWatchAdapter() {
                @Override
                public void stateChanged(StopWatchEvent event) {
                    if (stopWatch.getState().equals(StopWatch.State.RUNNING)) {
                        trayRefreshTimer.start();
                    } else if (stopWatch.getState().equals(StopWatch.State.PAUSED)) {
                        trayRefreshTimer.start();
                    } else if (stopWatch.getState().equals(StopWatch.State.STOPPED)) {
                        trayRefreshTimer.stop();
                    }

                    TrayManager.getInstance().setImage(
                        IconCache.toImage(TimingContext.getInstance()
                            .getIcon(stopWatch.getState())));
                    updateTrayStatus();
                }
            };
            stopWatch.addStopWatchListener(trayTimerListener);

            // Moving the mouse over the tray icon refreshes the tooltip, so the elapsed time is
            // current when the user hovers.
            trayMouseListener = new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    updateTrayStatus();
                }
            };
            TrayManager.getInstance().addMouseMotionListener(trayMouseListener);

            updateTrayStatus();
        }

        // When the tray icon is visible and the reminder option is on, a stopped-timer message is
        // shown in the tray at open.
        if (AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.trayIconVisible)) {
            TrayManager.getInstance().show();
            if (AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.trayIconReminderEnabled)) {
                TrayManager.getInstance().showMessage("",
                    I18nSupport.getString("timer.status.stopped"),
                    TrayManager.MessageLevel.INFO);
            }
        }
        // Minimize-to-tray follows the tray-visibility setting, and the close behaviour comes from
        // the CloseMode stored in the settings.
        WindowManager.getInstance().setMinimizeToTray(AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.trayIconVisible));
        WindowManager.getInstance().setCloseMode(
            (CloseMode) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.trayMinimizeMethod));

        // Keeps the tray, minimize-to-tray and close mode in step when the matching preferences
        // change while the repository is open.
        preferencesListener = new SettingChangeListener() {
            public void settingChanged(SettingChangeEvent event) {
                Setting setting = event.getSetting();
                if (setting.equals(com.branolio.config.AppSettings.trayIconVisible)) {
                    if ((Boolean) event.getNewValue()) {
                        TrayManager.getInstance().show();
                    } else {
                        TrayManager.getInstance().hide();
                    }
                    WindowManager.getInstance().setMinimizeToTray(AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.trayIconVisible));
                } else if (setting.equals(com.branolio.config.AppSettings.trayMinimizeMethod)) {
                    WindowManager.getInstance().setCloseMode(
                        (CloseMode) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.trayMinimizeMethod));
                }
            }
        };
        AppSettings.getInstance().addListener(preferencesListener);
    }

    /**
     * Undoes setupTrayIcon. The preferences listener is removed in every case, and the tray parts
     * only when a tray is supported, since only then were they created. Minimize-to-tray is then
     * turned off and the current window is brought forward.
     */
    private void teardownTrayIcon() {
        AppSettings.getInstance().removeListener(preferencesListener);
        preferencesListener = null;

        if (TrayManager.isSupported()) {
            trayRefreshTimer.stop();
            trayRefreshTimer = null;

            TimingContext.getInstance().getStopWatch()
                .removeStopWatchListener(trayTimerListener);
            trayTimerListener = null;

            TrayManager.getInstance().removeMouseMotionListener(trayMouseListener);
            trayMouseListener = null;

            TrayManager.getInstance().removeActionListener(
                ActionManager.getInstance().getAction(ActionIds.WINDOW_SHOW));
            TrayManager.getInstance().hide();
        }
        WindowManager.getInstance().setMinimizeToTray(false);
        WindowManager.getInstance().bringToFront();
    }

    /**
     * The mini timer window is registered under the frame key. Saved bounds are restored, then
     * the saved size is applied again explicitly.
     */
    private void createTimerWindow() {
        // Builds the mini timer window around the shared stop watch and registers it under
        // frameKey. updateTaskLabel, doClose and the window switching all look it up there.
        MiniWindow mainPanel = new MiniWindow(TimingContext.getInstance().getStopWatch());
        WindowManager.getInstance().register(DialogKeys.frameKey, mainPanel);
        WindowBounds.restoreBounds(mainPanel, com.branolio.config.AppSettings.miniWindowBounds);

        // apply the saved size explicitly
        mainPanel.setSize(AppSettings.getInstance().getRectangle(com.branolio.config.AppSettings.miniWindowBounds).getSize());

        mainPanel.setTitle("Branolio");
        mainPanel.setIconImage(Main.APPLICATION_ICON);

        // Each button of the mini window runs a shared ActionManager action. Its enabled state
        // follows those actions, and doClose resets them with resetActions.
        mainPanel.setStartAction(ActionManager.getInstance()
            .getAction(ActionIds.TIMER_NEW));
        mainPanel.setPauseAction(ActionManager.getInstance()
            .getAction(ActionIds.TIMER_TOGGLE));
        mainPanel.setSaveAction(ActionManager.getInstance()
            .getAction(ActionIds.TIMER_STOP));
        mainPanel.setEditAction(ActionManager.getInstance()
            .getAction(ActionIds.TIMER_EDIT));
        mainPanel.setResetAction(ActionManager.getInstance()
            .getAction(ActionIds.TIMER_DISCARD_TIME));
        mainPanel.setTimerAction(ActionManager.getInstance()
            .getAction(ActionIds.TIMERS));
        mainPanel.setMinimizeAction(ActionManager.getInstance()
            .getAction(ActionIds.WINDOW_MINIMIZE));
        mainPanel.setMaximizeAction(ActionManager.getInstance()
            .getAction(ActionIds.APPLICATION_SWITCH_VIEW));
        mainPanel.setCloseAction(ActionManager.getInstance()
            .getAction(ActionIds.WINDOW_CLOSE));

        // The cast assumes the mini window's content pane is a JPanel. The custom-timer shortcut
        // is bound on that panel.
        MiniWindow.bindShortcut((JPanel) mainPanel.getContentPane(), ActionManager.getInstance()
            .getAction(ActionIds.TIMER_NEW_CUSTOM), null);
    }

    public boolean isRepositoryOpen() {
        return repositoryOpen;
    }

    /**
     * Main calls this once start-up is done and the setup is complete: the repository opens.
     */
    public void startupCompleted() {
        open2();
    }

    /**
     * After the setup wizard: a repository that now exists is opened and the main window shows
     * its views; without one, the start page is shown again.
     */
    public void refreshStartPage() {
        if (repositoryOpen) {
            return;
        }
        // The check runs later on the event thread. If the wizard created the database, open2 goes
        // through the licence check and prepareRepository there and then opens on its worker
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (Repository.isDatabaseCreated(AppSettings.getInstance().getFileValue(
                    com.branolio.config.AppSettings.repositoryDir))) {
                    open2();
                } else {
                    showWelcomeScreen();
                }
            }
        });
    }

    /**
     * Reads the stored mode as a RunMode. Callers call equals on the result, so the setting must
     * hold a RunMode.
     */
    public RunMode getMode() {
        return (RunMode) AppSettings.getInstance().getRawValue(
            com.branolio.config.AppSettings.applicationMode);
    }

    /**
     * The menus follow the mode (Account in client mode, Server in server mode).
     */
    public void setMode(RunMode mode) {
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.applicationMode, mode);
        // Only the menu bar is rebuilt. The synchronization schedule and the open arguments were
        // fixed in openRepository, so they follow the new mode only at the next open.
        if (repositoryOpen) {
            setJMenuBar(createMenuBar());
            validate();
        }
    }

    /**
     * The user the repository is opened for: the built-in admin of a standalone repository, the
     * account of a client repository, none for a server.
     */
    private String getUsername() {
        if (getMode().equals(RunMode.STANDALONE)) {
            return "admin";
        }
        if (getMode().equals(RunMode.CLIENT)) {
            // Uses the most recent client account settings. Without any, the name is null.
            UserRepositorySettings settings = UserRepositorySettings.getLatestUserRepositorySettings();
            return settings != null ? settings.getUsername() : null;
        }
        return null;
    }

    /**
     * When more people are active than the licence has seats, says so and opens the people
     * manager, where the administrator deactivates the extra accounts.
     */
    public void enforceUserLimit() {
        // Example: 7 active people and 5 licensed seats shows the warning with 7 and 5 and then
        // opens PEOPLE_MANAGE. With 5 and 5, nothing happens.
        int activePeople = Repository.getInstance().getData().getPeopleActive().size();
        int licensedSeats = PersonTable.getLicensedUserCount();
        if (activePeople > licensedSeats) {
            JOptionPane.showMessageDialog(this,
                I18nSupport.getStringWithFormat("license.registration.userslimitexceeded",
                    new Object[]{activePeople, licensedSeats}),
                I18nSupport.getString("license.registration"), JOptionPane.WARNING_MESSAGE);
            ActionManager.getInstance().getAction(ActionIds.PEOPLE_MANAGE).actionPerformed(null);
        }
    }

    /**
     * The scale of the default screen (2.0 on a 200% display), 1 without a screen.
     */
    public static float getUiScale() {
        if (GraphicsEnvironment.isHeadless()) {
            return 1f;
        }
        return (float) GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
            .getDefaultConfiguration().getDefaultTransform().getScaleX();
    }

    /**
     * Returns true when closing may go ahead. With the stop watch stopped, it returns true without
     * a dialog. Otherwise Yes stops the watch and returns false, and stopping fires
     * timerStateListener, which opens the time-entry dialog for that session. No cancels the
     * running session, empties all sessions and returns true. Cancel, or closing the dialog
     * (CLOSED_OPTION), returns false.
     */
    public boolean confirmStopTimerOnClose() {
        StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
        if (!stopWatch.getState().equals(StopWatch.State.STOPPED)) {
            JFrame parent = WindowManager.getInstance().getCurrentFrame();
            String title = I18nSupport.getString("repository.action.close");
            // getCurrentFrame can be null here, and then the dialog has no parent and nothing is
            // brought to front.
            if (parent != null) {
                DesktopUtils.bringToFront(parent);
            }

            String message = I18nSupport.getString("timer.message.saveonclose");
            Object[] options = new Object[]{I18nSupport.getString("common.action.yes"),
                I18nSupport.getString("common.action.no"),
                I18nSupport.getString("common.action.cancel")};
            int choice = JOptionPane.showOptionDialog(parent, message, title,
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
                options[0]);
            if (choice == JOptionPane.YES_OPTION) {
                stopWatch.stop();
                return false;
            } else if (choice == JOptionPane.NO_OPTION) {
                stopWatch.cancel();
                stopWatch.setSessions(new ArrayList<Session>());
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * A non-forced close, which asks about a running timer first.
     */
    public boolean tryCloseRepository() {
        return closeRepository(false);
    }

    /**
     * Returns false only when the user keeps the repository open. When nothing is open, it returns
     * true without doing anything. force skips the timer question and is passed on to doClose.
     */
    public boolean closeRepository(boolean force) {
        if (repositoryOpen) {
            if (!force) {
                if (!confirmStopTimerOnClose()) {
                    return false;
                }
            }

            doClose(force);
        }
        return true;
    }

    /**
     * Tears down in roughly the reverse order of showMainContent: first the section and the UI
     * references, then every listener, the saved timer state, the tray, dock and hotkeys, and the
     * mini window. After that it clears the flag, takes the optional exit backup, closes the store
     * and resets the actions.
     */
    private void doClose(boolean force) {
        // The section is deactivated before its references are dropped, matching what setSection
        // does when it switches sections.
        contentHolder.remove(currentView.getView().getComponent());
        contentHolder.validate();
        currentView.deactivate();

        getContentPane().removeAll();
        setContentPane(new JPanel());
        validate();

        currentView = null;
        contentHolder = null;
        viewSelector = null;
        visibleViews.clear();
        visibleViews = null;

        // The status bar is detached from the stop watch it was built with before the reference is
        // dropped.
        statusBar.detach();
        statusBar = null;

        TimingContext.getInstance().getStopWatch()
            .removeStopWatchListener(taskLabelListener);
        taskLabelListener = null;

        TimingContext.getInstance().getStopWatch()
            .removeStopWatchListener(timerStateListener);
        timerStateListener = null;

        Repository.getInstance().getDAOAccess().getTaskDAO()
            .removeTaskDAOListener(taskDAOListener);
        taskDAOListener = null;

        removeTimerSettings();
        // Writes the stop watch to the file set in showMainContent. After listeners are removed,
        // the next showMainContent's loadState restores it unless it is STOPPED.
        TimingContext.getInstance().getStorage().saveState();

        if (SystemUtils.IS_OS_MAC_OSX) {
            TimingContext.getInstance().getStopWatch()
                .removeStopWatchListener(powerEventListener);
            powerEventListener = null;

            // An empty item array gives an empty PopupMenu, which replaces the dock menu of the
            // closed repository.
            DesktopUtils.setDockMenu(buildPopupMenu(new Object[0]));
        }

        teardownTrayIcon();
        removeDockIconListener();

        Repository.getInstance().getDAOAccess().getBusinessDAO()
            .removeBusinessDAOListener(timeRangeListener);
        timeRangeListener = null;

        Repository.getInstance().getDAOAccess().getBusinessDAO()
            .removeBusinessDAOListener(businessChangeListener);
        businessChangeListener = null;

        // The mini window bounds are saved before the window is disposed below. createTimerWindow
        // restores them at the next open.
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.miniWindowBounds,
            WindowManager.getInstance().getFrame(DialogKeys.frameKey).getBounds());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.startWithDefaultView,
            WindowManager.getInstance().getCurrentKey().equals(DialogKeys.dialogKey));
        // When the mini window is the current one, it is hidden and dialogKey becomes current.
        // That leaves the window that will show the welcome page as the current window.
        if (WindowManager.getInstance().getCurrentKey().equals(DialogKeys.frameKey)) {
            WindowManager.getInstance().getCurrentFrame().setVisible(false);
            WindowManager.getInstance().setCurrentKey(DialogKeys.dialogKey);
        }

        if (!force) {
            WindowsTaskbar.setThumbnailButtonsVisible(this, false);
        }
        // The mini window is released, taken off the taskbar (unless forced), unregistered and
        // only then disposed. Unregistering first means WindowManager no longer returns a disposed
        // window.
        MiniWindow mainPanel = (MiniWindow) WindowManager.getInstance().getFrame(
            DialogKeys.frameKey);
        mainPanel.release();
        if (!force) {
            WindowsTaskbar.detachTaskbarButton(mainPanel);
        }
        WindowManager.getInstance().unregister(DialogKeys.frameKey);
        mainPanel.dispose();

        // A forced close skips the welcome page, the taskbar changes and the gc call, and leaves
        // the frame with the empty panel set above.
        if (!force) {
            showWelcomeScreen();
        }
        // The flag is cleared before the exit backup and before Repository.close, so a failure
        // after this point still leaves the frame marked closed.
        repositoryOpen = false;

        log.debug("About to close the database connection.");

        // The exit backup is optional. Its failure is only logged, and the store is closed either
        // way.
        if (AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.backupAutosaveExitEnabled)) {
            try {
                Repository.getInstance().backup();
            } catch (Exception e) {
                log.warn("Failed to backup data on close", e);
            }
        }

        Repository.getInstance().close();
        // Dropping these strong references lets the weakly registered popup menu listeners be
        // collected.
        menuItemListeners.clear();

        ActionManager.getInstance().resetActions();
        if (!force) {
            System.gc();
        }
    }

    /**
     * Applies the timer settings to the idle detector and the three reminders, then chooses the
     * active reminder with updateTimerState. Settings store minutes and the timers take
     * milliseconds. For example, an idle threshold of 15 gives 15 * 60 = 900, then 900 * 1000L =
     * 900000 ms.
     */
    private void setupTimerSettings() {
        final AppSettings settings = AppSettings.getInstance();
        final IdleDetector idleMonitor = TimingContext.getInstance().getIdleTimer();
        idleMonitor.setThreshold(settings.getInt(com.branolio.config.AppSettings.idleThreshold) * 60 * 1000L);
        // Idle detection starts enabled only when the setting is on and the stop watch is already
        // RUNNING.
        idleMonitor.setEnabled(
            settings.getBoolean(com.branolio.config.AppSettings.idleEnabled) &&
            TimingContext.getInstance().getStopWatch().getState().equals(StopWatch.State.RUNNING));
        idleMonitor.setAction(
            ActionManager.getInstance().getAction(ActionIds.TIMER_NOTIFY_IDLE));

        // Each reminder gets the same value as threshold and interval. For example, 30 minutes
        // becomes 1800000 ms for both.
        final TimerAction startReminder = TimingContext.getInstance().getStartAction();
        startReminder.setEnabled(
            settings.getBoolean(com.branolio.config.AppSettings.timerStartReminderEnabled));
        startReminder.setThreshold(
            settings.getInt(com.branolio.config.AppSettings.timerStartReminderThreshold) * 60 * 1000L);
        startReminder.setInterval(
            settings.getInt(com.branolio.config.AppSettings.timerStartReminderThreshold) * 60 * 1000L);
        startReminder.setAction(
            ActionManager.getInstance().getAction(ActionIds.TIMER_START_REMINDER));

        final TimerAction resumeReminder = TimingContext.getInstance().getResumeAction();
        resumeReminder.setEnabled(
            settings.getBoolean(com.branolio.config.AppSettings.timerResumeReminderEnabled));
        resumeReminder.setThreshold(
            settings.getInt(com.branolio.config.AppSettings.timerResumeReminderThreshold) * 60 * 1000L);
        resumeReminder.setInterval(
            settings.getInt(com.branolio.config.AppSettings.timerResumeReminderThreshold) * 60 * 1000L);
        resumeReminder.setAction(
            ActionManager.getInstance().getAction(ActionIds.TIMER_RESUME_REMINDER));

        final TimerAction stopReminder = TimingContext.getInstance().getStopAction();
        stopReminder.setEnabled(
            settings.getBoolean(com.branolio.config.AppSettings.timerStopReminderEnabled));
        stopReminder.setThreshold(
            settings.getInt(com.branolio.config.AppSettings.timerStopReminderThreshold) * 60 * 1000L);
        stopReminder.setInterval(
            settings.getInt(com.branolio.config.AppSettings.timerStopReminderThreshold) * 60 * 1000L);
        stopReminder.setAction(
            ActionManager.getInstance().getAction(ActionIds.TIMER_STOP_REMINDER));

        // Stops all reminders and restarts only the one that matches the current state, so just
        // one reminder runs at a time.
        updateTimerState();

        // Threshold changes update threshold and interval without restarting any reminder. Enable
        // changes go through updateTimerState, which restarts the one that fits the state. An idle
        // enable change is still limited to a RUNNING stop watch.
        timerSettingsListener = new SettingChangeListener() {
            public void settingChanged(SettingChangeEvent event) {
                if (event.getSetting().equals(com.branolio.config.AppSettings.timerStartReminderThreshold)) {
                    int timeout = settings.getInt(com.branolio.config.AppSettings.timerStartReminderThreshold);
                    startReminder.setThreshold(timeout * 60 * 1000L);
                    startReminder.setInterval(timeout * 60 * 1000L);
                } else if (event.getSetting().equals(com.branolio.config.AppSettings.timerStartReminderEnabled)) {
                    boolean enabled = settings.getBoolean(com.branolio.config.AppSettings.timerStartReminderEnabled);
                    startReminder.setEnabled(enabled);
                    updateTimerState();
                } else if (event.getSetting().equals(com.branolio.config.AppSettings.timerResumeReminderThreshold)) {
                    int timeout = settings.getInt(com.branolio.config.AppSettings.timerResumeReminderThreshold);
                    resumeReminder.setThreshold(timeout * 60 * 1000L);
                    resumeReminder.setInterval(timeout * 60 * 1000L);
                } else if (event.getSetting().equals(com.branolio.config.AppSettings.timerResumeReminderEnabled)) {
                    boolean enabled = settings.getBoolean(com.branolio.config.AppSettings.timerResumeReminderEnabled);
                    resumeReminder.setEnabled(enabled);
                    updateTimerState();
                } else if (event.getSetting().equals(com.branolio.config.AppSettings.timerStopReminderThreshold)) {
                    int timeout = settings.getInt(com.branolio.config.AppSettings.timerStopReminderThreshold);
                    stopReminder.setThreshold(timeout * 60 * 1000L);
                    stopReminder.setInterval(timeout * 60 * 1000L);
                } else if (event.getSetting().equals(com.branolio.config.AppSettings.timerStopReminderEnabled)) {
                    boolean enabled = settings.getBoolean(com.branolio.config.AppSettings.timerStopReminderEnabled);
                    stopReminder.setEnabled(enabled);
                    updateTimerState();
                } else if (event.getSetting().equals(com.branolio.config.AppSettings.idleThreshold)) {
                    int timeout = settings.getInt(com.branolio.config.AppSettings.idleThreshold);
                    idleMonitor.setThreshold(timeout * 60 * 1000L);
                } else if (event.getSetting().equals(com.branolio.config.AppSettings.idleEnabled)) {
                    boolean enabled = settings.getBoolean(com.branolio.config.AppSettings.idleEnabled);
                    idleMonitor.setEnabled(enabled &&
                        TimingContext.getInstance().getStopWatch().getState()
                            .equals(StopWatch.State.RUNNING));
                }
            }
        };
        AppSettings.getInstance().addListener(timerSettingsListener);

        // Every stop watch state change switches the active reminder and re-evaluates idle
        // detection.
        timerChangeListener = new StopWatchAdapter() {
            @Override
            public void stateChanged(StopWatchEvent event) {
                updateTimerState();
            }
        };
        final StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
        stopWatch.addStopWatchListener(timerChangeListener);

        // Pausing on sleep is read once here and only on Mac. The settings listener above does not
        // handle it, so changing it takes effect at the next open. Sleep pauses the stop watch and
        // wake resumes it.
        if (settings.getBoolean(com.branolio.config.AppSettings.timerPauseOnSleepEnabled) && SystemUtils.IS_OS_MAC_OSX) {
            MacUtilities.enableSystemPowerNotification();
            MacUtilities.setSystemPowerListener(new SystemPowerListener() {
                public void systemSleeping() {
                    stopWatch.pause();
                }

                public void systemPowered() {
                    stopWatch.resume();
                }
            });
        }

        // When no idle-time source is available, the idle timer is stopped. updateTimerState also
        // checks availability before enabling idle detection.
        if (!IdleTime.isAvailable()) {
            TimingContext.getInstance().getIdleTimer().stop();
        }
    }

    /**
     * Every reminder is stopped and its threshold reset to its interval, so the chosen reminder
     * waits a full interval from now. Then exactly one starts: RUNNING starts the stop reminder,
     * PAUSED the resume reminder, and STOPPED the start reminder. Idle detection is enabled only
     * when it is available, switched on in the settings and the watch is RUNNING.
     */
    private void updateTimerState() {
        final TimerAction startReminder = TimingContext.getInstance().getStartAction();
        final TimerAction resumeReminder = TimingContext.getInstance().getResumeAction();
        final TimerAction stopReminder = TimingContext.getInstance().getStopAction();

        startReminder.stop();
        resumeReminder.stop();
        stopReminder.stop();

        startReminder.setThreshold(startReminder.getInterval());
        resumeReminder.setThreshold(resumeReminder.getInterval());
        stopReminder.setThreshold(stopReminder.getInterval());

        final StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
        if (stopWatch.getState().equals(StopWatch.State.RUNNING)) {
            stopReminder.start();
        } else if (stopWatch.getState().equals(StopWatch.State.PAUSED)) {
            resumeReminder.start();
        } else if (stopWatch.getState().equals(StopWatch.State.STOPPED)) {
            startReminder.start();
        }

        TimingContext.getInstance().getIdleTimer()
            .setEnabled(IdleTime.isAvailable() &&
                AppSettings.getInstance().getBoolean(com.branolio.config.AppSettings.idleEnabled) &&
                stopWatch.getState().equals(StopWatch.State.RUNNING));
    }

    /**
     * Removes the settings and stop watch listeners that setupTimerSettings added, then disables
     * all three reminders and the idle timer.
     */
    private void removeTimerSettings() {
        AppSettings.getInstance().removeListener(timerSettingsListener);
        timerSettingsListener = null;

        TimingContext.getInstance().getStopWatch()
            .removeStopWatchListener(timerChangeListener);
        timerChangeListener = null;

        TimingContext.getInstance().getStartAction().setEnabled(false);
        TimingContext.getInstance().getResumeAction().setEnabled(false);
        TimingContext.getInstance().getStopAction().setEnabled(false);
        TimingContext.getInstance().getIdleTimer().setEnabled(false);
    }

    /**
     * Before showing the frame, checks that its top-left point lies on some raster screen, and
     * centres the frame when it does not, as with bounds saved on a screen that is no longer
     * attached. Only the top-left point is checked. The taskbar setup runs once, on the first
     * show.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            boolean visibilityConfirmed = false;
            GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
            for (int i = 0; i < devices.length && !visibilityConfirmed; i++) {
                GraphicsDevice device = devices[i];
                GraphicsConfiguration gc = device.getDefaultConfiguration();
                if (device.getType() == GraphicsDevice.TYPE_RASTER_SCREEN &&
                    gc.getBounds().contains(getLocation())) {
                    visibilityConfirmed = true;
                }
            }

            if (!visibilityConfirmed) {
                setLocationRelativeTo(null);
            }
        }

        super.setVisible(visible);
        if (!windowShown && visible) {
            WindowsTaskbar.configureWindowProperties(this);
            WindowsTaskbar.attachTaskbarButton(this);
            WindowsTaskbar.setThumbnailButtonsVisible(this, false);
            windowShown = true;
        }
    }

    /**
     * Set after the first show, so the taskbar setup in setVisible is not repeated.
     */
    private boolean windowShown = false;

    /**
     * On Mac the cancel key is the menu shortcut key with M, elsewhere Escape. Both fire on key
     * release. The binding works anywhere in the focused frame and hands off to
     * WindowManager.onIconified.
     */
    private void bindCancelKey() {
        InputMap frameInputMap = getRootPane().getInputMap(
            JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap frameActionMap = getRootPane().getActionMap();
        if (SystemUtils.IS_OS_MAC_OSX) {
            frameInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_M,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), true),
                "CANCEL_ACTION_KEY");
        } else {
            frameInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
                "CANCEL_ACTION_KEY");
        }

        frameActionMap.put("CANCEL_ACTION_KEY", new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                WindowManager.getInstance().onIconified();
            }
        });
    }

    /**
     * Swaps the section shown in contentHolder. The old one is removed and deactivated, the
     * switcher is updated, and the new one is activated with the current data, added and focused.
     * Its id is stored so rebuildViewList chooses it again next time. It needs contentHolder and
     * viewSelector, so it works only while the workspace is built.
     */
    public void setSection(ViewType view) {
        if (currentView != view) {
            if (currentView != null) {
                contentHolder.remove(currentView.getView().getComponent());
                contentHolder.validate();
                currentView.deactivate();
            }
            currentView = view;

            viewSelector.select(view);
            view.activate(Repository.getInstance().getData());
            contentHolder.add(view.getView().getComponent(), BorderLayout.CENTER);
            contentHolder.validate();
            view.getView().requestFocus();

            AppSettings.getInstance().setValue(com.branolio.config.AppSettings.viewId, view.getId());
        }
    }

    public List<ViewType> getVisibleViews() {
        return visibleViews;
    }

    public ViewType getCurrentSection() {
        return currentView;
    }

    /**
     * A rebuild happens only when a visible section disagrees with its feature flag. Billing
     * counts as visible when either INVOICES_TYPE or SETTINGS_TYPE is listed. For example,
     * switching billing off gives isBilling true and modelBilling false, so the list is rebuilt.
     */
    private void refreshViewsIfChanged() {
        boolean needRebuild = false;

        boolean isTrips = visibleViews.contains(ViewType.TRIPS_TYPE);
        boolean modelTrips = Repository.getInstance().getData().isTripsEnabled();

        boolean isExpenses = visibleViews.contains(ViewType.EXPENSES_TYPE);
        boolean modelExpenses = Repository.getInstance().getData().isExpensesEnabled();

        boolean isRecurring = visibleViews.contains(ViewType.TASKS_TYPE);
        boolean modelRecurring = Repository.getInstance().getData().isRecurringInvoicesEnabled();

        boolean isBilling = visibleViews.contains(ViewType.INVOICES_TYPE) ||
            visibleViews.contains(ViewType.SETTINGS_TYPE);
        boolean modelBilling = Repository.getInstance().getData().isBillingEnabled();

        needRebuild = (isTrips != modelTrips) || (isExpenses != modelExpenses) ||
            (isRecurring != modelRecurring) || (isBilling != modelBilling);

        if (needRebuild) {
            rebuildViewList();
        }
    }

    /**
     * The types are copied into an ArrayList because Arrays.asList returns a fixed-size list, and
     * remove on it would throw UnsupportedOperationException. The stored view id is then chosen if
     * still visible, else the first visible section. For example, a stored invoices id with
     * billing disabled falls back to the first entry.
     */
    private void rebuildViewList() {
        visibleViews = new ArrayList<ViewType>(Arrays.asList(ViewType.ALL_TYPES));

        if (!Repository.getInstance().getData().isTripsEnabled()) {
            visibleViews.remove(ViewType.TRIPS_TYPE);
        }
        if (!Repository.getInstance().getData().isExpensesEnabled()) {
            visibleViews.remove(ViewType.EXPENSES_TYPE);
        }
        if (!Repository.getInstance().getData().isRecurringInvoicesEnabled()) {
            visibleViews.remove(ViewType.TASKS_TYPE);
        }
        if (!Repository.getInstance().getData().isBillingEnabled()) {
            visibleViews.remove(ViewType.INVOICES_TYPE);
            visibleViews.remove(ViewType.SETTINGS_TYPE);
        }

        viewSelector.setItems(visibleViews.toArray(new ViewType[0]));

        ViewType view = ViewType.fromId(AppSettings.getInstance().getInt(com.branolio.config.AppSettings.viewId));
        if (!visibleViews.contains(view) && !visibleViews.isEmpty()) {
            view = visibleViews.get(0);
        }

        setSection(view);

        billingButton.setVisible(Repository.getInstance().getData().isBillingEnabled());
    }

    private JButton createToolbarButton(BaseAction action) {
        // Icon-only toolbar button. Any action property change reruns the overridden
        // configuration, which copies only the enabled state, the LargeIcon and the name as
        // tooltip, so no text appears. The tooltip calls toString on the action's NAME, so every
        // toolbar action needs a name.
        JButton button = new JButton(action) {
            @Override
            protected void configurePropertiesFromAction(Action action) {
                setText("");
                setEnabled(action.isEnabled());
                setIcon((Icon) action.getValue("LargeIcon"));
                setToolTipText(action.getValue(Action.NAME).toString());
            }

            @Override
            protected void actionPropertyChanged(Action action, String propertyName) {
                configurePropertiesFromAction(action);
            }

            @Override
            public void updateUI() {
                // A look-and-feel change keeps the toolbar UI; the theme's own UI fills the button.
                setUI(new UnifiedToolbarButtonUI());
            }
        };

        // These settings repeat after construction what the override already does, keeping the
        // button text empty with the large icon.
        button.putClientProperty("hideActionText", Boolean.TRUE);
        button.setText("");
        button.setToolTipText(action.getValue(Action.NAME).toString());
        button.setMnemonic(-1);
        button.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);

        button.setIcon((Icon) action.getValue("LargeIcon"));

        return button;
    }

    /**
     * Lays out three flow panels in the FormLayout's second row: creation buttons on the left, the
     * timer controls with the status bar in the centre, and exit on the right. The view switcher
     * spans the third row. It also sets billingButton and statusBar. On Mac the panel gets the
     * textured painter and a WindowDragger, so dragging the toolbar moves the window.
     */
    private JComponent createToolbar() {
        JPanel leftPanel = new JPanel();
        leftPanel.setOpaque(false);
        leftPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        leftPanel.add(MacButtonFactory.makeUnifiedToolBarButton(
            createToolbarButton(ActionManager.getInstance().getAction(ActionIds.CLIENT_NEW))));
        leftPanel.add(Box.createHorizontalStrut(8));
        leftPanel.add(MacButtonFactory.makeUnifiedToolBarButton(
            createToolbarButton(ActionManager.getInstance().getAction(ActionIds.PROJECT_NEW))));
        leftPanel.add(Box.createHorizontalStrut(8));
        leftPanel.add(MacButtonFactory.makeUnifiedToolBarButton(
            createToolbarButton(ActionManager.getInstance().getAction(ActionIds.TASK_NEW))));
        leftPanel.add(Box.createHorizontalStrut(8));
        leftPanel.add(MacButtonFactory.makeUnifiedToolBarButton(
            createToolbarButton(ActionManager.getInstance().getAction(ActionIds.TIMEENTRY_ADD))));
        billingButton = MacButtonFactory.makeUnifiedToolBarButton(
            createToolbarButton(ActionManager.getInstance().getAction(ActionIds.INVOICE_NEW)));
        leftPanel.add(Box.createHorizontalStrut(8));
        leftPanel.add(billingButton);

        statusBar = new ElapsedTimePanel(TimingContext.getInstance().getStopWatch());
        // The width of 210 matches the width updateTaskLabel fits the task path into.
        statusBar.setPreferredSize(new Dimension(210, 36));

        JPanel centerPanel = new JPanel();
        centerPanel.setOpaque(false);
        centerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        centerPanel.add(MacButtonFactory.makeUnifiedToolBarButton(
            createToolbarButton(ActionManager.getInstance().getAction(ActionIds.TIMER_NEW))));
        centerPanel.add(MacButtonFactory.makeUnifiedToolBarButton(
            createToolbarButton(ActionManager.getInstance().getAction(ActionIds.TIMER_NEW_RECENT))));
        centerPanel.add(Box.createHorizontalStrut(5));
        centerPanel.add(MacButtonFactory.makeUnifiedToolBarButton(
            createToolbarButton(ActionManager.getInstance().getAction(ActionIds.TIMERS))));
        centerPanel.add(Box.createHorizontalStrut(10));
        centerPanel.add(MacButtonFactory.makeUnifiedToolBarButton(
            createToolbarButton(ActionManager.getInstance().getAction(ActionIds.TIMER_TOGGLE))));
        centerPanel.add(Box.createHorizontalStrut(2));
        centerPanel.add(MacButtonFactory.makeUnifiedToolBarButton(
            createToolbarButton(ActionManager.getInstance().getAction(ActionIds.TIMER_STOP))));
        centerPanel.add(Box.createHorizontalStrut(5));
        centerPanel.add(statusBar);
        centerPanel.add(Box.createHorizontalStrut(5));
        centerPanel.add(MacButtonFactory.makeUnifiedToolBarButton(
            createToolbarButton(ActionManager.getInstance().getAction(ActionIds.TIMER_EDIT))));

        centerPanel.add(Box.createHorizontalStrut(10));
        centerPanel.add(MacButtonFactory.makeUnifiedToolBarButton(
            createToolbarButton(ActionManager.getInstance().getAction(ActionIds.APPLICATION_SWITCH_VIEW))));

        JPanel rightPanel = new JPanel();
        rightPanel.setOpaque(false);
        rightPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        rightPanel.add(Box.createHorizontalStrut(230));
        rightPanel.add(MacButtonFactory.makeUnifiedToolBarButton(
            createToolbarButton(ActionManager.getInstance().getAction(ActionIds.APPLICATION_EXIT))));

        EPPanel panel = new EPPanel();
        panel.setLayout(new FormLayout(
            "6dlu, left:p:grow, center:p:grow, right:p:grow, 6dlu", "0dlu, center:50dlu, bottom:25dlu"));

        if (SystemUtils.IS_OS_MAC_OSX) {
            panel.setBackgroundPainter(MacPainterFactory.createTexturedWindowWorkaroundPainter());
        }

        panel.add(leftPanel, new CellConstraints().xy(2, 2));
        panel.add(centerPanel, new CellConstraints().xy(3, 2));
        panel.add(rightPanel, new CellConstraints().xy(4, 2));
        panel.add(viewSelector, new CellConstraints().xywh(1, 3, 5, 1));

        if (SystemUtils.IS_OS_MAC_OSX) {
            new WindowDragger(this, panel);
        }
        return panel;
    }

    /**
     * Menus for an open repository. Linux adds an Edit menu with the options action, Mac a Window
     * menu with minimize, and Windows a Tools menu with options. CLIENT mode adds AccountMenu and
     * SERVER mode ServerMenu, while standalone gets neither.
     */
    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        FileMenu fileMenu = new FileMenu(Repository.getInstance().getData());
        menuBar.add(fileMenu);

        if (SystemUtils.IS_OS_LINUX) {
            JMenu editMenu = new JMenu(I18nSupport.getMenu("application.menu.edit"));
            editMenu.setMnemonic(I18nSupport.getMenuMnemonic("application.menu.edit"));
            editMenu.add(new JMenuItem(ActionManager.getInstance().getAction(
                ActionIds.APPLICATION_OPTIONS)));
            menuBar.add(editMenu);
        }

        menuBar.add(new BusinessMenu(Repository.getInstance().getData()));
        menuBar.add(new TimerMenu(Repository.getInstance()));
        menuBar.add(new ReportsMenu(Repository.getInstance().getData()));
        menuBar.add(new ViewMenu(Repository.getInstance().getData(), this));
        if (getMode().equals(RunMode.CLIENT)) {
            menuBar.add(new AccountMenu(Repository.getInstance()));
        } else if (getMode().equals(RunMode.SERVER)) {
            menuBar.add(new ServerMenu());
        }

        if (SystemUtils.IS_OS_MAC_OSX) {
            JMenu windowMenu = new JMenu(I18nSupport.getMenu("application.menu.window"));
            windowMenu.setMnemonic(I18nSupport.getMenuMnemonic("application.menu.window"));
            windowMenu.add(new JMenuItem(ActionManager.getInstance().getAction(
                ActionIds.WINDOW_MINIMIZE)));
            menuBar.add(windowMenu);
        }

        if (SystemUtils.IS_OS_WINDOWS) {
            JMenu toolsMenu = new JMenu(I18nSupport.getMenu("application.menu.tools"));
            toolsMenu.setMnemonic(I18nSupport.getMenuMnemonic("application.menu.tools"));
            toolsMenu.add(new JMenuItem(ActionManager.getInstance().getAction(
                ActionIds.APPLICATION_OPTIONS)));
            menuBar.add(toolsMenu);
        }

        HelpMenu helpMenu = new HelpMenu();
        menuBar.add(helpMenu);

        return menuBar;
    }

    /**
     * Menus with no repository loaded: only exit, options, minimize and help, picked by platform.
     * The File menu with exit is left out on Mac.
     */
    private JMenuBar createWelcomeMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        if (!SystemUtils.IS_OS_MAC_OSX) {
            JMenu fileMenu = new JMenu(I18nSupport.getMenu("application.menu.file"));
            fileMenu.setMnemonic(I18nSupport.getMenuMnemonic("application.menu.file"));
            fileMenu.add(new JMenuItem(ActionManager.getInstance().getAction(
                ActionIds.APPLICATION_EXIT)));
            menuBar.add(fileMenu);
        }

        if (SystemUtils.IS_OS_LINUX) {
            JMenu editMenu = new JMenu(I18nSupport.getMenu("application.menu.edit"));
            editMenu.setMnemonic(I18nSupport.getMenuMnemonic("application.menu.edit"));
            editMenu.add(new JMenuItem(ActionManager.getInstance().getAction(
                ActionIds.APPLICATION_OPTIONS)));
            menuBar.add(editMenu);
        }

        if (SystemUtils.IS_OS_MAC_OSX) {
            JMenu windowMenu = new JMenu(I18nSupport.getMenu("application.menu.window"));
            windowMenu.setMnemonic(I18nSupport.getMenuMnemonic("application.menu.window"));
            windowMenu.add(new JMenuItem(ActionManager.getInstance().getAction(
                ActionIds.WINDOW_MINIMIZE)));
            menuBar.add(windowMenu);
        }

        if (SystemUtils.IS_OS_WINDOWS) {
            JMenu toolsMenu = new JMenu(I18nSupport.getMenu("application.menu.tools"));
            toolsMenu.setMnemonic(I18nSupport.getMenuMnemonic("application.menu.tools"));
            toolsMenu.add(new JMenuItem(ActionManager.getInstance().getAction(
                ActionIds.APPLICATION_OPTIONS)));
            menuBar.add(toolsMenu);
        }

        HelpMenu helpMenu = new HelpMenu();
        menuBar.add(helpMenu);

        return menuBar;
    }

    /**
     * Writes to the toolbar status bar, so it works only while the workspace is built.
     */
    public void setStatusText(String message) {
        statusBar.setSubtitle(message);
    }

    public void setStatusTooltip(String message) {
        statusBar.setToolTipText(message);
    }

    /**
     * Tab 0 selects the project tree, and any other index selects the client/project panel. The
     * view is rebuilt only when the tab differs, and the chosen index is persisted.
     */
    public void setViewMode(int tabIndex) {
        // setSection runs first, so the current section is DASHBOARD_TYPE and getCurrentView's
        // cast can be made. The component is rebuilt only when the requested tab differs from the
        // one shown.
        setSection(ViewType.DASHBOARD_TYPE);
        if (getCurrentView().getSelectedTab() != tabIndex) {
            contentHolder.remove(currentView.getView().getComponent());
            contentHolder.validate();
            currentView.deactivate();

            if (tabIndex == 0) {
                currentView.setViewClass(ProjectTreeView.class);
            } else {
                currentView.setViewClass(ClientProjectPanel.class);
            }

            currentView.activate(Repository.getInstance().getData());
            contentHolder.add(currentView.getView().getComponent(), BorderLayout.CENTER);
            contentHolder.validate();
            currentView.getView().requestFocus();

            AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectsViewId, tabIndex);
        }
        // The switcher is selected again after the possible rebuild, so it still shows this
        // section.
        viewSelector.select(ViewType.DASHBOARD_TYPE);
    }

    /**
     * The current section must be the projects section, or the cast throws ClassCastException.
     */
    public ProjectSelectionHost getCurrentView() {
        return (ProjectSelectionHost) currentView.getView();
    }

    /**
     * The current section must be the invoices section, or the cast throws ClassCastException.
     */
    public InvoiceListPanel getInvoiceView() {
        return (InvoiceListPanel) currentView.getView();
    }

    /**
     * Shows the active task as client, project and task. The subtitle is fitted by TextFitter into
     * 210 pixels using a 10-point font taken from a new JLabel, and the tooltip holds the full
     * path, for example "A > B > C". When stopped, or when the session has no task, both read the
     * no-selection text. The mini window and the status bar both get the text, so both must exist.
     */
    public void updateTaskLabel() {
        final StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
        // Only a running or paused watch has an active session to read. When stopped, the label
        // shows no task even if sessions are stored.
        Task task = null;
        if (!stopWatch.getState().equals(StopWatch.State.STOPPED)) {
            task = stopWatch.getActiveSession().getTask();
        }

        String subtitle = "";
        String tooltip = "";

        if (task != null) {
            String clientName = task.getProject().getClient().getName();
            String projectName = task.getProject().getName();
            String taskName = task.getName();

            JLabel label = new JLabel();
            subtitle = TextFitter.fitThreeParts(
                clientName, projectName, taskName, label.getFontMetrics(
                    label.getFont().deriveFont((float) (10))), 210);
            tooltip = clientName + " > " + projectName + " > " + taskName;
        } else {
            subtitle = I18nSupport.getString("task.selection.none");
            tooltip = I18nSupport.getString("task.selection.none");
        }

        MiniWindow window = (MiniWindow) WindowManager.getInstance()
            .getFrame(DialogKeys.frameKey);
        window.setTimerCaption(subtitle);
        window.setTimerTooltip(tooltip);

        setStatusText(subtitle);
        setStatusTooltip(tooltip);
    }

    /**
     * Null entries become separators in buildPopupMenu.
     */
    private static Object[] createDockMenuItems() {
        List items = new ArrayList();
        items.add(ActionManager.getInstance().getAction(ActionIds.TIMEENTRY_ADD));
        items.add(null);
        items.add(ActionManager.getInstance().getAction(ActionIds.TIMER_NEW));
        items.add(ActionManager.getInstance().getAction(ActionIds.TIMER_NEW_CUSTOM));
        items.add(null);
        items.add(ActionManager.getInstance().getAction(ActionIds.TIMER_TOGGLE));
        items.add(ActionManager.getInstance().getAction(ActionIds.TIMER_STOP));
        items.add(ActionManager.getInstance().getAction(ActionIds.TIMER_EDIT));
        return items.toArray();
    }

    /**
     * Running and paused both show the elapsed time, put into words by DurationFormat.describe,
     * and the session start date. Only STOPPED shows the stopped text.
     */
    private void updateTrayStatus() {
        String text = "";
        StopWatch stopWatch = TimingContext.getInstance().getStopWatch();
        if (!stopWatch.getState().equals(StopWatch.State.STOPPED)) {
            text = I18nSupport.getStringWithFormat("timer.status.running",
                new Object[]{DurationFormat.describe(stopWatch.getActiveSession().getElapsedTime()),
                stopWatch.getActiveSession().getStartDate()});
        } else {
            text = I18nSupport.getString("timer.status.stopped");
        }
        TrayManager.getInstance().setToolTip(text);
    }

    /**
     * Null entries become separators. buildPopupMenu adds AWT Menu entries as submenus and Actions
     * as menu items. Exit is left out on Mac.
     */
    private static Object[] createTrayMenuItems() {
        List items = new ArrayList();
        items.add(ActionManager.getInstance().getAction(ActionIds.TIMEENTRY_ADD));
        items.add(null);
        items.add(ActionManager.getInstance().getAction(ActionIds.TIMER_NEW));
        items.add(ActionManager.getInstance().getAction(ActionIds.TIMER_NEW_CUSTOM));
        items.add(new RecentTasksMenu(I18nSupport.getString("timer.action.start")));
        items.add(null);
        items.add(new SessionMenu(I18nSupport.getString("timers")));
        items.add(null);
        items.add(ActionManager.getInstance().getAction(ActionIds.TIMER_TOGGLE));
        items.add(ActionManager.getInstance().getAction(ActionIds.TIMER_STOP));
        items.add(ActionManager.getInstance().getAction(ActionIds.TIMER_EDIT));
        items.add(null);
        items.add(ActionManager.getInstance().getAction(ActionIds.WINDOW_SHOW));
        items.add(ActionManager.getInstance().getAction(ActionIds.APPLICATION_SWITCH_VIEW));
        if (!SystemUtils.IS_OS_MAC_OSX) {
            items.add(ActionManager.getInstance().getAction(ActionIds.APPLICATION_EXIT));
        }
        return items.toArray();
    }

    /**
     * Turns a mixed item array into an AWT PopupMenu. A null becomes a separator, a Menu a
     * submenu, and an Action a MenuItem that mirrors its name and enabled state. Other types are
     * skipped, and a null array gives an empty menu. Each mirroring listener is kept in
     * menuItemListeners and registered on the action only through a weak wrapper.
     */
    private PopupMenu buildPopupMenu(Object[] items) {
        PopupMenu menu = new PopupMenu();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                Object item = items[i];
                if (item == null) {
                    menu.addSeparator();
                } else if (item instanceof Menu) {
                    menu.add((Menu) item);
                } else if (item instanceof Action) {
                    final Action action = (Action) item;
                    final MenuItem menuItem = new MenuItem();
                    String name = (String) action.getValue(Action.NAME);
                    // An action without a name gets a fixed placeholder label, here and when the
                    // name changes later.
                    menuItem.setLabel(name != null ? name : "no name!?");
                    menuItem.setEnabled(action.isEnabled());
                    menuItem.addActionListener(action);
                    PropertyChangeListener listener = new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent event) {
                            String propertyName = event.getPropertyName();
                            if (propertyName.equals("enabled")) {
                                menuItem.setEnabled(action.isEnabled());
                            } else if (propertyName.equals(Action.NAME)) {
                                String name = (String) action.getValue(Action.NAME);
                                menuItem.setLabel(name != null ? name : "no name!?");
                            }
                        }
                    };
                    menuItemListeners.add(listener);
                    action.addPropertyChangeListener(new WeakPropertyChangeListener(
                        listener, action));
                    menu.add(menuItem);
                }
            }
        }
        return menu;
    }

    /**
     * Labels the item with the task's client, project and task names, so the task needs a project
     * with a client. A click starts a new session for the task on a new thread, with the current
     * date, 0 and an empty description.
     */
    public static JMenuItem createTaskMenuItem(final Task task) {
        Project project = task.getProject();
        Client client = project.getClient();

        JMenuItem menuItem = new JMenuItem(client.getName() + " > " +
            project.getName() + " > " + task.getName());
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                new Thread(new Runnable() {
                    public void run() {
                        TimingContext.getInstance().getStopWatch()
                            .startNewSession(new Date(), Integer.valueOf(0), task, "");
                    }
                }).start();
            }
        });
        return menuItem;
    }

    /**
     * The elapsed time is in milliseconds and formatClock takes seconds. For example, 5400000 ms
     * becomes 5400. The description must not be null. When it is not blank, it becomes an HTML
     * tooltip with line breaks turned into br tags.
     */
    public static JMenuItem createSessionMenuItem(final Session session) {
        String taskName = I18nSupport.getString("task.selection.none");
        String time = DurationFormat.formatClock(session.getElapsedTime() / 1000, true);

        Task task = session.getTask();
        if (task != null) {
            Project project = task.getProject();
            Client client = project.getClient();
            taskName = client.getName() + " > " + project.getName() + " > " + task.getName();
        }

        JMenuItem menuItem = new JMenuItem(time + " " + taskName);
        if (session.getDescription().trim().length() != 0) {
            menuItem.setToolTipText("<html>" +
                session.getDescription().replaceAll("\n", "<br>") + "</html>");
        }
        // A click toggles the session on a new thread, off the event thread.
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                new Thread(new Runnable() {
                    public void run() {
                        TimingContext.getInstance().getStopWatch()
                            .toggle(session);
                    }
                }).start();
            }
        });

        // The icon shows what a click will do: pause for the active session, resume for the
        // others. The icons load through the system class loader.
        if (session.isActive()) {
            menuItem.setIcon(IconCache.getInstance().loadIcon(
                ClassLoader.getSystemClassLoader().getResource(
                    "com/branolio/ui/images/timer-pause-16.png")));
        } else {
            menuItem.setIcon(IconCache.getInstance().loadIcon(
                ClassLoader.getSystemClassLoader().getResource(
                    "com/branolio/ui/images/timer-resume-16.png")));
        }
        return menuItem;
    }

    /**
     * Start page shown when no repository is open. Its settings listener must be removed before
     * the panel is dropped, which releaseWelcomePanel or openDatabase does.
     */
    class WelcomePanel extends JPanel {
        private JButton openButton;
        private JXLinkLabel newRepositoryLink;
        private JXLinkLabel restoreLink;
        private JXLinkLabel folderLink;
        private SettingChangeListener folderChangeListener;

        /**
         * A rounded card holding the folder and the open button sits above a row of links. The
         * growing outer FormLayout cells keep both centred. Focus goes to the open button through
         * invokeLater, after the panel has been installed.
         */
        public WelcomePanel() {
            setOpaque(true);
            setBackground(new Color(217, 222, 229));
            if (SystemUtils.IS_OS_MAC_OSX) {
                setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
            }

            JPanel openPanel = new JPanel(new BorderLayout());
            openPanel.setOpaque(false);
            openPanel.setBorder(new RoundedBorder(Color.LIGHT_GRAY, Color.GRAY, 6));
            openPanel.add(createOpenPanel(), BorderLayout.CENTER);

            setLayout(new FormLayout("1dlu:grow, center:pref, 1dlu:grow",
                "1dlu:grow, center:pref, 10dlu, center:pref, 1dlu:grow"));
            add(openPanel, new CellConstraints(2, 2));
            add(createLinkPanel(), new CellConstraints(2, 4));

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    openButton.requestFocus();
                }
            });
        }

        /**
         * The links run the REPOSITORY_NEW and BACKUP_RESTORE actions on a mouse click.
         */
        private JPanel createLinkPanel() {
            newRepositoryLink = new JXLinkLabel(I18nSupport.getString("repository.action.new"));
            newRepositoryLink.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent mouseEvent) {
                    ActionManager.getInstance().getAction(ActionIds.REPOSITORY_NEW)
                        .actionPerformed(null);
                }
            });

            restoreLink = new JXLinkLabel(I18nSupport.getString("backup.action.restore"));
            restoreLink.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent mouseEvent) {
                    ActionManager.getInstance().getAction(ActionIds.BACKUP_RESTORE)
                        .actionPerformed(null);
                }
            });

            JPanel linkPanel = new JPanel();
            linkPanel.setOpaque(false);
            linkPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
            linkPanel.add(newRepositoryLink);
            linkPanel.add(Box.createHorizontalStrut(15));
            linkPanel.add(restoreLink);
            return linkPanel;
        }

        /**
         * The folder link shows the absolute repository path and runs REPOSITORY_CHANGEFOLDER when
         * clicked. folderChangeListener updates its text whenever repositoryDir changes. The open
         * button goes through server login in CLIENT mode before openDatabase.
         */
        private JPanel createOpenPanel() {
            JLabel titleLabel = new JLabel(I18nSupport.getString("repository.action.open"));
            titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getSize() * 1.5f));

            JLabel folderLabel = new JLabel(I18nSupport.getStringWithColon(
                "repository.action.changefolder.folder"));

            File folder = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.repositoryDir);
            folderLink = new JXLinkLabel(folder.getAbsolutePath());
            folderLink.setToolTipText(I18nSupport.getString("repository.action.changefolder"));
            folderLink.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent mouseEvent) {
                    ActionManager.getInstance().getAction(ActionIds.REPOSITORY_CHANGEFOLDER)
                        .actionPerformed(null);
                }
            });
            folderChangeListener = new SettingChangeListener() {
                public void settingChanged(SettingChangeEvent event) {
                    if (event.getSetting().equals(com.branolio.config.AppSettings.repositoryDir)) {
                        folderLink.setText(AppSettings.getInstance()
                            .getFileValue(com.branolio.config.AppSettings.repositoryDir).getAbsolutePath());
                    }
                }
            };
            AppSettings.getInstance().addListener(folderChangeListener);

            openButton = new JButton(I18nSupport.getString("common.action.open"));
            openButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    // A client logs in to its server first, which makes or picks the local copy.
                    if (!getMode().equals(RunMode.CLIENT) || ServerLoginDialog.showDialog(MainWindow.this)) {
                        openDatabase();
                    }
                }
            });

            JPanel openPanel = new JPanel();
            openPanel.setOpaque(true);
            openPanel.setBackground(Color.WHITE);
            openPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            openPanel.setLayout(new GridBagLayout());

            // GridBag rows 0, 1, 4 and 6 hold the title, the folder row, a spacer strut and the
            // open button.
            openPanel.add(titleLabel, new GridBagConstraints(0, 0, 2, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
            openPanel.add(folderLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(15, 5, 5, 5), 0, 0));
            openPanel.add(folderLink, new GridBagConstraints(1, 1, 2, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(15, 5, 5, 5), 0, 0));
            openPanel.add(Box.createHorizontalStrut(350), new GridBagConstraints(1, 4, 1, 1, 1, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(55, 5, 50, 5), 0, 0));
            openPanel.add(openButton, new GridBagConstraints(1, 6, 1, 1, 1, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));

            return openPanel;
        }

        /**
         * Runs on a worker thread: the licence check and prepareRepository first, and when either
         * fails the welcome page stays as it is. The folder listener is removed before
         * openRepository, since a status message and then the workspace replace this panel.
         */
        protected void openDatabase() {
            new Thread(new Runnable() {
                public void run() {
                    if (!LicenseManager.isLicenseValid(MainWindow.this, System.currentTimeMillis(), Main.APPLICATION_DATE)) {
                        return;
                    }

                    if (!prepareRepository()) {
                        return;
                    }

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            showStatusMessage(I18nSupport.getString(
                                "repository.action.open.status.opening"));
                        }
                    });

                    AppSettings.getInstance().removeListener(folderChangeListener);
                    File databaseFolder = AppSettings.getInstance()
                        .getFileValue(com.branolio.config.AppSettings.repositoryDir);
                    openRepository(databaseFolder);
                }
            }).start();
        }

    }
}
