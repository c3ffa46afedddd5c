/*
 * Shows a fixed, localized block of import instructions in a read-only text area that fills the
 * wizard page.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Wizard page that displays instructions for the timesheet
 * import actions
 */
public class WizardPageInstructions extends WizardPage {
	
	public WizardPageInstructions() {
		buildLayout();
	}
	
	/**
	 * Static, so the page title can be read without building the page.
	 */
	public static String getDescription() {
		return I18nSupport.getString("common.action.import.instructions");
	}

	private void buildLayout() {
		setLayout(new BorderLayout());
		
        // Twenty columns by five rows set only the preferred size, and the scroll pane in the
        // center grows with the page.
        ReadOnlyTextArea descriptionTextArea = new ReadOnlyTextArea();
        descriptionTextArea.setText(I18nSupport.getString("timeentry.timesheet.action.import.instructions.description"));
        descriptionTextArea.setColumns(20);
        descriptionTextArea.setRows(5);
        
        JScrollPane descriptionScrollPane = new JScrollPane();
        // Empty borders and a non-opaque viewport make the text look like part of the page instead
        // of a framed box.
        descriptionScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        descriptionScrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        descriptionScrollPane.setViewportView(descriptionTextArea);
        descriptionScrollPane.getViewport().setOpaque(false);
        
        add(descriptionScrollPane, BorderLayout.CENTER);
	}
	
}
