/*
 * Base for dialogs that edit an expense category's name and enabled flag. createContentPanel
 * builds both inputs in a grid; subclasses then load a category into them with fillFromCategory
 * and write the edited values back with applyToCategory.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.FocusUtil;
import com.branolio.common.swing.UndoableTextField;
import com.branolio.data.ExpenseCategory;
import com.branolio.ui.BaseDialog;

import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
abstract class ExpenseCategoryDialog2 extends BaseDialog {

	protected UndoableTextField nameField;
	protected JCheckBox enabledCheckBox;
	
	public ExpenseCategoryDialog2(Dialog parent, String title, boolean modal) {
		super(parent, title, modal);
		FocusUtil.requestFocusWhenOpened(this, nameField);
	}
	
	/**
	 * Needs createContentPanel to have run first, because it creates both fields.
	 */
	protected void fillFromCategory(ExpenseCategory category) {
		nameField.setText(category.getName());
		enabledCheckBox.setSelected(category.getEnabled());
	}
	
	/**
	 * The name is stored exactly as typed, with no trimming.
	 */
	protected void applyToCategory(ExpenseCategory category) {
		String name = nameField.getText();
		boolean enabled = enabledCheckBox.isSelected();
		category.setName(name);
		category.setEnabled(enabled);
	}
	
	@Override
	protected JPanel createContentPanel() {
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		
		JLabel nameLabel = new JLabel(I18nSupport.getStringWithColon("expense.category.name"));
		nameField = new UndoableTextField(30);
		enabledCheckBox = new JCheckBox(I18nSupport.getString("expense.category.enabled"));
		// A new category starts enabled unless fillFromCategory overrides it.
		enabledCheckBox.setSelected(true);
		
		// Column 0 holds the right-aligned label; column 1 takes all extra width, so the text
		// field stretches while the check box below it keeps its natural size.
		p.add(nameLabel, new GridBagConstraints(
				0, 0, 1, 1, .0, .0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 5, 5), 0, 0));
		p.add(nameField, new GridBagConstraints(
				1, 0, 1, 1, 1.0, .0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 5), 0, 0));
		p.add(enabledCheckBox, new GridBagConstraints(
				1, 1, 1, 1, 1.0, .0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 0), 0, 0));
		// An empty label spanning both columns with full weight in both directions takes up the
		// leftover space, which keeps the fields at the top of the dialog.
		p.add(new JLabel(), new GridBagConstraints(
				0, 2, 2, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		
		return p;
	}
}
