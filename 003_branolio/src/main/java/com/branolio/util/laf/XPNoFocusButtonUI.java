/*
 * XP-style button delegate returning one fixed focus-painting value for every button.
 */
package com.branolio.util.laf;

import com.bric.plaf.XPButtonUI;

import javax.swing.AbstractButton;

public class XPNoFocusButtonUI extends XPButtonUI {

	public int getFocusPainting(AbstractButton b) {
		return 0x04;
	}


}
