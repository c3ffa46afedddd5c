/*
 * Lets the user choose a new backup folder, optionally copy the existing backups into it, and then
 * switch both the stored setting and the repository over to it. The folder field is read-only: the
 * constructor fills it from the current setting and only the browse button changes it afterwards.
 * On confirm, doInputAction runs a fixed order: compare with the current folder, get a usable
 * location from CheckLocationDialog, copy, save the setting, then notify the repository. A failure
 * before the setting is saved leaves the old folder in use; every failure is logged and shown in a
 * message box.
 */
package com.branolio.ui.actions;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.repository.Repository;
import com.branolio.ui.BaseDialog;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog to change the backup folder
 */
public class ChangeBackupFolderDialog extends BaseDialog {
  private static Logger LOG = LoggerFactory.getLogger(ChangeBackupFolderDialog.class);

  /**
   * Shows the absolute path of the chosen folder; it is not editable, so only the constructor and
   * the browse button write to it.
   */
  private UndoableTextField folderField;
  /**
   * When ticked, the whole current backup folder is copied into the new location before the
   * switch.
   */
  private JCheckBox copyFilesCheckBox;

  /**
   * Constructor
   */
  public ChangeBackupFolderDialog(JFrame frame) {
    super(frame, I18nSupport.getString("backup.action.changefolder"), true);

    // folderField is assigned only in createContentPanel, so this line needs the base constructor
    // to have built the content panel already, or it fails with a NullPointerException.
    folderField.setText(AppSettings.getInstance().getString(com.branolio.config.AppSettings.backupDir));

    this.okButton.setText(I18nSupport.getString("common.action.done"));
  }

  protected void doInputAction() {
    File currentFolder = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.backupDir);
    File selectedFolder = new File(folderField.getText());
    // Choosing the current folder again does nothing. File.equals compares path strings, so a
    // differently written path to the same folder still counts as a change.
    if (!currentFolder.equals(selectedFolder)) {
      try {
        // check if a filesystem location is available
        File newLocation = CheckLocationDialog.checkLocation(this, selectedFolder);

        // copy files
        if (this.copyFilesCheckBox.isSelected()) {
          // The copy goes to newLocation, the folder CheckLocationDialog returned, which can
          // differ from the chosen one if the user picked another folder or the default there.
          FileUtils.copyDirectory(currentFolder, newLocation);
        }

        // last step to switch the new folder
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.backupDir, newLocation.getAbsolutePath());

        // tell the backup folder changed
        Repository.getInstance().setBackupFolder(newLocation);
      }
      catch (Exception e) {
        // The setting is written only after the copy, so a copy failure leaves the old backup
        // folder configured.
        LOG.warn("Failed to copy the backup folder", e);
        JOptionPane.showMessageDialog(this, "Failed to copy the backup folder:\n" + e.getMessage());
      }
    }
  }


  /**
   * Build the panel with all components of this dialog
   * @return JComponent
   */
  protected JComponent createContentPanel() {
    // components
    JLabel folderLabel = new JLabel(I18nSupport.getStringWithColon("backup.action.changefolder.folder"));
    // The 60-column width only sets the field's preferred size; the weight of 1.0 in the layout
    // lets it stretch further.
    folderField = new UndoableTextField(60);
    folderField.setEditable(false);

    JButton browseButton = createBrowseButton(folderField);

    copyFilesCheckBox = new JCheckBox(I18nSupport.getString("backup.action.changefolder.copyfiles"));

    // create the main panel layout
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    panel.add(folderLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
    panel.add(folderField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
    panel.add(browseButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
    // Rows 1 and 2 are empty and GridBagLayout gives them no height, so the checkbox sits directly
    // below the folder row, spanning the field and button columns.
    panel.add(copyFilesCheckBox, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
    // The glue in the last row takes all extra vertical and horizontal weight, so the rows above
    // stay at the top when the dialog is enlarged.
    panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));

    return panel;
  }


  /**
   * Create the browse button for the text field
   * @param textField UndoableTextField
   * @return JButton
   */
  private static JButton createBrowseButton(final UndoableTextField textField) {
    JButton button = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The chooser starts at the folder currently in the field; a null result means no folder
        // was chosen, and the field is then left unchanged.
        File folder = FileChooser.getInputDirectory(textField,
                                                    I18nSupport.getString("dialog.folder.title"),
                                                    I18nSupport.getString("common.action.select"),
                                                    new File(textField.getText()));

        if (folder != null) {
          textField.setText(folder.getAbsolutePath());
        }
      }
    });

    return button;
  }
}
