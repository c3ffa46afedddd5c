/*
 * Shows a non-modal dialog with the repository folder, server address, time of the last sync and
 * whether unsynced journal changes exist. The constructor builds the components, fills them once
 * through refreshDetails, then registers a journal listener. That listener restarts a single-shot
 * two-second Swing timer on every added or deleted entry, so a burst of edits causes one refresh.
 * Each way of closing the dialog reaches dispose, which unregisters the listener before the window
 * is released.
 */
package com.branolio.ui.sync;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.StandardDialog;
import com.branolio.common.system.DesktopHelper;
import com.branolio.data.JournalChanges;
import com.branolio.data.Person;
import com.branolio.data.SyncEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.UserRepositorySettings;
import com.branolio.repository.dao.event.JournalEntryDAOEvent;
import com.branolio.repository.dao.event.JournalEntryDAOListener;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class RepositoryDetailsDialog extends StandardDialog {

	private static Logger log = LoggerFactory
			.getLogger(RepositoryDetailsDialog.class);

	/**
	 * These components are created in createContentPanel and rewritten by each refreshDetails
	 * call, so they stay null until createContentPanel has run.
	 */
	private JXLinkLabel serverLink;
	private LimitedTextField repositoryFolderField;
	private JLabel syncTimeLabel;
	private JLabel syncStatusLabel;
	private JButton closeButton;

	/**
	 * Kept in a field so dispose can remove the very instance that was registered.
	 */
	private JournalEntryDAOListener journalListener;

	public RepositoryDetailsDialog(Frame parent) {

		super(
				parent,
				I18nSupport
						.getString("slaverepository.action.repositorydetails"),
				false);

		// The window close button is routed through closeHandler so it also ends in dispose and
		// the listener removal.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent windowEvent) {
				closeHandler();
			}
		});

		getContentPane().setLayout(new BorderLayout());

		// Must run before setDefaultButton and refreshDetails, because closeButton and the labels
		// they use are only assigned inside createContentPanel.
		JPanel contentPanel = createContentPanel();
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		getRootPane().setDefaultButton(closeButton);

		// Populate details
		refreshDetails();

		// Register listener that will refresh the details when journal
		// entries are added or deleted
		journalListener = new JournalRefreshListener();
		// Registered after the first refresh; from here on journal changes reach refreshDetails
		// through the timer until dispose removes the listener.
		Repository.getInstance().getDAOAccess().getJournalEntryDAO()
				.addJournalEntryDAOListener(journalListener);
	}

	/**
	 * Settings, the latest sync entry and pending changes are read again on every call, so a
	 * changed server address or a new sync shows up on the next refresh.
	 */
	private void refreshDetails() {

		UserRepositorySettings settings = UserRepositorySettings
				.getLatestUserRepositorySettings();

		serverLink.setText(settings.getServerAddress().toString());
		repositoryFolderField.setText(settings.getRepositoryFolder()
				.getAbsolutePath());

		// Sync times
		SyncEntry syncEntry = Repository.getInstance().getDAOAccess()
				.getSyncEntryDAO().getLatestSyncEntry();
		syncTimeLabel.setText(describeLastSync(syncEntry));

		Person person = Repository.getInstance().getPerson();

		// Check if there are any pending changes
		JournalChanges changes = Repository
				.getInstance()
				.getDAOAccess()
				.getJournalChangesSynchronizer()
				.getJournalChanges(person, 0L);

		// Only emptiness is checked, so the label says either "no changes" or "changes" and never
		// gives a count.
		String statusText = changes.isEmpty() ? I18nSupport
				.getString("slaverepository.action.repositorydetails.syncstatus.nochanges")
				: I18nSupport
						.getString("slaverepository.action.repositorydetails.syncstatus.changes");

		syncStatusLabel.setText(statusText);
	}

	/**
	 * Builds a relative phrase plus an absolute time, for example 150 minutes ago gives diffHours
	 * 2 and "hours ago" with 2, and 30 hours ago gives diffDays 1 and the "day ago" text.
	 */
	private String describeLastSync(SyncEntry entry) {

		// Describe the relative time
		Date syncDate = entry.getDate();

		// Integer division truncates, so anything under a minute gives 0 and the seconds-ago text,
		// and 119 minutes still counts as one hour.
		long diffMinutes = (System.currentTimeMillis() - syncDate.getTime())
				/ (1000 * 60);
		long diffHours = diffMinutes / 60;
		long diffDays = diffHours / 24;

		String syncAgo = "";

		if (diffMinutes == 0) {
			syncAgo = I18nSupport.getString("time.secondsago");
		} else if (diffMinutes == 1) {
			syncAgo = I18nSupport.getString("time.minuteago");
		} else if (diffMinutes < 60) {
			syncAgo = I18nSupport.getStringWithFormat("time.minutesago",
					diffMinutes);
			
		} else if (diffHours == 1) {
			syncAgo = I18nSupport.getString("time.hourago");
			
		} else if (diffHours < 24) {
			syncAgo = I18nSupport.getStringWithFormat("time.hoursago", diffHours);
			
		} else if (diffDays == 1) {
			syncAgo = I18nSupport.getString("time.dayago");
			
		} else {
			syncAgo = I18nSupport.getStringWithFormat("time.daysago", diffDays);
		}

		// Syncs under 24 hours old show only the clock time; older ones show the combined date and
		// time. Both versions also pass the journal entry id of the sync.
		if (diffDays == 0) {
			
			return I18nSupport
					.getStringWithFormat(
							"slaverepository.action.repositorydetails.syncstatus.time_hour",
							syncAgo,
							AppSettings.getInstance().getTimeFormat(
									com.branolio.config.AppSettings.timeFormat)
									.format(entry.getDate()), entry
									.getJournalEntryId());
			
		} else {
			
			return I18nSupport
					.getStringWithFormat(
							"slaverepository.action.repositorydetails.syncstatus.time_date",
							syncAgo,
							AppSettings.getInstance()
									.getCombinedFormat(com.branolio.config.AppSettings.dateFormat,
											com.branolio.config.AppSettings.timeFormat)
									.format(entry.getDate()), entry
									.getJournalEntryId());
		}
	}

	/**
	 * Creates every component the dialog shows and assigns the component fields, so the
	 * constructor depends on calling this first.
	 */
	protected JPanel createContentPanel() {

		closeButton = new JButton(I18nSupport.getString("common.action.close"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeHandler();
			}
		});

		ReadOnlyTextArea explanationArea = new ReadOnlyTextArea(I18nSupport
				.getString("slaverepository.action.repositorydetails.explanation"));
		explanationArea.setRows(2);

		JLabel repositoryFolderLabel = new JLabel(
				I18nSupport
						.getStringWithColon("slaverepository.action.repositorydetails.location"));
		repositoryFolderField = new LimitedTextField();
		repositoryFolderField.setEditable(false);
		repositoryFolderField.setColumns(40);

		JLabel serverLabel = new JLabel(
				I18nSupport
						.getStringWithColon("slaverepository.action.repositorydetails.server"));
		serverLink = new JXLinkLabel();

		// Open the server address when the server link is clicked
		serverLink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {

				// The address is read from the settings at click time rather than from the link
				// text, so it matches what the settings hold now.
				String serverAddress = UserRepositorySettings
						.getLatestUserRepositorySettings().getServerAddress()
						.toString();

				// A failure to open the browser is only logged, and the dialog stays as it is.
				try {
					DesktopHelper.openUri(serverAddress);

				} catch (Exception ex) {
					log.warn("Failed to open URL " + serverAddress, ex);
				}
			}
		});

		syncTimeLabel = new JLabel();
		syncStatusLabel = new JLabel();

		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

		// Odd rows hold content and even rows are gaps; the 9dlu:grow row takes any extra height,
		// so the close button in row 11 stays at the bottom.
		String cols = "right:pref, 3dlu, pref:grow";
		String rows = "pref, 7dlu, pref, 7dlu, pref, 7dlu, pref, 3dlu, pref, 9dlu:grow, pref";
		FormLayout layout = new FormLayout(cols, rows);

		panel.setLayout(layout);
		panel.add(explanationArea, new CellConstraints().xyw(1, 1, 3));
		panel.add(repositoryFolderLabel, new CellConstraints().xy(1, 3));
		panel.add(repositoryFolderField, new CellConstraints().xy(3, 3));
		panel.add(serverLabel, new CellConstraints().xy(1, 5));
		panel.add(serverLink, new CellConstraints().xy(3, 5));
		panel.add(syncTimeLabel, new CellConstraints().xy(3, 7));
		panel.add(syncStatusLabel, new CellConstraints().xy(3, 9));
		panel.add(closeButton, new CellConstraints().xy(3, 11, "right, default"));

		return panel;
	}

	@Override
	public void dispose() {

		Repository.getInstance().getDAOAccess().getJournalEntryDAO()
				.removeJournalEntryDAOListener(journalListener);
		super.dispose();
	}

	@Override
	protected void closeHandler() {
		dispose();
	}

	/**
	 * Refreshes the details shortly after journal entries are added or
	 * deleted.
	 */
	class JournalRefreshListener implements JournalEntryDAOListener {

		/**
		 * Single-shot timer whose two-second initial delay is reset by every restart call.
		 */
		private Timer timer ;
		
		private static final int REFRESH_DELAY = 2000;
		
		public JournalRefreshListener() {
		
			timer = new Timer(0, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {

					// The timer fires on the event-dispatch thread, so the refresh runs there
					refreshDetails();
				}
			});

			timer.setRepeats(false);
			timer.setInitialDelay(REFRESH_DELAY);	
		}
		
		@Override
		public void journalEntryAdded(JournalEntryDAOEvent e) {
			
			// Restarting instead of refreshing right away folds several quick changes into one
			// refresh, run two seconds after the last one.
			timer.restart();
		}

		@Override
		public void journalEntryDeleted(JournalEntryDAOEvent e) {
			
			timer.restart();			
		}
	}
}
