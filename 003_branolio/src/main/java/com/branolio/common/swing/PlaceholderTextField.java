/*
 * Text field that switches between two documents: a gray placeholder document, shown while the
 * field is empty and unfocused, and a text document that holds the real input. getText and setText
 * always use the text document, so callers never read the placeholder as input. Focus events and
 * setText choose which document is displayed.
 */
package com.branolio.common.swing;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class PlaceholderTextField extends JTextField {
	
	private Document placeholderDocument, textDocument;
	
	public PlaceholderTextField() {
		initPlaceholder();
	}

	public void setPlaceholder(String text) {
		try {
			// Rewrites the placeholder document in place, so a new hint shows at once if the
			// placeholder is being displayed.
			placeholderDocument.remove(0, placeholderDocument.getLength());
			placeholderDocument.insertString(0, text, null);
		} catch (Exception e) {
			//lame suppress throws
		}
	}
	
	public String getPlaceholder() {
		try {
			return placeholderDocument.getText(0, placeholderDocument.getLength());	
		} catch (Exception e) {
			//lame suppress throws
			return null;
		}
	}
	
	public String getText() {
		try {
			return textDocument.getText(0, textDocument.getLength());
		} catch (Exception e) {
			//lame suppress throws
			return null;
		}
	}
	
	public void setText(String t) {
		try {
			textDocument.remove(0, textDocument.getLength());
			textDocument.insertString(0, t, null);
		} catch (BadLocationException e) {
			
		}
		
		// Empty text switches to the placeholder unless the field has focus.
		if (textDocument.getLength() == 0 && !hasFocus()) {
			showPlaceholder(true);
		} else {
			showPlaceholder(false);
		}
	}

	private void initPlaceholder() {
		placeholderDocument = new PlainDocument();
		textDocument = new PlainDocument();
		
		addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// A temporary focus loss, such as to a popup, keeps the text shown; the
				// placeholder returns only on a permanent loss with an empty field.
				if (!e.isTemporary() && getText().length() == 0) {
					showPlaceholder(true);					
				}
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				showPlaceholder(false);
			}
		});
		
		// Starts in placeholder mode because the text document begins empty.
		showPlaceholder(true);
	}
	
	/**
	 * setDocument changes what the field both displays and edits; the foreground color marks which
	 * document is active.
	 */
	private void showPlaceholder(boolean b) {
		if (b) {
			setDocument(placeholderDocument);
			setForeground(Color.GRAY);
		} else {
			setDocument(textDocument);
			setForeground(UIManager.getColor("TextField.foreground"));
		}
	}

}
