/*
 * Text area with undo/redo support whose Tab and Shift+Tab move focus to the next or previous
 * component instead of typing a tab, unless that is switched off.
 */
package com.branolio.common.swing;

import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

public class JXTextArea extends JTextArea {
	
	private boolean transferFocusOnTab = true;

	public JXTextArea() {
		this(0, 0);
	}
	
	public JXTextArea(int rows, int columns) {
		super(rows, columns);
		UndoRedoSupport.install(this);
	}
	
	@Override
	protected void processComponentKeyEvent(KeyEvent e) {
		if (isTransferFocusOnTabEnabled()) {
			if (e.getID() == KeyEvent.KEY_PRESSED && 
					e.getKeyCode() == KeyEvent.VK_TAB) {
				// Consuming the press keeps the text area from inserting a tab character.
				e.consume();
				if (e.isShiftDown()) {
					transferFocusBackward();
				} else {
					transferFocus();
				}
			} else {
				super.processComponentKeyEvent(e);
			}
		} else {
			super.processComponentKeyEvent(e);
		}
	}

	public boolean isTransferFocusOnTabEnabled() {
		return transferFocusOnTab;
	}

	public void setTransferFocusOnTabEnabled(boolean enabled) {
		this.transferFocusOnTab = enabled;
	}
	
}
