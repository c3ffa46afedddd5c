/*
 * Shows gray hint text in an empty, unfocused field by swapping between two documents, one holding
 * the hint and one the user's text. Focus changes and setText choose which is installed via
 * setShowingHint, while getText and setText always use the text document, so the hint never counts
 * as the value.
 */
package com.branolio.common.swing;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class PlaceholderTextField extends LimitedTextField {
	
	private Document hintDocument;
	private Document textDocument;
	
	public PlaceholderTextField() {
		initialize();
	}
	
	public void setHintText(String hintText) {
		try {
			hintDocument.remove(0, hintDocument.getLength());
			hintDocument.insertString(0, hintText, null);
		} catch (Exception e) {}
	}
	
	public String getHintText() {
		try {
			return hintDocument.getText(0, hintDocument.getLength());
		} catch (Exception e) {
			return null;
		}
	}
	
	@Override
	public String getText() {
		// Reads the text document even while the hint is displayed, so an empty field returns ""
		// rather than the hint.
		try {
			return textDocument.getText(0, textDocument.getLength());
		} catch (Exception e) {
			return null;
		}
	}
	
	@Override
	public void setText(String text) {
		try {
			textDocument.remove(0, textDocument.getLength());
			textDocument.insertString(0, text, null);
		} catch (BadLocationException e) {}
		// An empty value brings the hint back unless the field has focus; any other value shows the
		// text document.
		if(textDocument.getLength() == 0 && !hasFocus()) {
			setShowingHint(true);
		}
		else {
			setShowingHint(false);
		}
	}
	
	private void initialize() {
		hintDocument = new PlainDocument();
		textDocument = new PlainDocument();
		addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				// Temporary focus loss, such as to a popup, keeps the text document installed.
				if(!e.isTemporary()) {
					if(getText().length() == 0) {
						setShowingHint(true);
					}
				}
			}
			public void focusGained(FocusEvent e) {
				setShowingHint(false);
			}
		});
		// Starts with the hint shown, since both documents start empty.
		setShowingHint(true);
	}
	
	public void setShowingHint(boolean hint) {
		if(hint) {
			super.setDocument(hintDocument);
			setForeground(Color.GRAY);
		}
		else {
			super.setDocument(textDocument);
			setForeground(UIManager.getColor("TextField.foreground"));
		}
	}

}
