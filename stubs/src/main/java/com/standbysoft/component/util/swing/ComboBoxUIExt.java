// Stand-in for the unserved Standbysoft date components library, written from the program's calls.
package com.standbysoft.component.util.swing;

import javax.swing.plaf.basic.ComboPopup;

/** A combo box UI that can show a popup given to it instead of its list. */
public interface ComboBoxUIExt {

	void setComboPopup(ComboPopup popup);
}
