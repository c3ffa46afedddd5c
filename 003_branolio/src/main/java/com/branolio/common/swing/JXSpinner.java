/*
 * Spinner whose text editor pushes each valid keystroke to the model and selects all of its text
 * when it gains focus.
 */
package com.branolio.common.swing;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatter;

public class JXSpinner extends JSpinner {
	
	public JXSpinner(SpinnerModel model) {
		super(model);
		
		// Assumes the editor's first child is a JFormattedTextField whose formatter is a
		// DefaultFormatter; otherwise the casts throw.
		final JFormattedTextField textField = (JFormattedTextField) getEditor().getComponent(0);
		DefaultFormatter formatter = (DefaultFormatter) textField.getFormatter();
		// Allowing invalid text lets partial input be typed; committing on each valid edit updates
		// the value without Enter or a focus change.
		formatter.setAllowsInvalid(true);
		formatter.setCommitsOnValidEdit(true);
		
		textField.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusGained(FocusEvent e) {
				//select the text once the focus event has been processed
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						textField.selectAll();
					}
				});
			}
			
		});		
	}
	
	/**
	 * Assumes the editor is a NumberEditor; with any other editor the cast throws
	 * ClassCastException.
	 */
	public void setColumns(int columns) {
		((NumberEditor) getEditor()).getTextField().setColumns(columns);
	}
}
