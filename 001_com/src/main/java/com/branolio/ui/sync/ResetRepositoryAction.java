/*
 * Resets the user's repository by closing it and archiving its folder into the backup folder. When
 * local journal changes exist, the user may first export them to a zip through
 * JournalChangesArchiver. The reset stops if the user cancels, if a chosen export fails, or if the
 * main window refuses to close the repository.
 */
package com.branolio.ui.sync;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FileChooser;
import com.branolio.data.JournalChanges;
import com.branolio.data.Person;
import com.branolio.repository.Repository;
import com.branolio.repository.UserRepositorySettings;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.MainWindow;

import java.io.File;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetRepositoryAction extends BaseAction {

	private static Logger logger = LoggerFactory.getLogger(ResetRepositoryAction.class);
	
	public ResetRepositoryAction() {
		super(I18nSupport.getString("slaverepository.action.reset"));
	}

	@Override
	public void perform() {
		UserRepositorySettings settings = UserRepositorySettings.getLatestUserRepositorySettings();
		MainWindow mainFrame = (MainWindow) WindowManager.getInstance().findFrame(DialogKeys.dialogKey);
		Person person = Repository.getInstance().getPerson();
		// Passing 0L fetches this person's journal changes; when none are returned the reset goes
		// ahead without asking anything.
		JournalChanges localChanges = Repository.getInstance().getDAOAccess().getJournalChangesSynchronizer().getJournalChanges(person, 0L);
		if (!localChanges.isEmpty()) {
			int rc = JOptionPane.showConfirmDialog(mainFrame, I18nSupport.getString("slaverepository.action.reset.localchangesquestion"),
					I18nSupport.getString("slaverepository.action.reset"), JOptionPane.YES_NO_CANCEL_OPTION);
			// Yes: export the local changes, then reset. No: reset without exporting.
			// Cancel or closing the dialog aborts.
			if (rc == JOptionPane.YES_OPTION) {
				File home = new File(System.getProperty("user.home"), "Desktop");
				// The folder chooser starts in the Desktop folder under the user's home;
				// cancelling it returns null and aborts the whole reset.
				File folder = FileChooser.getInputDirectory(mainFrame, I18nSupport.getString("dialog.folder.title"), I18nSupport.getMenu("common.action.export"), home);
				if (folder == null)
					return;
				try {
					// Hyphens instead of colons in the time part keep the result usable as a file
					// name, which reads localchanges-, the username, the migration version and
					// this timestamp, joined by hyphens and ending in .zip.
					String datestr = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH-mm-ss").format(ZonedDateTime.now());
					String filename = "localchanges-" + settings.getUsername() + "-" + Repository.getInstance().getMigrationVersion() + "-" + datestr + ".zip";
					JournalChangesArchiver.writeArchive(new File(folder, filename), localChanges);
				} catch (Exception e) {
					// A failed export stops the reset, so local changes are not discarded without
					// the archive the user asked for.
					JOptionPane.showMessageDialog(mainFrame,
							I18nSupport.getStringWithFormat("common.message.error", e.getMessage()),
							I18nSupport.getString("slaverepository.action.reset"), JOptionPane.ERROR_MESSAGE);
					return;
				}
			} else if (rc != JOptionPane.NO_OPTION) {
				return;
			}
		}
		if (mainFrame.tryCloseRepository()) {
			Repository.archiveDatabase(settings.getRepositoryFolder(), settings.getBackupFolder());
		}
	}

}
