package com.branolio.common.swing;

import javax.swing.JTextField;

/**
 * JTextField with properties and key listeners to limit
 * the number of characters that can be entered.
 *
 */
public class LimitedTextField extends JTextField
{

	/**
	 * Creates a limited text field.
	 */
	public LimitedTextField()
	{
		// Zero columns, so the width comes from the layout or the text.
		this(0);
	}

	/**
	 * Creates a limited text field.
	 * Sets optional columns value to the text field.
	 */
	public LimitedTextField(int columns)
	{
		super(columns);
		// Adds undo/redo and the context menu; the limit itself is set only through
		// setCharactersLimit.
		TextComponentSupport.install(this);
	}

	/**
	 * Sets the limit of characters that can be typed into the text field.
	 * If the text length exceeds this limit a validation error is triggered.
	 *
	 * @param	maxTextLength 	Maximum character limit.
	 */
	public void setCharactersLimit(int maxTextLength)
	{
		TextComponentSupport.setCharactersLimit(this, maxTextLength);
	}

	/**
	 * Returns the maximum number of characters that can be typed into the text field.
	 */
	public int getCharactersLimit()
	{
		// Valid only after setCharactersLimit has been called.
		return TextComponentSupport.getCharactersLimit(this);
	}
}
