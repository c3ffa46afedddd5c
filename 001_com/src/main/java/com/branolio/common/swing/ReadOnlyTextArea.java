/*
 * Non-editable, transparent text area that wraps at word boundaries, with TextComponentSupport
 * installed on it.
 */
package com.branolio.common.swing;

import javax.swing.JTextArea;

public class ReadOnlyTextArea extends JTextArea {

	public ReadOnlyTextArea() {
		setEditable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		setOpaque(false);
		
		TextComponentSupport.install(this);
	}
	
	public ReadOnlyTextArea(String text) {
		this();
		setText(text);
	}

}
