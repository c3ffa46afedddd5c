/*
 * Lets the user choose an import source from TimesheetIO.VALUES and a file for it, then passes
 * both to other wizard steps through the wizard data map. The browse button is the only way to
 * fill the read-only path field. Choosing another source clears the field, so validation fails
 * until a file is picked again. The selected source index is restored when the page is built and
 * passed back after each successful pick.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;
import com.branolio.common.E.B_2;
import com.branolio.common.swing.B.B;
import com.branolio.common.swing.h;
import com.branolio.util.SystemUtilities;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Wizard page for selecting a timesheet file to import
 */
public class WizardPageLocateFile extends WizardPage {
		
	private JTextField fileField;
	private JComboBox sourceComboBox;
	
	public WizardPageLocateFile() {
		buildLayout();
	}
	
	public static String getDescription() {
		return I18nSupport.getString("common.action.import.locatefile");
	}

	/**
	 * Returning a message keeps the wizard from moving on and shows the text, while null means the
	 * page is complete. The path must be non-empty and name an existing regular file, so a
	 * directory is rejected.
	 */
	protected String validateContents(Component component, Object event) {
		String filePath = fileField.getText();
		File file = new File(filePath);
		if ( filePath.equals("") || !file.exists() || !file.isFile() ) {
			return I18nSupport.getString("common.action.import.locatefile.warning");
		}

		return null;
	}

	private void buildLayout() {
		JLabel fileLabel = new JLabel(I18nSupport.getStringWithColon("common.action.import.locatefile.file"));
		JLabel sourceLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.timesheet.action.import.locatefile.source"));
		
		fileField = new JTextField(10);
		fileField.setEditable(false);
		
		sourceComboBox = new JComboBox(TimesheetIO.VALUES);
		// The initial selection comes from B_2.F().C with the same key that the browse action
		// later passes to B_2.F().A together with the new index.
		sourceComboBox.setSelectedIndex(B_2.F().C(com.branolio.D.A_2.ò));
		sourceComboBox.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus ) {
				JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Shows each source by getName instead of its toString.
				if ( value != null && value instanceof TimesheetIO ) {
					label.setText(((TimesheetIO)value).getName());
				}
				return label;
			}
		});
		sourceComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileField.setText("");
			}
		});
		
		JButton browseButton = new JButton(I18nSupport.getStringWithEllipsis("common.action.browse"));
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TimesheetIO source = (TimesheetIO)sourceComboBox.getSelectedItem();
				
				// Only the selected source's file filter is offered in the dialog.
				List fileFilters = new ArrayList();
				fileFilters.add(source.getFileFilter());
				
				File file = h.A(B.G().C(),
																	  WizardPageLocateFile.getDescription(), 
																	  I18nSupport.getString("common.action.done"), 
																	  SystemUtilities.getUserHomeDirectory(), 
																	  fileFilters);
				// A null file leaves the field, the data map and the saved index untouched.
				if ( file != null ) {
					fileField.setText(file.getAbsolutePath());
					
					// The chosen file and its source are shared with other wizard steps under the
					// keys "file" and "source".
					getWizardDataMap().put("file", file);
					getWizardDataMap().put("source", source);
					
					B_2.F().A(com.branolio.D.A_2.ò, new Integer(sourceComboBox.getSelectedIndex()));
				}
			}
		});
		
		// Row 0 holds the source label and combo, and row 1 holds the file label, path field and
		// browse button; only the path column has horizontal weight, so it takes the extra width.
		setLayout(new GridBagLayout());
		
		add(fileLabel, new GridBagConstraints(
				0, 1,
				1, 1,
				0, 0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 5), 0, 0));
		add(fileField, new GridBagConstraints(
				1, 1,
				1, 1,
				1, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 5), 0, 0));
		add(browseButton, new GridBagConstraints(
				2, 1,
				1, 1,
				0, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		
		add(sourceLabel, new GridBagConstraints(
				0, 0,
				1, 1,
				0, 0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 10, 5), 0, 0));
		add(sourceComboBox, new GridBagConstraints(
				1, 0,
				1, 1,
				1, 0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 10, 5), 0, 0));
		
		// The glue spans all three columns with both weights set to 1, so it takes the leftover
		// space below and keeps the two rows at the top.
		add(Box.createHorizontalGlue(), new GridBagConstraints(
				0, 2,
				3, 1,
				1, 1,
				GridBagConstraints.EAST,
				GridBagConstraints.BOTH,
				new Insets(10, 5, 5, 5), 0, 0));
	}

}
