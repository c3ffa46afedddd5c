/*
 * Edits the expense categories of the Business object held in the wizard data under "business".
 * renderingPage copies the business's category set into the table as a list. validateContents
 * writes the table's rows back as a new HashSet, so entries that are equal collapse into one. New,
 * Edit and Delete act on the table, and New and Delete call userInputReceived so validation runs
 * and the business is updated at once. A selection listener keeps Edit and Delete enabled only
 * while a row is selected.
 */
package com.branolio.ui.setup;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.data.Business;
import com.branolio.data.ExpenseCategory;
import com.branolio.ui.expense.ExpenseCategoryChooser;
import com.branolio.ui.expense.ExpenseCategoryDialog;
import com.branolio.ui.expense.ExpenseCategoryTable;
import com.branolio.util.dialogs.SwingUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.spi.wizard.WizardPage;

public class SetupWizardPageNewRepositoryExpenses extends WizardPage
{
	private JButton			newButton;
	private JButton			editButton;
	private JButton			deleteButton;
	private ExpenseCategoryTable	categoryTable;
	
	
	public SetupWizardPageNewRepositoryExpenses()
	{
		buildLayout();
	}
	
	public static String getDescription()
	{
		return I18nSupport.getString("application.action.setup.repository.empty.expenses");
	}
	
	@Override protected void renderingPage()
	{
		Business business = (Business) getWizardData("business");
		// Copying into a new ArrayList keeps the table from holding the business's own set.
		categoryTable.setCategories(new ArrayList<ExpenseCategory>(business.getExpenseCategories()));
	}
	
	@Override protected String validateContents(Component component, Object event)
	{
		Business business = (Business) getWizardData("business");
		// Runs for every validation, whatever the component or event, and replaces the whole
		// category set rather than merging into it.
		business.setExpenseCategories(new HashSet<ExpenseCategory>(categoryTable.getCategories()));
		return null;
	}
	
	private void buildLayout()
	{
		ReadOnlyTextArea description = new ReadOnlyTextArea();
		description.setText(I18nSupport.getString("business.expenses.description"));
		
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		
		JLabel categoryLabel = new JLabel(I18nSupport.getStringWithColon("expense.categories"));
		
		setLayout(new GridBagLayout());
		add(description, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		// NORTHEAST anchoring keeps the label at the top right of its cell, level with the start
		// of the table.
		add(categoryLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		add(createTablePanel(), new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
	}
	
	private JPanel createTablePanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		
		categoryTable = new ExpenseCategoryTable();
		categoryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				updateButtonStates();
			}
		});
		
		BaseAction actionEdit = new BaseAction("")
		{
			public void actionPerformed(ActionEvent e)
			{
				ExpenseCategory category = (ExpenseCategory) categoryTable.getSelectedRowValue();
				// The dialog gets the selected category and the table itself, and is centred on
				// the wizard's dialog.
				ExpenseCategoryDialog dialog = new ExpenseCategoryDialog(SwingUtils.findDialog(SetupWizardPageNewRepositoryExpenses.this), category, categoryTable);
				dialog.pack();
				dialog.setLocationRelativeTo(SwingUtils.findDialog(SetupWizardPageNewRepositoryExpenses.this));
				dialog.setVisible(true);
			}
		};
		// The same action serves both the table's edit action and the Edit button.
		categoryTable.setEditAction(actionEdit);
		
		AbstractAction actionNew = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				// A null result means nothing was chosen, and the table is left unchanged.
				ExpenseCategory category = ExpenseCategoryChooser.choose(SwingUtils.findDialog(SetupWizardPageNewRepositoryExpenses.this));
				if (category != null)
				{
					categoryTable.addCategory(category);
					// Triggers validateContents so the new category reaches the Business right
					// away.
					userInputReceived(categoryTable, e);
				}
			}
		};
		categoryTable.setNewAction(actionNew);
		
		newButton = new JButton(I18nSupport.getString("common.action.new"));
		newButton.addActionListener(actionNew);
		
		editButton = new JButton(I18nSupport.getString("common.action.edit"));
		editButton.addActionListener(actionEdit);
		
		deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
		deleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ExpenseCategory category = (ExpenseCategory) categoryTable.getSelectedRowValue();
				// Through the button this only runs with a row selected, because
				// updateButtonStates disables Delete otherwise.
				categoryTable.removeCategory(category);
				userInputReceived(categoryTable, e);
			}
		});
		
		// Sets the starting enabled state from the table's current selection; it must come after
		// all three buttons are created, since updateButtonStates touches Edit and Delete.
		updateButtonStates();
		
		JPanel buttonPanel = new JPanel();
		// Three preferred-width columns separated by 5px gaps hold New, Edit and Delete in columns
		// 1, 3 and 5.
		buttonPanel.setLayout(new FormLayout("pref, 5px, pref, 5px, pref", "center:pref:grow"));
		buttonPanel.add(newButton, new CellConstraints(1, 1));
		buttonPanel.add(editButton, new CellConstraints(3, 1));
		buttonPanel.add(deleteButton, new CellConstraints(5, 1));
		
		panel.add(StripedTable.createStripedScrollPane(categoryTable), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
		
		return panel;
	}
	
	/**
	 * New is always enabled; only Edit and Delete depend on whether a row is selected.
	 */
	private void updateButtonStates()
	{
		boolean selected = categoryTable.hasSelectedRow();
		deleteButton.setEnabled(selected);
		editButton.setEnabled(selected);
	}
}
