package com.branolio.ui.thirdparty.csv;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Instructions for the clients CSV import.
 */
public class WizardPageInstructions extends WizardPage
{
	public WizardPageInstructions()
	{
		buildUi();
	}

	/**
	 * Return the display name for this page
	 */
	public static String getDescription()
	{
		return I18nSupport.getString("common.action.import.instructions");
	}

	private void buildUi()
	{
		setLayout(new BorderLayout());

		ReadOnlyTextArea readOnlyTextArea = new ReadOnlyTextArea();
		readOnlyTextArea.setText(I18nSupport.getString("contact.action.csvimport.instructions.description"));
		// 20 columns by 5 rows is only a preferred size. The BorderLayout centre stretches the
		// area over the page, and longer text scrolls.
		readOnlyTextArea.setColumns(20);
		readOnlyTextArea.setRows(5);
		
    JScrollPane scrollPane = new JScrollPane();
    scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));     // Avoid grey border around scrollpane
    scrollPane.setViewportBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));    // Avoid grey border around scrollpane
		scrollPane.setViewportView(readOnlyTextArea);
		// With the empty borders, this lets the text sit on the page background without a visible
		// frame.
		scrollPane.getViewport().setOpaque(false);                              // Make the viewport transparent
		
		add(scrollPane, BorderLayout.CENTER);
	}
}
