package com.branolio.common.swing;


import com.branolio.common.swing.action.BaseAction;
import java.text.DecimalFormat;

import javax.swing.SwingUtilities;

/**
 * Action that sets the hour (quick edition) of the time duration
 * input field with a pre-defined value.
 */
class TimeValueAction extends BaseAction
{
	private TimeDurationPanel panel;
	private int value;

	/**
	 * Public constructor.
	 *
	 * @param	value	value to be set for the hours.
	 */
	public TimeValueAction(TimeDurationPanel panel, int value)
	{
		// The label is the value padded to two digits, e.g. 5 becomes "05".
		super(new DecimalFormat("00").format(value));
		this.panel = panel;
		this.value = value;
	}

	@Override
	public void perform()
	{
		this.panel.setHours(this.value);
		this.panel.getField().requestFocus();
		
		// Selection is deferred until after the focus request is handled, so the hours stay
		// selected.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				TimeValueAction.this.panel.selectHours();
			}
		});
	}
}
