/*
 * A menu action labelled with its number as two digits, so 5 shows as "05". Performing it sets the
 * editor's minutes to that number, focuses the editor's field, and then selects the minutes.
 */
package com.branolio.common.swing;


import com.branolio.common.swing.action.BaseAction;
import java.text.DecimalFormat;

import javax.swing.SwingUtilities;

class ValueCell extends BaseAction
{
	private TimeDurationPanel editor; 
	private int value;
	
	public ValueCell(TimeDurationPanel editor, int value)
	{
		super(new DecimalFormat("00").format(value));
        this.editor = editor;
        this.value = value;
	}
	
	@Override
	public void perform()
	{
		editor.setMinutes(value);
    	editor.getField().requestFocus();
    	// Selection waits until queued events, including the focus change requested above, have
    	// been handled.
    	SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				editor.selectMinutes();							
			}
		});
	}
}
