package com.branolio.common.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

import org.apache.commons.lang.text.StrTokenizer;

/**
 * Action that increases or decreases the time duration depending on where
 * the caret is located in the time duration panel.
 */
class CaretTimeStepAction extends AbstractAction
{
	private boolean increasing;
	private TimeDurationPanel editor;

	/**
	 * Public constructor.
	 *
	 * @param	increasing	indicates if the time duration will go increasing or decreasing.
	 * @param	text		text description for the action.
	 * @param	editor		time duration panel to be adjusted.
	 */
	public CaretTimeStepAction(boolean increasing, String text, TimeDurationPanel editor)
	{
		super(text);
		this.increasing = increasing;
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		JTextField textField = editor.getField();

		// Only the text left of the caret counts: the number of colons before it tells which field
		// the caret is in.
		String text = textField.getText().substring(0, textField.getCaretPosition());

		StrTokenizer tokenizer = new StrTokenizer(text, ":");
		// Empty tokens are kept so that "01:" gives two tokens and still selects minutes. Empty
		// text gives at most one token and falls to hours.
		tokenizer.setIgnoreEmptyTokens(false);
		String[] tokens = tokenizer.getTokenArray();

		// Steps are in seconds: 3600 for an hour, 60 for a minute, 1 for a second.
		if (tokens.length <= 1)
		{
			//	select hours if the caret is in the left side of the first colon
			editor.adjustDuration(this.increasing ? 3600 : -3600);
			editor.selectHours();
		}
		else if (tokens.length == 2)
		{
			//	select minutes if the caret is in the left side of the second colon
			editor.adjustDuration(this.increasing ? 60 : -60);
			editor.selectMinutes();
		}
		else
		{
			//	otherwise select seconds if the caret is after the second colon
			editor.adjustDuration(this.increasing ? 1 : -1);
			editor.selectSeconds();
		}
	}
}
