/*
 * Makes sure a filesystem location is usable before it is taken into use. checkLocation returns a
 * readable location at once; otherwise it shows a modal dialog offering three ways out: try the
 * same location again, browse for a different one, or use the default backup location. Every
 * choice goes through useLocation, which accepts only a writable folder, stores it in location and
 * closes the dialog; a non-writable choice shows a warning and keeps the dialog open. Cancelling
 * counts as choosing the default.
 */
package com.branolio.ui.actions;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.BaseDialog;
import com.branolio.common.swing.FileChooser;
import com.branolio.common.swing.ReadOnlyTextArea;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Check whether a location is available
 */
public class CheckLocationDialog extends BaseDialog {
  private JButton tryAgainButton;
  private JButton differentButton;
  private JButton defaultButton;

  /**
   * The result: it starts as the checked location and is replaced only when useLocation accepts a
   * writable folder.
   */
  private File location;
  /**
   * The location passed in, kept unchanged for the message text, the retry button and the starting
   * folder of the chooser.
   */
  private File originalLocation;

  private CheckLocationDialog(Frame frame, File fileLocation) {
    super(frame, I18nSupport.getString("backup.action.checklocation"), true);
    this.location = fileLocation;
    this.originalLocation = fileLocation;

    initComponents();
  }


  private CheckLocationDialog(Dialog owner, File fileLocation) {
    super(owner, I18nSupport.getString("backup.action.checklocation"), true);
    this.location = fileLocation;
    this.originalLocation = fileLocation;

    initComponents();
  }


  /**
   * Readable input is returned as given with no dialog. Otherwise a Frame or Dialog container
   * becomes the owner directly, and anything else is mapped to its frame by
   * JOptionPane.getFrameForComponent.
   */
  public static File checkLocation(Container container, File fileLocation) {
    if (!fileLocation.canRead()) {
      CheckLocationDialog dialog = null;

      if (container instanceof Frame) {
        dialog = new CheckLocationDialog((Frame)container, fileLocation);
      }
      else if (container instanceof Dialog) {
        dialog = new CheckLocationDialog((Dialog)container, fileLocation);
      }
      else {
        container = JOptionPane.getFrameForComponent(container);
        dialog = new CheckLocationDialog((Frame)container, fileLocation);
      }
      
      dialog.pack();
      dialog.setLocationRelativeTo(container);

      // The constructors request a modal dialog, so this call blocks until useLocation disposes
      // it, and the location read below is the user's choice.
      dialog.setVisible(true);

      return dialog.getSelectedLocation();
    }
    else {
      return fileLocation;
    }
  }


  public File getSelectedLocation() {
    return location;
  }


  private void initComponents() {
    this.tryAgainButton = new JButton(I18nSupport.getString("backup.action.checklocation.tryagain"));
    this.differentButton = new JButton(I18nSupport.getStringWithEllipsis("backup.action.checklocation.different"));
    this.defaultButton = new JButton(I18nSupport.getString("backup.action.checklocation.default"));

    // register listeners for action buttons
    tryAgainButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        retryLocation();
      }
    });

    differentButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        chooseDifferentLocation();
      }
    });

    defaultButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        useDefaultLocation();
      }
    });

    // message text
    ReadOnlyTextArea messageTextArea = new ReadOnlyTextArea();
    messageTextArea.setRows(11);
    messageTextArea.setColumns(50);
    // The default comes from the backupDir key itself, not from the saved setting read through
    // AppSettings.getInstance() elsewhere.
    String defaultLocation = com.branolio.config.AppSettings.backupDir.getValue().toString();
    // The message takes two arguments in this order: the unreadable original path, then the
    // default path.
    String message = I18nSupport.getStringWithFormat("backup.action.checklocation.message", new Object[] { originalLocation.getAbsolutePath(), defaultLocation });
    messageTextArea.setText(message);

    // content panel
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    panel.add(messageTextArea, new GridBagConstraints(0, 0, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                      GridBagConstraints.BOTH, new Insets(10, 5, 5, 5), 0, 0));
    panel.add(tryAgainButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                                     GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
    panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                                                                 GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(differentButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                                      GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(defaultButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                                                    GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

    // add a content
    getContentPane().add(panel);

    // With the default button as the root pane's default, pressing Enter chooses the default
    // location.
    getRootPane().setDefaultButton(defaultButton);
  }


  private void useLocation(File fileLocation) {
    // Only writability is tested here, while checkLocation tested readability, so retrying the
    // same folder succeeds once it can be written, even without a fresh read check.
    if (!fileLocation.canWrite()) {
      String message = I18nSupport.getStringWithFormat("backup.action.checklocation.nonwritablewarning", new Object[] { fileLocation.getAbsolutePath() });
      JOptionPane.showMessageDialog(CheckLocationDialog.this, message, getTitle(), JOptionPane.WARNING_MESSAGE);
    }
    else {
      location = fileLocation;
      
      // Disposing ends the modal setVisible call in checkLocation, which then returns this
      // location.
      dispose();
    }
  }


  @Override
  protected void cancel() {
    // Closing or cancelling the dialog is treated as choosing the default location; if that folder
    // is not writable, the warning appears and the dialog stays open.
    useDefaultLocation();
  }

  /**
   * Use the default location
   */
  private void useDefaultLocation() {
    useLocation(new File(com.branolio.config.AppSettings.backupDir.getValue().toString()));
  }


  /**
   * Let the user choose a different location
   */
  private void chooseDifferentLocation() {
    // The chooser starts at the original location, not at a folder chosen earlier in the same
    // dialog.
    File folder = FileChooser.getInputDirectory(CheckLocationDialog.this, I18nSupport.getString("dialog.folder.title"),
                                                I18nSupport.getString("common.action.select"), originalLocation);

    // null when the chooser was cancelled
    if (folder != null) {
      useLocation(folder);
    }
  }


  /**
   * Retry the same location
   */
  private void retryLocation() {
    useLocation(originalLocation);
  }
}
