package com.branolio.config;

import com.branolio.common.swing.action.ActionKey;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.system.HotkeyBindings;

import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;

import org.apache.commons.collections.KeyValue;
import org.apache.commons.collections.keyvalue.DefaultKeyValue;

@SuppressWarnings("unchecked")
public class HotkeyTableModel extends FilteredTableModel {
  private List<KeyValue> rows;
  
  /**
   * Creates an empty table model
   */
  public HotkeyTableModel() {
    // rows must be set before refresh(), since getAllObjects returns it.
    rows = new ArrayList<KeyValue>();
    refresh();
  }
  
  public HotkeyTableModel(HotkeyBindings hotkeyMap) {
    rows = hotkeyMap.entries();
    refresh();
  }
  
  /**
   * Get the hotkey map represented by this model
   * 
   * @return a newly constructed hotkey map with data from this model
   */
  public HotkeyBindings toHotkeyMap() {
    HotkeyBindings map = new HotkeyBindings();
    // Rows are put in list order, one entry per row.
    for (KeyValue pair : rows) {
      map.put((String) pair.getKey(), (KeyStroke) pair.getValue());
    }
    return map;
  }
  
  public void addHotkey(String action, KeyStroke keyStroke) {
    DefaultKeyValue value = new DefaultKeyValue(action, keyStroke);
    rows.add(value);
    // Both rows and the base model's own row set are updated so they stay in step.
    add(value);
  }
  
  public void removeHotkey(String action, KeyStroke keyStroke) {
    // DefaultKeyValue compares key and value, so a fresh pair matches a row with the same action
    // and keystroke; only the first match leaves rows.
    DefaultKeyValue value = new DefaultKeyValue(action, keyStroke);
    rows.remove(value);
    remove(value);
  }
  
  protected String[] createColumnNames() {
    return new String[] {I18nSupport.getString("globalhotkeys.action"),
        I18nSupport.getString("globalhotkeys.hotkey")};
  }
  
  protected Class[] createColumnTypes() {
    return new Class[] {String.class, KeyStroke.class};
  }
  
  protected List getAllObjects() {
    return rows;
  }
  
  public Object getValueAt(int rowIndex, int columnIndex) {
    KeyValue obj = (KeyValue) getRowValue(rowIndex);
    String actionId = obj.getKey().toString();
    KeyStroke keystroke = (KeyStroke) obj.getValue();
    
    // Obtain action object, if possible
    ActionKey id = ActionManager.getInstance().getActionId(actionId);
    
    // Depending on column, return action name or keystroke
    switch (columnIndex) {
      case 0: // Action
        // Ids unknown to ActionManager are shown as the raw id string.
        return id == null ? actionId : ActionManager.getInstance().getAction(id).getValue("Name");
      case 1: // Keystroke
        return keystroke;
    }
    return null;
  }
}
