/*
 * Static helpers that show modal dialogs and return the chosen file or directory, or null on
 * cancel. Directory picking uses the native AWT FileDialog on macOS and the JIDE FolderChooser
 * elsewhere, where Windows shortcut files are resolved to their targets. Open and save dialogs all
 * go through showFileDialog, which builds an OverwriteConfirmFileChooser whose overwrite prompt is
 * on only for saving.
 */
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

public final class FileChooser {

	private FileChooser() {
	}
	
	/**
	 * Opens up a file chooser dialog so the user can choose a directory. If the user cancels the dialog,
	 * this facility returns <code>null</code>.
	 * 
	 * @param approveText the text to "approve" the choice.
	 * @param initialDirectory the directory to start the visualization in.
	 * @return the chosen directory or <code>null</code>.
	 */
	public static File getInputDirectory(Component parent, String dialogTitle, String approveText, File initialDirectory) {
		if (SystemUtils.IS_OS_MAC_OSX) {
			Frame frame = (parent instanceof Frame) ? (Frame) parent : JOptionPane.getFrameForComponent(parent);
    		// This macOS property switches FileDialog to pick folders; it is set back to false
    		// after the dialog closes so later dialogs pick files again.
    		System.setProperty("apple.awt.fileDialogForDirectories", Boolean.TRUE.toString());
    		FileDialog dialog = new FileDialog(frame, dialogTitle);
    		
    		dialog.setDirectory(initialDirectory.toString());
    		dialog.setLocationRelativeTo(frame);
    		dialog.setVisible(true);
    		
            String directory = dialog.getDirectory(), file = dialog.getFile();
            
    		System.setProperty("apple.awt.fileDialogForDirectories", Boolean.FALSE.toString());
    		
    		// The native dialog reports the chosen folder as a parent path plus a name, so the two
    		// are joined; either being null means the user cancelled.
    		return (directory != null && file != null) ? new File(directory, file) : null;
		}

		FolderChooser chooser = new FolderChooser();
		
		chooser.setNavigationFieldVisible(true);
		chooser.setRecentListVisible(false);
		chooser.setAvailableButtons(-1);
		chooser.setFileHidingEnabled(true);
		chooser.setDialogTitle(dialogTitle);
		chooser.setCurrentDirectory(initialDirectory);
		
		if (chooser.showDialog(parent, approveText) == JFileChooser.APPROVE_OPTION) {
			File directory = chooser.getSelectedFolder();
			
			// A selected .lnk file on Windows is a shortcut rather than a folder, so it is
			// replaced by the target ShortcutResolver returns.
			if (SystemUtils.IS_OS_WINDOWS && directory.getName().toLowerCase().endsWith(".lnk") && directory.isFile()) {
				directory = ShortcutResolver.resolveTarget(directory);
			}
			
			return directory;
		}
		
		return null;
	}

	public static File getOpenFile(Component parent, String dialogTitle, String approveText, File initialDirectory, List<FileFilter> filters) {
		return showFileDialog(parent, dialogTitle, approveText, initialDirectory, null, filters, false);
	}

	public static File getSaveAsFile(Component parent, String dialogTitle, String approveText, File initialDirectory, List<FileFilter> filters) {
		return showFileDialog(parent, dialogTitle, approveText, initialDirectory, null, filters, true);
	}

	public static File getSaveAsFile(Component parent, String dialogTitle, String approveText, File initialDirectory, String initialFileName, List<FileFilter> filters) {
		return showFileDialog(parent, dialogTitle, approveText, initialDirectory, initialFileName, filters, true);
	}

	private static File showFileDialog(Component parent, String dialogTitle, String approveText, File initialDirectory, String defaultFileName, List<FileFilter> filters, boolean saveAs) {
		// The saveAs flag doubles as the overwrite-confirmation flag.
		OverwriteConfirmFileChooser chooser = new OverwriteConfirmFileChooser(saveAs);
		
		chooser.setDialogType(saveAs ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle(dialogTitle);
		chooser.setCurrentDirectory(initialDirectory);
		
		if (defaultFileName != null) {
			chooser.setSelectedFile(new File(initialDirectory, defaultFileName));
		}
		
		// A null entry in the list stands for the accept-all filter; an empty list keeps the
		// chooser's default filters.
		if (!filters.isEmpty()) {
			chooser.setAcceptAllFileFilterUsed(false);
			
			for (FileFilter filter : filters) {
				if (filter == null) {
					chooser.setAcceptAllFileFilterUsed(true);
				}
				else {
					chooser.addChoosableFileFilter(filter);
				}
			}
			
			// The first entry becomes the active filter: for example [null, xmlFilter] turns on
			// accept-all, adds xmlFilter and starts on accept-all.
			FileFilter filter = filters.get(0);
			
			if (filter == null) {
				filter = chooser.getAcceptAllFileFilter();
			}
			
			chooser.setFileFilter(filter);
		}
		
		if (chooser.showDialog(parent, approveText) == JFileChooser.APPROVE_OPTION) {
			return chooser.getSelectedFile();
		}
		
		return null;
	}

}
