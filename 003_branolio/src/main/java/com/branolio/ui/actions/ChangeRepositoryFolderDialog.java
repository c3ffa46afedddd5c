/*
 * Moves the repository to a new folder chosen by the user, optionally copying its data and
 * templates subfolders along. The folder field is read-only: the constructor fills it from the
 * repositoryDir setting and only the browse button changes it. On confirm, doInputAction closes
 * the repository through the main window, copies, saves the new setting, and reopens the
 * repository only if it was open before. Since open2 is called both after a failed copy and after
 * the switch, the order of setting changes decides which folder gets reopened.
 */
package com.branolio.ui.actions;

import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.ui.BaseDialog;
import com.branolio.ui.MainWindow;
import com.branolio.ui.ToolbarActions;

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
 * Dialog to change the repository folder
 */
public class ChangeRepositoryFolderDialog extends BaseDialog {
  private static Logger LOG = LoggerFactory.getLogger(ChangeRepositoryFolderDialog.class);

  /**
   * Shows the absolute path of the chosen repository folder; only the constructor and the browse
   * button write to it.
   */
  private UndoableTextField folderField;
  /**
   * When ticked, the data and templates subfolders are copied into the new folder before the
   * switch.
   */
  private JCheckBox copyFilesCheckBox;


  /**
   * Constructor
   */
  public ChangeRepositoryFolderDialog(JFrame frame) {
    super(frame, I18nSupport.getString("repository.action.changefolder"), true);

    // folderField is assigned only in createContentPanel, so this line needs the base constructor
    // to have built the content panel already.
    folderField.setText(AppSettings.getInstance().getString(com.branolio.config.AppSettings.repositoryDir));

    this.okButton.setText(I18nSupport.getString("common.action.done"));
  }


  protected void doInputAction() {
    // The main window is looked up under ToolbarActions.secondary and cast; it is needed to close
    // and reopen the repository around the switch.
    MainWindow mainWindow = (MainWindow)WindowManager.getInstance().getFrame(ToolbarActions.secondary);
    File currentFolder = AppSettings.getInstance().getFileValue(com.branolio.config.AppSettings.repositoryDir);
    File newFolder = new File(folderField.getText());

    // File.equals compares path strings, so choosing the same path again skips the whole move.
    if (!currentFolder.equals(newFolder)) {
      try {
        // File.canWrite is false for a folder that does not exist, so the new folder must already
        // exist and be writable; otherwise the outer catch shows the message.
        if (!newFolder.canWrite()) {
          throw new Exception("Folder " + newFolder + " is not writeable.");
        }
        else {
          // close the repository if open
          boolean isRepositoryOpen = mainWindow.isRepositoryOpen();
          // The open state is read before closing because afterwards it always reads closed. If
          // tryCloseRepository returns false, the method returns with nothing copied or changed.
          if (mainWindow.tryCloseRepository()) {
            // copy files
            if (this.copyFilesCheckBox.isSelected()) {
              try {
                // Only these two subfolders are copied; other contents of the old folder stay
                // behind.
                FileUtils.copyDirectory(new File(currentFolder, "data"), new File(newFolder, "data"));
                FileUtils.copyDirectory(new File(currentFolder, "templates"), new File(newFolder, "templates"));
              }
              catch (Exception ex) {
                // the setting is still the old folder, so the repository is reopened there
                if (isRepositoryOpen) {
                  mainWindow.open2();
                }
                // Rethrowing sends the failure to the outer catch, so the user still sees the copy
                // error after the old repository is reopened.
                throw ex;
              }
            }

            // last step to switch the new folder
            AppSettings.getInstance().setValue(com.branolio.config.AppSettings.repositoryDir, newFolder.getAbsolutePath());

            // open the new location when it was open
            if (isRepositoryOpen) {
              // The setting now names the new folder, so this reopens the repository at the new
              // location.
              mainWindow.open2();
            }
          }
        }
      }
      catch (Exception e) {
        LOG.warn("Failed to copy the repository folder", e);
        // The message shows the exception text, for example the not writeable message built above.
        JOptionPane.showMessageDialog(this, "Failed to copy the repository folder:\n" + e.getMessage());
      }
    }
  }

  /**
   * Build the panel with all components of this dialog
   * @return JComponent
   */
  protected JComponent createContentPanel() {
    // components
    JLabel folderLabel = new JLabel(I18nSupport.getStringWithColon("repository.action.changefolder.folder"));
    folderField = new UndoableTextField(60);
    folderField.setEditable(false);

    JButton browseButton = createBrowseButton(folderField);

    copyFilesCheckBox = new JCheckBox(I18nSupport.getString("repository.action.changefolder.copyfiles"));

    // create the main panel layout
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    panel.add(folderLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,5,5,5), 0, 0));
    panel.add(folderField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
    panel.add(browseButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
    // Rows 1 and 2 are empty and take no height, so the checkbox sits directly below the folder
    // row, spanning the field and button columns.
    panel.add(copyFilesCheckBox, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0, 0));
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
        // A null result means no folder was chosen, and the field keeps its previous path.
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
