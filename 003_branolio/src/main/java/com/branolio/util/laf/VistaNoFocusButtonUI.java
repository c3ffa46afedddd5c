/*
 * Vista-style button delegate returning one fixed focus-painting value for every button.
 */
package com.branolio.util.laf;

import com.bric.plaf.VistaButtonUI;

import javax.swing.AbstractButton;

public class VistaNoFocusButtonUI extends VistaButtonUI {

	public int getFocusPainting(AbstractButton b) {
		return 0x04;
	}

}
