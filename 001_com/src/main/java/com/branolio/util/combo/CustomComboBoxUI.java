/*
 * FlatLaf combo box UI whose popup can be swapped: createPopup returns the popup set through
 * setComboPopup, or FlatLaf's own popup while none is set.
 */
package com.branolio.util.combo;

import com.formdev.flatlaf.ui.FlatComboBoxUI;
import com.standbysoft.component.util.swing.ComboBoxUIExt;

import javax.swing.plaf.basic.ComboPopup;

public class CustomComboBoxUI extends FlatComboBoxUI implements ComboBoxUIExt
{
	private ComboPopup customPopup;
	
	@Override
    protected ComboPopup createPopup() 
	{
		if (customPopup == null)
			return super.createPopup(); 
		else
		    return customPopup; 
	}

	public void setComboPopup(ComboPopup popup)
	{
		customPopup = popup;
	}
}
