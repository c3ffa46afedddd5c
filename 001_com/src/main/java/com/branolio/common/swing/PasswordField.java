/*
 * A password field that can be filled from a char array and whose maximum input length is
 * delegated to TextComponentSupport.
 */
package com.branolio.common.swing;

import javax.swing.JPasswordField;

public class PasswordField extends JPasswordField {

	public PasswordField() {
		super();
	}
	
	public PasswordField(int columns) {
		super(columns);
	}
	
	public void setPassword(char[] c) {
		setText(String.valueOf(c));
	}
	
	public void setMaxLength(int maxCharacters) {
		TextComponentSupport.setCharactersLimit(this, maxCharacters);
	}
	
	public int getMaxLength() {
		return TextComponentSupport.getCharactersLimit(this);
	}

}
