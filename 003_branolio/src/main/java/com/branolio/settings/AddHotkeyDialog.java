/*
 * Dialog for binding one of six timer and time-entry actions to a keystroke. createContentPanel
 * builds a combo of action keys, rendered by their action names, and a shortcut field.
 * doInputAction reads both and adds the pair to the hotkey store passed in, keyed by the action's
 * name.
 */
package com.branolio.settings;

import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ShortcutField;
import com.branolio.common.swing.action.ActionKey;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.ui.BaseDialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class AddHotkeyDialog extends BaseDialog
{

  /*--------------------------------------------------------------------------------------------------------------------
   * M E M B E R
   *------------------------------------------------------------------------------------------------------------------*/
  private HotkeyTable hotkeyStore;
  /**
   * Filled with the offered action keys in createContentPanel and read back in doInputAction.
   */
  private JComboBox actionCombo;
  private ShortcutField keyStrokeField;

  /*--------------------------------------------------------------------------------------------------------------------
   * C O N S T R U C T O R
   *------------------------------------------------------------------------------------------------------------------*/
  public AddHotkeyDialog(JDialog parent, HotkeyTable hotkeyStore)
  {
    super(parent, I18nSupport.getString("globalhotkeys.action.add"), true);
    // Kept for doInputAction, which adds each entered binding to this store.
    this.hotkeyStore = hotkeyStore;

    // Relabels the inherited okButton with the add text.
    okButton.setText(I18nSupport.getString("common.action.add"));
  }

  /*--------------------------------------------------------------------------------------------------------------------
   * T O O L S
   *------------------------------------------------------------------------------------------------------------------*/
  @Override
  protected JPanel createContentPanel()
  {
    JLabel actionLabel = new JLabel(I18nSupport.getStringWithColon("globalhotkeys.action"));
    // Only these six keys can be bound here; the combo holds ActionKey objects, so the selection
    // is cast back to ActionKey on input.
    actionCombo = new JComboBox(new ActionKey[] {
        ActionKeys.TIMER_NEW,
        ActionKeys.TIMER_NEW_CUSTOM,
        ActionKeys.TIMER_TOGGLE,
        ActionKeys.TIMER_STOP,
        ActionKeys.TIMER_DISCARD_TIME,
        ActionKeys.TIME_ENTRY_ADD });

    // Replaces each key's default text with the NAME of the action ActionManager holds for it, so
    // users see action labels rather than key objects.
    actionCombo.setRenderer(new DefaultListCellRenderer()
    {
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        Component label = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        if (value!=null&&value instanceof ActionKey)
        {
          ActionKey key = (ActionKey) value;
          // Every key listed above needs a registered action with a NAME, since the lookup result
          // is used without a null check.
          setText(ActionManager.getInstance().getAction(key).getValue(Action.NAME).toString());
        }
        return label;
      }
    });

    JLabel hotkeyLabel = new JLabel(I18nSupport.getStringWithColon("globalhotkeys.hotkey"));
    keyStrokeField = new ShortcutField();

    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    // Labels sit in column 0 with no horizontal weight and inputs in column 1 with weight 1, so
    // extra width goes to the combo and the shortcut field.
    panel.add(actionLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(actionCombo, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(hotkeyLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(keyStrokeField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    // The glue spans both columns in row 2 with weight 1 in both directions, taking spare height
    // so the two rows stay at the top.
    panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 2, 2, 1, 1, 1, GridBagConstraints.EAST,
        GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    return panel;
  }

  @Override
  protected void doInputAction()
  {
    ActionKey action = (ActionKey) actionCombo.getSelectedItem();
    KeyStroke keyStroke = keyStrokeField.getKeyStroke();
    // The binding is stored under the key's name string rather than the ActionKey itself; no
    // duplicate check happens here.
    hotkeyStore.addHotkey(action.getName(), keyStroke);
  }
}
