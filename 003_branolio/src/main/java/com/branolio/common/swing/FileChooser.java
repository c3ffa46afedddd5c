package com.branolio.common.swing;

import com.branolio.common.system.ShortcutResolver;
import com.jidesoft.swing.FolderChooser;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.SystemUtils;

/**
 * Common methods to select directories or files using a file chooser.
 */
public final class FileChooser {

  /**
   * Main constructor. Should not be instantiated.
   */
  private FileChooser() {
  }

  /**
   * Show the directory chooser dialog for input directories.
   * 
   * @param parentComponent
   *          the parent component for the dialog.
   * @param title
   *          the dialog title.
   * @param approveText
   *          the text for the approve button.
   * @param initialDirectory
   *          the initial directory to show.
   * @return the chosen directory or <code>null</code> if canceled.
   */
  public static File getInputDirectory(final Component parentComponent, final String title,
      final String approveText, final File initialDirectory) {
    // The native AWT dialog is used only on Mac OS X with an Apple Java runtime; every other
    // platform gets the JIDE FolderChooser.
    if (SystemUtils.IS_OS_MAC_OSX && SystemUtils.JAVA_VENDOR.startsWith("Apple")) {
      // Use the native directory dialog.
      Frame parent = parentComponent instanceof Frame ? (Frame) parentComponent : JOptionPane
          .getFrameForComponent(parentComponent);
      // This property switches the AWT FileDialog to picking directories; it is set back to false
      // after the modal dialog closes, so later file dialogs pick files again.
      System.setProperty("apple.awt.fileDialogForDirectories", Boolean.TRUE.toString());
      FileDialog fileChooser = new FileDialog(parent, title);
      // initialDirectory must not be null here, since toString is called on it.
      fileChooser.setDirectory(initialDirectory.toString());
      fileChooser.setLocationRelativeTo(parent);
      fileChooser.setVisible(true);
      String directory = fileChooser.getDirectory();
      String file = fileChooser.getFile();
      System.setProperty("apple.awt.fileDialogForDirectories", Boolean.FALSE.toString());
      // Both parts are null when the dialog is cancelled, which falls through to return null.
      if (directory != null && file != null) {
        return new File(directory, file);
      }
    } else {
      FolderChooser chooser = new FolderChooser();
      chooser.setNavigationFieldVisible(true);
      chooser.setRecentListVisible(false);
      chooser.setAvailableButtons(-1);
      chooser.setFileHidingEnabled(true);
      chooser.setDialogTitle(title);
      chooser.setCurrentDirectory(initialDirectory);
      if (chooser.showDialog(parentComponent, approveText) == JFileChooser.APPROVE_OPTION) {
        File selectedFolder = chooser.getSelectedFolder();
        // A Windows shortcut file selected as a folder is replaced by what
        // ShortcutResolver.resolveTarget returns for it; the name is lower-cased so .LNK matches,
        // and the isFile check leaves a real directory named like a shortcut alone.
        if (SystemUtils.IS_OS_WINDOWS && selectedFolder.getName().toLowerCase().endsWith(".lnk")
            && selectedFolder.isFile()) {
          selectedFolder = ShortcutResolver.resolveTarget(selectedFolder);
        }
        return selectedFolder;
      }
    }
    return null;
  }

  /**
   * Show the file chooser dialog for opening a file.
   * 
   * @param parentComponent
   *          the parent component for the dialog.
   * @param title
   *          the dialog title.
   * @param approveText
   *          the text for the approve button.
   * @param initialDirectory
   *          the initial directory to show.
   * @param availableFileFilters
   *          the available file filters. null filters will be used to show an
   *          all files filter.
   * @return the chosen file or <code>null</code> if canceled.
   */
  public static File getOpenFile(final Component parentComponent, final String title,
      final String approveText, final File initialDirectory,
      final List<FileFilter> availableFileFilters) {
    return showFileDialog(parentComponent, title, approveText, initialDirectory, null,
        availableFileFilters, false);
  }

  /**
   * Show the file chooser dialog for saving a file.
   * 
   * @param parentComponent
   *          the parent component for the dialog.
   * @param title
   *          the dialog title.
   * @param approveText
   *          the text for the approve button.
   * @param initialDirectory
   *          the initial directory to show.
   * @param availableFileFilters
   *          the available file filters. null filters will be used to show an
   *          all files filter.
   * @return the chosen file or <code>null</code> if canceled.
   */
  public static File getSaveAsFile(final Component parentComponent, final String title,
      final String approveText, final File initialDirectory,
      final List<FileFilter> availableFileFilters) {
    return showFileDialog(parentComponent, title, approveText, initialDirectory, null,
        availableFileFilters, true);
  }

  /**
   * Show the file chooser dialog for saving a file.
   * 
   * @param parentComponent
   *          the parent component for the dialog.
   * @param title
   *          the dialog title.
   * @param approveText
   *          the text for the approve button.
   * @param initialDirectory
   *          the initial directory to show.
   * @param initialSelection
   *          the initially suggested file name.
   * @param availableFileFilters
   *          the available file filters. null filters will be used to show an
   *          all files filter.
   * @return the chosen file or <code>null</code> if canceled.
   */
  public static File getSaveAsFile(final Component parentComponent, final String title,
      final String approveText, final File initialDirectory, final String initialSelection,
      final List<FileFilter> availableFileFilters) {
    return showFileDialog(parentComponent, title, approveText, initialDirectory, initialSelection,
        availableFileFilters, true);
  }

  /**
   * Show the basic file chooser dialog.
   * 
   * @param parentComponent
   *          the parent component of the dialog.
   * @param title
   *          the dialog title.
   * @param approveText
   *          the text for the approve button.
   * @param initialDirectory
   *          the initial directory to show.
   * @param initialSelection
   *          the initially suggested file name.
   * @param availableFileFilters
   *          the available file filters. null filters will be used to show an
   *          all files filter.
   * @param save
   *          <code>true</code> if the dialog is used to save a file,
   *          <code>false</code> otherwise.
   * @return the chosen file or <code>null</code> if canceled.
   */
  private static File showFileDialog(final Component parentComponent, final String title,
      final String approveText, final File initialDirectory, final String initialSelection,
      final List<FileFilter> availableFileFilters, final boolean save) {
    // The save flag is also the confirmReplace flag, so the overwrite prompt appears only for save
    // dialogs.
    JFileChooser fileChooser = new ConfirmingFileChooser(save);
    fileChooser.setDialogType(save ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    fileChooser.setDialogTitle(title);
    fileChooser.setCurrentDirectory(initialDirectory);
    if (initialSelection != null) {
      // The suggested name is resolved against the initial directory.
      fileChooser.setSelectedFile(new File(initialDirectory, initialSelection));
    }
    // The filter list must not be null. An empty list keeps the chooser's default accept-all
    // filter.
    if (!availableFileFilters.isEmpty()) {
      // Accept-all is turned off first, so it is offered only when the list contains a null entry.
      fileChooser.setAcceptAllFileFilterUsed(false);
      for (FileFilter fileFilter : availableFileFilters) {
        if (fileFilter == null) {
          fileChooser.setAcceptAllFileFilterUsed(true);
        } else {
          fileChooser.addChoosableFileFilter(fileFilter);
        }
      }
      // The first entry becomes the active filter; a null first entry selects accept-all.
      FileFilter firstFilter = availableFileFilters.get(0);
      if (firstFilter == null) {
        firstFilter = fileChooser.getAcceptAllFileFilter();
      }
      fileChooser.setFileFilter(firstFilter);
    }
    // Returns null on cancel or error; otherwise the file has passed through
    // ConfirmingFileChooser, which may have appended an extension.
    if (fileChooser.showDialog(parentComponent, approveText) == JFileChooser.APPROVE_OPTION) {
      return fileChooser.getSelectedFile();
    }
    return null;
  }

}
