/*
 * Lets the user choose a repository folder and a backup folder, for either a new or an existing
 * repository, and passes both paths on to later steps through wizard data. renderingPage loads
 * "repository.folder" and "backup.folder" from wizard data into read-only fields, and the browse
 * buttons replace them. validateContents writes the absolute paths back and creates missing
 * folders. allowNext then checks whether a repository database already sits there. The createNew
 * flag set at construction decides whether an existing repository is a warning to confirm or a
 * requirement.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.LimitedTextField;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.repository.Repository;
import com.branolio.util.dialogs.SwingUtils;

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

import org.apache.commons.io.FileUtils;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class SetupWizardPageRepositoryFolders extends WizardPage {

    /**
     * Read-only fields; only the browse buttons change their text.
     */
    private LimitedTextField repositoryField;
    private LimitedTextField backupField;
    /**
     * True when the page sets up a new repository; it flips the database check in allowNext.
     */
    private boolean createNew = false;

    public SetupWizardPageRepositoryFolders(boolean createNew) {
        // The page id ends in "-new" or "-open", so one wizard can hold both variants of this page
        // under distinct ids.
        super(SetupWizardPageRepositoryFolders.class.getName() + (createNew ? "-new" : "-open"),
                SetupWizardPageRepositoryFolders.getDescription());
        this.createNew = createNew;
        buildLayout();
    }

    public static String getDescription() {
        return I18nSupport.getString("application.action.setup.repository.select_folders");
    }

    protected void renderingPage() {
        // Both keys must already hold values in wizard data when the page renders, because
        // toString is called on each.
        repositoryField.setText(getWizardData("repository.folder").toString());
        backupField.setText(getWizardData("backup.folder").toString());
    }

    /**
     * Runs on each reported input change; it accepts the page on every path, so folder problems
     * come up only in allowNext or at finish.
     */
    protected String validateContents(Component component, Object event) {
        File repositoryFolder = new File(repositoryField.getText());
        File backupFolder = new File(backupField.getText());
        //---
        // Store values in the wizard.
        putWizardData("repository.folder", repositoryFolder.getAbsolutePath());
        // Paths are stored in absolute form before any folder is created, so later steps see the
        // same paths even when creation fails.
        putWizardData("backup.folder", backupFolder.getAbsolutePath());

        // Creation failures are ignored here; for an existing repository,
        // SetupWizardResultProducer checks the folders again at finish and fails there with an
        // error.
        if (!repositoryFolder.exists()) {
            try {
                FileUtils.forceMkdir(repositoryFolder);
            } catch (Exception e) {
            }
        }
        if (!backupFolder.exists()) {
            try {
                FileUtils.forceMkdir(backupFolder);
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Called when the user asks to move on; returning REMAIN_ON_PAGE keeps the wizard on this
     * page.
     */
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        // Uses the field text as shown, the same text validateContents turned into an absolute
        // path.
        File file = new File(repositoryField.getText());
        if (createNew) {
            //---
            // Check if the repository already exists in this folder.
            if (Repository.isDatabaseCreated(file)) {
                // An existing database during new-repository setup needs explicit consent; any
                // answer but Yes, including closing the dialog, keeps the user here.
                int result = JOptionPane.showConfirmDialog(SwingUtils.findDialog(this),
                        I18nSupport.getStringWithFormat("repository.message.overwriterepositorywarning", new Object[]{file.getAbsolutePath()}),
                        getDescription(), JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    // Continue with processing.
                } else {
                    // Stay on this page.
                    return WizardPanelNavResult.REMAIN_ON_PAGE;
                }
            }
        } else {
            // Opening requires an existing database; the warning names the folder and the page
            // does not advance.
            if (!Repository.isDatabaseCreated(file)) {
                JOptionPane.showMessageDialog(SwingUtils.findDialog(this),
                        I18nSupport.getStringWithFormat("repository.message.norepositorywarning", new Object[]{file.getAbsolutePath()}),
                        getDescription(), JOptionPane.WARNING_MESSAGE);
                //---
                // Stay on this page.
                return WizardPanelNavResult.REMAIN_ON_PAGE;
            }
        }

        // Reached when a new setup finds no database, or the user agreed to overwrite, or an open
        // setup finds one.
        return WizardPanelNavResult.PROCEED;
    }

    private void buildLayout() {
        //---
        // Description.
        ReadOnlyTextArea descriptionArea = new ReadOnlyTextArea();
        descriptionArea.setText(I18nSupport.getString("application.action.setup.repository.select_folders.description"));

        // Defines the repository.
        JLabel repositoryLabel = new JLabel(I18nSupport.getStringWithColon("repository"));
        repositoryField = new LimitedTextField(60);
        // Not editable, so the path changes only through the browse button, which always supplies
        // an absolute path.
        repositoryField.setEditable(false);

        JButton repositoryBrowseButton = createBrowseButton(repositoryField);

        // Defines the backup.
        JLabel backupLabel = new JLabel(I18nSupport.getStringWithColon("backup"));
        backupField = new LimitedTextField(60);
        backupField.setEditable(false);

        JButton backupBrowseButton = createBrowseButton(backupField);

        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        setLayout(new GridBagLayout());
        // Three-column grid: the description spans all columns in row 0, then label, field and
        // browse button fill rows 1 and 2; only the field column takes extra width.
        add(descriptionArea, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 10, 0), 0, 0));
        add(repositoryLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 0, 5, 5), 0, 0));
        add(repositoryField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        add(repositoryBrowseButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 0), 0, 0));
        add(backupLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 0, 5, 5), 0, 0));
        add(backupField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        add(backupBrowseButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 0), 0, 0));
        // The spanning box in row 3 takes the spare height so the rows stay at the top.
        add(Box.createHorizontalBox(), new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Builds a browse button bound to one field; the folder chooser opens at the field's current
     * path.
     */
    private JButton createBrowseButton(final LimitedTextField target) {
        // Browse button.
        JButton browseButton = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
        browseButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                File directory = FileChooser.getInputDirectory(target, I18nSupport.getString("dialog.folder.title"),
                        I18nSupport.getString("common.action.select"), new File(target.getText()));
                if (directory != null) {
                    //---
                    // Set the directory path.
                    target.setText(directory.getAbsolutePath());
                    // Notifying the wizard runs validateContents again, which stores the new path
                    // in wizard data at once.
                    userInputReceived(target, event);
                }
            }
        });
        return browseButton;
    }
}
