package com.branolio.common.swing;

import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

/**
 * JTextArea with a couple of proprietary functionalities
 * such as temporary in-place undo (CTRL + Z) and atomic redo (CTRL + Y)
 * operations, context menu (popup) on all supported platforms
 * and keyboard/mouse shortcuts for all actions contained within the
 * context menu.
 */
public class JXTextArea extends JTextArea
{
	private boolean transferFocusOnTabEnabled	=	true;

	/**
	 * Public constructor.
	 *
	 */
	public JXTextArea()
	{
		// Zero rows and columns, so the preferred size follows the text.
		this(0,0);
	}

	/**
	 * Public constructor.
	 *
	 * @param	rows	number of rows to be used by this JTextArea;
	 * 					if either rows or columns is set to zero, the preferred
	 * 					 size will be determined using preexisting text
	 *
	 * @param	columns	number of columns to be used by this JTextArea;
	 * 					if either rows or columns is set to zero, the preferred
	 * 					 size will be determined using preexisting text
	 *
	 * @see		TextComponentSupport	for details on the supported features
	 */
	public JXTextArea(int rows, int columns)
	{
		super(rows, columns);
		// Adds undo/redo, the context menu and their shortcuts; called after super so the document
		// the listener attaches to already exists.
		TextComponentSupport.install(this);
	}

	/**
	 * Sets the limit of characters that can be typed into the text area.
	 * If the text length exceeds this limit a validation error
	 * is triggered. The default value is null (no limit).
	 *
	 * @param	maxTextLength 	Maximum character limit
	 */
	public void setCharactersLimit(int maxTextLength)
	{
		TextComponentSupport.setCharactersLimit(this, maxTextLength);
	}

	/**
	 * Returns the maximum number of characters that can be typed into the text area.
	 */
	public int getCharactersLimit()
	{
		return TextComponentSupport.getCharactersLimit(this);
	}

	/**
	 * Only the TAB press is intercepted. Its KEY_TYPED and KEY_RELEASED events, and every other
	 * key, still go to the superclass.
	 */
	@Override
	protected void processComponentKeyEvent(KeyEvent e)
	{
		if (isTransferFocusOnTabEnabled())
		{
			if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB)
			{
				// Consumed so the key bindings, which run after this method, do not also act on
				// the same press.
				e.consume();
				// Shift+TAB walks the focus order backwards, plain TAB forwards.
				if (e.isShiftDown())
				{
					transferFocusBackward();
				}
				else
				{
					transferFocus();
				}
			}
			else
			{
				super.processComponentKeyEvent(e);
			}
		}
		else
		{
			super.processComponentKeyEvent(e);
		}
	}

	/**
	 * Returns true if this component will respond to the TAB key by transferring focus.
	 */
	public boolean isTransferFocusOnTabEnabled()
	{
		return transferFocusOnTabEnabled;
	}

	/**
	 * Allows this component to transfer the focus as a result of pressing the TAB key.
	 *
	 * By default this property is set to true.
	 */
	public void setTransferFocusOnTabEnabled(boolean transferFocusOnTabEnabled)
	{
		this.transferFocusOnTabEnabled = transferFocusOnTabEnabled;
	}
}
