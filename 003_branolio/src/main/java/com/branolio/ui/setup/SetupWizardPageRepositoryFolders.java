/*
 * Wizard page for choosing the repository folder and the backup folder, used both when creating a
 * new repository and when opening an existing one. The paths travel through the wizard data keys
 * "repository.folder" and "backup.folder". Rendering reads them into the fields, and validation
 * writes them back as absolute paths. allowNext checks on disk whether a repository database
 * already exists: in create mode it asks before overwriting, and in open mode it refuses a folder
 * without one. The fields are read-only, so only the Browse buttons change them.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.repository.Repository;
import com.branolio.util.widgets.UiFactory;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class SetupWizardPageRepositoryFolders extends WizardPage {

	private UndoableTextField repositoryField;
	private UndoableTextField backupField;
	/**
	 * Chooses which disk check allowNext applies.
	 */
	private boolean creatingNew;
	
	public SetupWizardPageRepositoryFolders(boolean creatingNew) {
		// The page id gets a "-new" or "-open" suffix, so one instance per mode can exist with
		// distinct ids, for example "com.branolio.ui.setup.SetupWizardPageRepositoryFolders-new".
		super(SetupWizardPageRepositoryFolders.class.getName() + (creatingNew ? "-new" : "-open"), getDescription());
		this.creatingNew = creatingNew;
		buildLayout();
	}
	
	public static String getDescription() {
		return I18nSupport.getString("application.action.setup.repository.select_folders");
	}

	@Override
	protected void renderingPage() {
		// Both keys must already be in the wizard data when this page renders, because toString is
		// called on them directly.
		repositoryField.setText(getWizardData("repository.folder").toString());
		backupField.setText(getWizardData("backup.folder").toString());
	}
	
	@Override
	protected String validateContents(Component component, Object event) {
		// nothing to validate
		File repositoryDir = new File(repositoryField.getText());
		// Relative paths resolve against the process working directory; an empty field becomes
		// that directory's absolute path.
		File backupDir = new File(backupField.getText());
		putWizardData("repository.folder", repositoryDir.getAbsolutePath());
		putWizardData("backup.folder", backupDir.getAbsolutePath());
		return null;
	}

	/**
	 * Runs when the user presses Next. It checks the path currently in the field, not the wizard
	 * data, and either moves on or keeps the page.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public WizardPanelNavResult allowNext(String stepName, Map settings,
			final Wizard wizard) {
		File repositoryDir = new File(repositoryField.getText());
		if (creatingNew) {
			if (Repository.isDatabaseCreated(repositoryDir)) {
				// Only an explicit Yes proceeds. No, or closing the confirm dialog, keeps the user
				// on this page.
				if (JOptionPane.showConfirmDialog(UiFactory.findDialog(this), I18nSupport.getStringWithFormat("repository.message.overwriterepositorywarning", repositoryDir.getAbsolutePath()), SetupWizardPageRepositoryFolders.getDescription(), JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
					return WizardPanelNavResult.PROCEED;
				} else {
					// user didn't want to overwrite
					return WizardPanelNavResult.REMAIN_ON_PAGE;
				}
			} else {
				return WizardPanelNavResult.PROCEED;
			}
		} else {
			// In open mode the folder must already hold a repository database; if not, a warning
			// is shown and the page stays.
			if (!Repository.isDatabaseCreated(repositoryDir)) {
				JOptionPane.showMessageDialog(UiFactory.findDialog(this), I18nSupport.getStringWithFormat("repository.message.norepositorywarning", repositoryDir.getAbsolutePath()), SetupWizardPageRepositoryFolders.getDescription(), JOptionPane.WARNING_MESSAGE);
				return WizardPanelNavResult.REMAIN_ON_PAGE;
			} else {
				return WizardPanelNavResult.PROCEED;
			}
		}
	}
	
	private void buildLayout() {
		ReadOnlyTextArea description = new ReadOnlyTextArea();
		description.setText(I18nSupport.getString("application.action.setup.repository.select_folders.description"));

		JLabel repositoryLabel = new JLabel(I18nSupport.getStringWithColon("repository"));
		repositoryField = new UndoableTextField(60);
		// Not editable, so a path can only come from the folder chooser or from the wizard data.
		repositoryField.setEditable(false);
		JButton browseRepositoryButton = createBrowseButton(repositoryField);
		
		JLabel backupLabel = new JLabel(I18nSupport.getStringWithColon("backup"));
		backupField = new UndoableTextField(60);
		backupField.setEditable(false);
		JButton browseBackupButton = createBrowseButton(backupField);
		
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		setLayout(new GridBagLayout());
		
		add(description, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
		add(repositoryLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		add(repositoryField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(browseRepositoryButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		
		add(backupLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
		add(backupField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		add(browseBackupButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));

		// glue only
		add(Box.createHorizontalBox(), new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	private JButton createBrowseButton(final UndoableTextField textField) {
		JButton button = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The chooser starts at the field's current path; it returns null when cancelled,
				// and then the field is left unchanged.
				File selectedFolder = FileChooser.getInputDirectory(textField, I18nSupport.getString("dialog.folder.title"), I18nSupport.getString("common.action.select"), new File(textField.getText()));
				if (selectedFolder != null) {
					textField.setText(selectedFolder.getAbsolutePath());
					// Tells the wizard the field changed, so the page is validated again.
					userInputReceived(textField, arg0);
				}
			}
		});
		return button;
	}
}
