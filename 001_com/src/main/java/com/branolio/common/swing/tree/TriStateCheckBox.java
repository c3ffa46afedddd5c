package com.branolio.common.swing.tree;

import com.jidesoft.swing.TristateCheckBox;

/**
 * A check box of a checkbox tree: TRUE checked, FALSE clear, null mixed (some children checked).
 */
public class TriStateCheckBox extends TristateCheckBox {

  public void setState(Boolean state) {
    setState(state == null ? STATE_MIXED : state.booleanValue() ? STATE_SELECTED : STATE_UNSELECTED);
  }
}
