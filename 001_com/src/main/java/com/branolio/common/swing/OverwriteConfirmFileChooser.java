/*
 * A JFileChooser whose approval step appends the active filter's primary extension when the chosen
 * name lacks it and, if confirmation is on, asks before approving a file that already exists.
 */
package com.branolio.common.swing;

import com.branolio.common.I18nSupport;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class OverwriteConfirmFileChooser extends JFileChooser {

	private boolean confirmOverwrite;
	
	public OverwriteConfirmFileChooser() {
		this(true);
	}
	
	public OverwriteConfirmFileChooser(boolean confirmOverwrite) {
		this.confirmOverwrite = confirmOverwrite;
	}

	/**
	 * Sealed approve method that appends the filter's extension when missing and asks before replacing an existing file.
	 */
	@Override
	public final void approveSelection() {
		File file = getSelectedFile();
		FileFilter fileFilter = getFileFilter();
		
		if (fileFilter instanceof ExtensionFileFilter) {
			ExtensionFileFilter extensionFileFilter = (ExtensionFileFilter) fileFilter;
			
			if (!extensionFileFilter.accept(file)) {
				// For example report with primary extension csv becomes report.csv in the same
				// folder.
				file = new File(file.getParent(), file.getName() + "." + extensionFileFilter.getPrimaryExtension());
				setSelectedFile(file);
			}
		}
		
		// The check runs after the extension is added, so it tests the final name.
		if (file.exists() && confirmOverwrite) {
			Component component = this;
			String text = I18nSupport.getStringWithFormat("filechooser.message.replace", new Object[] {file.getAbsolutePath()});
			String title = getDialogTitle();
			
			// Any answer other than Yes returns without approving, leaving the dialog open for
			// another choice.
			if (JOptionPane.showConfirmDialog(component, text, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
				return;
			}
		}
		
		super.approveSelection();
	}

}
