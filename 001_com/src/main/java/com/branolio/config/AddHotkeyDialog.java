/*
 * Modal dialog that lets the user pick one of a fixed set of actions and type a keystroke, then
 * hands the pair to the ShortcutTable it was given. createContentPanel builds the action combo and
 * the keystroke field, and doInputAction reads both and appends a row to that table.
 */
package com.branolio.config;

import com.branolio.common.swing.action.ActionKey;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.KeyStrokeField;
import com.branolio.ui.OkCancelDialog;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

@SuppressWarnings("serial")
public class AddHotkeyDialog extends OkCancelDialog {
  private KeyStrokeField keyStrokeField;
  
  /**
   * Holds ActionKey items, not strings; the renderer below turns each one into a display name.
   */
  private JComboBox actionCombo;
  
  private ShortcutTable hotkeyTable;
  
  public AddHotkeyDialog(JDialog parentDialog, ShortcutTable hotkeyTable) {
    super(parentDialog, I18nSupport.getString("globalhotkeys.action.add"), true);
    // Only doInputAction uses this table; createContentPanel never touches it, so assigning it
    // after super(...) is enough.
    this.hotkeyTable = hotkeyTable;
    
    okButton.setText(I18nSupport.getString("common.action.add"));
  }
  
  protected JPanel createContentPanel() {
    // Create action selection control
    JLabel actionLabel = new JLabel(I18nSupport.getStringWithColon("globalhotkeys.action"));
    // Only these six actions can be bound from this dialog. A JComboBox built from a non-empty
    // array starts with its first item selected, so getSelectedItem in doInputAction has a value
    // even if the user never opens the list.
    actionCombo =
        new JComboBox(new ActionKey[] {ActionIds.TIMER_NEW, ActionIds.TIMER_NEW_CUSTOM,
            ActionIds.TIMER_TOGGLE, ActionIds.TIMER_STOP, ActionIds.WINDOW_SHOW,
            ActionIds.TIMEENTRY_ADD});
    actionCombo.setRenderer(new DefaultListCellRenderer() {
      public Component getListCellRendererComponent(JList list, Object value, int index,
          boolean isSelected, boolean cellHasFocus) {
        Component c =
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value != null && value instanceof ActionKey) {
          // Shows the action's localized "Name" value, as registered with ActionManager, instead
          // of the ActionKey's own toString.
          setText(ActionManager.getInstance().getAction((ActionKey) value).getValue("Name").toString());
        }
        return c;
      }
    });
    
    // Create keystroke selection control
    JLabel keyStrokeLabel = new JLabel(I18nSupport.getStringWithColon("globalhotkeys.hotkey"));
    keyStrokeField = new KeyStrokeField();
        
    // Lay controls out in a panel
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    
    panel.add(actionLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(actionCombo, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(keyStrokeLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    panel.add(keyStrokeField, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST,
        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    // Glue in row 2 takes all spare height (weighty 1), which pins the two control rows to the top
    // when the dialog is taller than needed.
    panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 2, 2, 1, 1, 1,
        GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    
    return panel;
  }
  
  protected void doInputAction() {
    ActionKey action = (ActionKey) actionCombo.getSelectedItem();
    KeyStroke keyStroke = keyStrokeField.getKeyStroke();
    // Stores the string id, not the ActionKey; HotkeyTableModel resolves it back through
    // ActionManager.
    hotkeyTable.addShortcut(action.getId(), keyStroke);
  }
}
