package com.branolio.util.laf.combo;

import com.jgoodies.looks.plastic.PlasticComboBoxUI;
import com.standbysoft.component.util.swing.ComboBoxUIExt;

import javax.swing.plaf.basic.ComboPopup;

public class PopupComboBoxUI extends PlasticComboBoxUI implements ComboBoxUIExt {

	/**
	 * Null means the superclass popup is used.
	 */
	private ComboPopup comboPopup;
	 
	@Override
	protected ComboPopup createPopup() {
		// Will return either be the default popup, if no popup is specified,
		// or the custom one.
		return (this.comboPopup == null ? super.createPopup() : this.comboPopup);
	}

	/**
	 * Will use the specified popup and not the default one.
	 * 
	 * @param comboPopup
	 *            Popup wanted to use
	 */
	public void setComboPopup(javax.swing.plaf.basic.ComboPopup comboPopup) {
		// Read only in createPopup, so set it before the UI is installed on a combo box.
		this.comboPopup = comboPopup;
	}

	

}
