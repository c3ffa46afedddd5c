/*
 * Modal editor for the global hotkey map carried in the "hotkeys" client property of the link
 * label passed in. The constructor loads that map into the ShortcutTable built by
 * createContentPanel. Add, from the button or from the table's new-row action, opens
 * AddHotkeyDialog against the same table. Remove drops the selected rows, and Restore Defaults
 * reloads the table from the setting's default value. Only doInputAction writes the table's
 * contents back to the client property.
 */
package com.branolio.config;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.JXLinkLabel;
import com.branolio.common.system.HotkeyBindings;
import com.branolio.ui.OkCancelDialog;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Provides an interface for the user to change the global hotkeys mapping. Changes to the hotkey map
 * do not apply until the user clicks Done.
 */
@SuppressWarnings("serial")
public class HotkeysDialog extends OkCancelDialog {
  private ShortcutTable hotkeyTable;
  
  private JXLinkLabel linkLabel;
  
  public HotkeysDialog(Dialog parentDialog, JXLinkLabel linkLabel) {
    super(parentDialog, I18nSupport.getString("globalhotkeys"), true);
    this.linkLabel = linkLabel;
    
    // hotkeyTable is assigned in createContentPanel, so this line depends on that method having
    // already run. The property must hold a HotkeyBindings, or the cast fails.
    hotkeyTable.load((HotkeyBindings) linkLabel.getClientProperty("hotkeys"));
    // Customize buttons
    okButton.setText(I18nSupport.getString("common.action.done"));
  }
  
  protected void doInputAction() {
    HotkeyBindings globalHotkeys = hotkeyTable.getData();
    // Stores the table's current contents under the same "hotkeys" key the constructor read from,
    // so a later HotkeysDialog on this label starts from them.
    linkLabel.putClientProperty("hotkeys", globalHotkeys);
  }
  
  protected JPanel createContentPanel() {
    // Create hotkey table and select the Add action as the default action for it
    hotkeyTable = new ShortcutTable();
    // One action instance serves both the table's new-row action and the Add button, so both open
    // the same child dialog, centred over this one; the child adds straight into hotkeyTable.
    final AbstractAction addAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        AddHotkeyDialog dialog = new AddHotkeyDialog(HotkeysDialog.this, hotkeyTable);
        dialog.pack();
        dialog.setLocationRelativeTo(HotkeysDialog.this);
        dialog.setVisible(true);
      }
    };
    hotkeyTable.setNewAction(addAction);
    
    // Create buttons for hotkey table
    JButton addButton = new JButton(I18nSupport.getString("common.action.add"));
    addButton.addActionListener(addAction);
    
    JButton removeButton = new JButton(I18nSupport.getString("common.action.remove"));
    removeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        hotkeyTable.removeSelected();
      }
    });
    
    // Lay buttons out in a stack
    JPanel buttonStackPanel = new JPanel();
    buttonStackPanel.setLayout(new GridLayout(2, 1, 0, 5));
    buttonStackPanel.add(addButton);
    buttonStackPanel.add(removeButton);
    
    // Main content panel
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());
    
    panel.add(StripedTable.createStripedScrollPane(hotkeyTable), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(buttonStackPanel, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    
    return panel;
  }
  
  protected JComponent createButtonsPanel() {
    // Create restore defaults button
    JButton restoreDefaultsButton = new JButton(I18nSupport.getString("common.action.restore_defaults"));
    restoreDefaultsButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Only the table is reset; the label's stored map changes only if the dialog is then
        // confirmed through doInputAction.
        hotkeyTable.load((HotkeyBindings) AppSettings.globalHotkeys.getDefaultValue());
      }
    });
    
    // Lay OK/Cancel buttons out in a horizontal segement
    JPanel okCancelPanel = new JPanel();
    okCancelPanel.setLayout(new GridLayout(1, 2, 5, 0));
    // Orders OK and Cancel by what getCancelButtonPosition reports; RIGHT puts Cancel last.
    if (getCancelButtonPosition() == SwingConstants.RIGHT) {
      okCancelPanel.add(okButton);
      okCancelPanel.add(cancelButton);
    } else {
      okCancelPanel.add(cancelButton);
      okCancelPanel.add(okButton);
    }
    
    // Three columns: the restore button at the left, a growing gap of at least 100 dialog units,
    // and the OK/Cancel pair at the right.
    JPanel panel = new JPanel(
        new FormLayout("left:pref, 100dlu:grow, left:pref", "center:pref:grow"));
    panel.add(restoreDefaultsButton, "1, 1");
    panel.add(okCancelPanel, "3, 1");
    
    return panel;
  }
}
