/*
 * Text field that gets undo/redo key bindings and the edit popup menu when it is constructed.
 */
package com.branolio.common.swing;

import javax.swing.JTextField;

public class UndoableTextField extends JTextField {

	public UndoableTextField() {
		this(0);
	}
	
	public UndoableTextField(int columns) {
		super(columns);
		UndoRedoSupport.install(this);
	}
	
}
