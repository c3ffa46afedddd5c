package com.branolio.common.swing;

import com.branolio.common.I18nSupport;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * File chooser that constrains the selected file to the active
 * {@link ExtensionFileFilter} and asks for confirmation if a file would be
 * overwritten by the current selection.
 */
public class ConfirmingFileChooser extends JFileChooser {

  private boolean confirmReplace;

  public ConfirmingFileChooser() {
    this(true);
  }

  public ConfirmingFileChooser(final boolean confirmReplace) {
    this.confirmReplace = confirmReplace;
  }

  /**
   * If {@link #confirmReplace} is <code>true</code>, this method warns if a
   * file is replaced by the current selection.
   */
  @Override
  public final void approveSelection() {
    File currentFile = getSelectedFile();
    FileFilter currentFilter = getFileFilter();
    if (currentFilter instanceof ExtensionFileFilter) {
      ExtensionFileFilter extensionFilter = (ExtensionFileFilter) currentFilter;
      if (!extensionFilter.accept(currentFile)) {
        // A name the active filter rejects gets the filter's primary extension appended, for
        // example report becoming report.pdf, and the amended file is stored so the chooser
        // returns it.
        currentFile = new File(currentFile.getParent(), currentFile.getName() + "."
            + extensionFilter.getPrimaryExtension());
        setSelectedFile(currentFile);
      }
    }
    if (currentFile.exists() && confirmReplace) {
      // The existence check runs on the amended name. Only an explicit No keeps the chooser open;
      // closing the prompt approves.
      if (JOptionPane.showConfirmDialog(this, MessageFormat.format(
          I18nSupport.getString("filechooser.message.replace"), currentFile.getAbsolutePath()),
          getDialogTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.NO_OPTION) {
        return;
      }
    }
    super.approveSelection();
  }

}
