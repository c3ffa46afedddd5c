/*
 * Table model listing hotkey bindings as action and keystroke pairs. The hotkeys list holds the
 * pairs and is what getAllObjects hands to the filtered base model. addHotkey and removeHotkey
 * update both that list and the base model, and toKeyStrokeMap copies the pairs back into a
 * HotkeyBindings.
 */
package com.branolio.settings;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.action.ActionKey;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.system.HotkeyBindings;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.KeyStroke;

import org.apache.commons.collections.KeyValue;
import org.apache.commons.collections.keyvalue.DefaultKeyValue;

public class HotkeyTableModel extends FilteredTableModel
{
  private List<KeyValue> hotkeys;

  @SuppressWarnings("unchecked")
  public HotkeyTableModel()
  {
    hotkeys = new ArrayList();
    // refresh runs after hotkeys is assigned, since getAllObjects returns that list.
    refresh();
  }

  @SuppressWarnings("unchecked")
  public HotkeyTableModel(HotkeyBindings keyStrokeMap)
  {
    this.hotkeys = keyStrokeMap.entries();
    refresh();
  }

  public HotkeyBindings toKeyStrokeMap()
  {

    HotkeyBindings keyStrokeMap = new HotkeyBindings();
    for (KeyValue keyValue : hotkeys)
    {
      // Pairs are added in list order, so the result keeps the order the bindings were added or
      // loaded in.
      keyStrokeMap.add((String) keyValue.getKey(), (KeyStroke) keyValue.getValue());
    }
    return keyStrokeMap;
  }

  @SuppressWarnings("unchecked")
  public void addHotkey(String action, KeyStroke keyStroke)
  {
    KeyValue pair = new DefaultKeyValue(action, keyStroke);
    hotkeys.add(pair);
    add(pair);
  }

  public void removeHotkey(String action, KeyStroke keyStroke)
  {
    // A fresh pair matches a stored one because DefaultKeyValue compares key and value and
    // KeyStroke compares key code and modifiers; List.remove drops only the first match, so one of
    // two identical bindings survives.
    KeyValue pair = new DefaultKeyValue(action, keyStroke);
    hotkeys.remove(pair);
    remove(pair);
  }

  @Override
  protected String[] createColumnNames()
  {
    return new String[] { I18nSupport.getString("globalhotkeys.action"), I18nSupport.getString("globalhotkeys.hotkey") };
  }

  @Override
  protected Class[] createColumnTypes()
  {
    return new Class[] { String.class, KeyStroke.class };
  }

  @SuppressWarnings("unchecked")
  @Override
  protected List getAllObjects()
  {
    return hotkeys;
  }

  @Override
  protected Object[] getColumnValue(Object o)
  {

    KeyValue pair = (KeyValue) o;
    String actionString = pair.getKey().toString();
    KeyStroke keyStroke = (KeyStroke) pair.getValue();
    // Action names ActionManager cannot resolve are shown as the raw string instead of an action
    // label.
    ActionKey actionKey = ActionManager.getInstance().findKey(actionString);
    if (actionKey!=null)
    {
      Action action = ActionManager.getInstance().getAction(actionKey);

      return new Object[] { action.getValue(Action.NAME), keyStroke };
    }
    return new Object[] { actionString, keyStroke };
  }
}
