/*
 * Builds the shared form for tax group dialogs: a name field and an "enabled" check box on top,
 * with a striped, scrollable rule table below. Subclasses supply the dialog's behaviour and work
 * with the protected fields, which are assigned only in createContentPanel and stay null until it
 * has run.
 */
package com.branolio.ui.taxes;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.ui.BaseDialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * A dialog holding a tax group's name, enabled flag and rules table.
 */
public abstract class TaxGroupDialog extends BaseDialog {

  /**
   * The name, enabled flag, table and its scroll pane are protected so that subclasses can fill
   * them and read them back.
   */
  protected JTextField nameField;
  protected JCheckBox enabledCheckBox;
  protected TaxRuleTable table;
  protected JScrollPane tableScrollPane;
  
  public TaxGroupDialog(Dialog dialog, String title, boolean showOk) {
    super(dialog, title, showOk);
  }

  @Override
  protected JPanel createContentPanel() {
    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new GridBagLayout());
    JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("taxgroup.name"));
    enabledCheckBox = new JCheckBox(I18nSupport.getString("taxgroup.enabled"));
    // New groups start out enabled unless a subclass clears the box.
    enabledCheckBox.setSelected(true);
    nameField = new JTextField(12);
    table = new TaxRuleTable();
    tableScrollPane = StripedTable.createStripedScrollPane(table);
    // The label sits in column 0 and keeps its natural size, right-aligned against the field in
    // column 1, which takes all extra width (weightx 1.0).
    contentPanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));
    contentPanel.add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 5, 5), 0, 0));
    // The check box sits under the name field in column 1, leaving column 0 empty on that row.
    contentPanel.add(enabledCheckBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    // The table spans both columns and is the only cell with weighty 1.0, so it takes all extra
    // height when the dialog is resized.
    contentPanel.add(tableScrollPane, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    return contentPanel;
  }
}
