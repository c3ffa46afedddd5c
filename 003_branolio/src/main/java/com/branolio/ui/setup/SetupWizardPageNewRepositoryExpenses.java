/*
 * Lets the user edit the expense categories of the Business stored in the wizard data under
 * "business". When the page is shown, renderingPage copies that business's categories into the
 * table as a list. validateContents writes the table's categories back to the business as a
 * HashSet. The New and Delete buttons change only the table and then call userInputReceived, which
 * has the wizard run validateContents again so the change is saved. Edit and Delete are enabled
 * only while a row is selected.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Business;
import com.branolio.data.ExpenseCategory;
import com.branolio.ui.expense.EditExpenseCategoryDialog;
import com.branolio.ui.expense.ExpenseCategoryPanel;
import com.branolio.ui.expense.NewExpenseCategoryDialog;
import com.branolio.util.widgets.UiFactory;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.spi.wizard.WizardPage;

public class SetupWizardPageNewRepositoryExpenses extends WizardPage
{
	private JButton newButton;
	private JButton editButton;
	private JButton deleteButton;

	/**
	 * Used as a table: it has a selection model, a selected row value and an edit action.
	 */
	private ExpenseCategoryPanel categoryTable;
	
	/**
	 * Only the widgets are built here; the categories are loaded later, in renderingPage.
	 */
	public SetupWizardPageNewRepositoryExpenses()
	{
		super();
		
		buildLayout();
	}
	
	public static String getDescription()
	{
		return I18nSupport.getString("application.action.setup.repository.empty.expenses");
	}

	@Override
	protected void renderingPage()
	{
		// Depends on an earlier step having stored a Business under "business"; a missing value
		// fails on the next line.
		Business business = (Business) getWizardData("business");
        // Because the table gets its own list, edits stay in the table until validateContents
        // copies them back.
        categoryTable.setCategories(new ArrayList<ExpenseCategory>(business.getExpenseCategories()));
	}

	@Override
	protected String validateContents(Component comp, Object event)
	{
        Business business = (Business) getWizardData("business");
        // Collecting into a HashSet merges entries that are equal by equals and hashCode, and the
        // table's row order is lost.
        business.setExpenseCategories(new HashSet<ExpenseCategory>(categoryTable.getCategories()));
        		
		// Returning null reports no problem, so this page never blocks moving on.
		return null;
	}

	private void buildLayout()
	{
		ReadOnlyTextArea descriptionLabel = new ReadOnlyTextArea();
		descriptionLabel.setText(I18nSupport.getString("business.expenses.description"));
		
		JLabel categoryLabel = new JLabel(I18nSupport.getStringWithColon("expense.categories"));
		
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		
		setLayout(new GridBagLayout());
		
		add(descriptionLabel, new GridBagConstraints(0, 0, 2, 1, 
			1.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		
		add(categoryLabel, new GridBagConstraints(0, 1, 1, 1, 
			0.0, 0.0, GridBagConstraints.NORTHEAST,
			GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		
		add(createCategoryPanel(), new GridBagConstraints(1, 1, 1, 1, 
			1.0, 1.0, GridBagConstraints.WEST,
			GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
	}

	private JPanel createCategoryPanel()
	{
		JPanel categoryPanel = new JPanel();
		categoryPanel.setLayout(new GridBagLayout());
		
		categoryTable = new ExpenseCategoryPanel();
		// Each selection change re-enables or disables Edit and Delete.
		categoryTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				updateButtonStates();
			}
		});
		
		// The same action serves as the table's edit action and as the Edit button's listener, so
		// both take the same path.
		BaseAction editAction = new BaseAction("")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				ExpenseCategory category = (ExpenseCategory) categoryTable.getSelectedRowValue();
				
				// The table is passed to the dialog. Unlike New and Delete, this path does not
				// call userInputReceived itself.
				EditExpenseCategoryDialog dialog = new EditExpenseCategoryDialog(UiFactory.findDialog(SetupWizardPageNewRepositoryExpenses.this), category, categoryTable);
				dialog.pack();
				dialog.setLocationRelativeTo(UiFactory.findDialog(SetupWizardPageNewRepositoryExpenses.this));
				dialog.setVisible(true);
			}
		};
		categoryTable.setEditAction(editAction);

		newButton = new JButton(I18nSupport.getString("common.action.new"));
		newButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				ExpenseCategory category = NewExpenseCategoryDialog.showNewCategoryDialog(
						UiFactory.findDialog(SetupWizardPageNewRepositoryExpenses.this));

				// A null result leaves the table unchanged and causes no revalidation.
				if (category != null)
				{
					categoryTable.addCategory(category);
					
					// This makes the wizard call validateContents, which copies the table's new
					// contents into the business.
					userInputReceived(categoryTable, e);
				}
			}
		});

		editButton = new JButton(I18nSupport.getString("common.action.edit"));
		editButton.addActionListener(editAction);

		deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
		deleteButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				ExpenseCategory category = (ExpenseCategory) categoryTable.getSelectedRowValue();

				categoryTable.removeCategory(category);
				
				userInputReceived(categoryTable, e);
			}
		});
		

		// Must run after all three buttons exist, because updateButtonStates uses them. No row is
		// selected yet, so Edit and Delete start out disabled.
		updateButtonStates();

		JPanel buttonPanel = new JPanel();
		// Five columns: three buttons at preferred width with 5px gaps between them.
		buttonPanel.setLayout(new FormLayout(
				"pref, 5px, pref, 5px, pref", 
				"center:pref:grow"));
		
		buttonPanel.add(newButton, new CellConstraints(1, 1));
		buttonPanel.add(editButton, new CellConstraints(3, 1));
		buttonPanel.add(deleteButton, new CellConstraints(5, 1));

		categoryPanel.add(StripedTable.createStripedScrollPane(categoryTable), new GridBagConstraints(0, 1, 1, 1,
				1.0, 1.0, GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
		categoryPanel.add(buttonPanel, new GridBagConstraints(0, 2, 1, 1,
				1.0, 0.0, GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		return categoryPanel;
	}
	
	/**
	 * New is never disabled; only the buttons that need a selected row follow the selection.
	 */
	private void updateButtonStates()
	{
		boolean selected = categoryTable.hasSelectedRow();
		
		deleteButton.setEnabled(selected);
		editButton.setEnabled(selected);
	}
}
