/*
 * Wizard page for editing the business's currencies and its default currency in a CurrencyTable.
 * renderingPage copies the "business" wizard data into the table. The Add, Remove and Default
 * buttons edit the table and then call userInputReceived, and validateContents copies the table
 * back into the business. updateButtonStates keeps the buttons in line with the selection and row
 * count, rerunning on selection changes and table-model changes.
 */
package com.branolio.ui.setup;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.data.Business;
import com.branolio.ui.currency.AddCurrencyDialog;
import com.branolio.ui.currency.CurrencyTable;
import com.branolio.util.dialogs.SwingUtils;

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
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.netbeans.spi.wizard.WizardPage;

/**
 * Wizard page which allows specification of currency information
 * 
 */

public class SetupWizardPageNewRepositoryCurrency extends WizardPage {

	private JButton addButton;

	private JButton removeButton;

	private JButton defaultButton;

	/**
	 * Working copy of the currencies; the business sees edits only when validateContents copies
	 * them back.
	 */
	private CurrencyTable currencyTable;

	public SetupWizardPageNewRepositoryCurrency() {
		buildLayout();
	}

	public static String getDescription() {
		return I18nSupport
				.getString("application.action.setup.repository.empty.currency");
	}

	@Override
	protected void renderingPage() {
		Business business = (Business) getWizardData("business");
		// The table is given a new list built from the business's set rather than the set itself.
		currencyTable.setCurrencies(new ArrayList<>(business
				.getCurrencies()));
		currencyTable.setDefaultCurrency(business.getDefaultCurrency());
		// Button states are rechecked whenever the table's rows change, for example after a
		// currency is added or removed.
		currencyTable.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				updateButtonStates();
			}
		});
	}

	@Override
	protected String validateContents(Component component, Object object) {
		Business business = (Business) getWizardData("business");
		// Rebuilt as a HashSet, so equal currencies in the table collapse into one and row order
		// is not kept.
		business.setCurrencies(new HashSet<>(currencyTable
				.getCurrencies()));
		business.setDefaultCurrency(currencyTable.getDefaultCurrency());
		// Always null, so this page never blocks the wizard.
		return null;
	}

	private void buildLayout() {
		// The main description area
		ReadOnlyTextArea descriptionTextArea = new ReadOnlyTextArea();
		descriptionTextArea.setText(I18nSupport
				.getString("business.currency.description"));

		// Our panel has to contain everything, its a main panel
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		setLayout(new GridBagLayout());
		add(descriptionTextArea, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 5, 0), 0, 0));
		add(createButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(5, 0, 0, 0), 0, 0));
	}

	private JPanel createButtonPanel() {
		JPanel panelButtons = new JPanel();
		panelButtons.setLayout(new GridBagLayout());

		AbstractAction addAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// The dialog works on the table directly. The userInputReceived call after it
				// makes the wizard revalidate the page, which copies the table into the business.
				AddCurrencyDialog dialog = new AddCurrencyDialog(SwingUtils
						.findDialog(SetupWizardPageNewRepositoryCurrency.this),
						currencyTable);
				dialog.pack();
				dialog
						.setLocationRelativeTo(SwingUtils
								.findDialog(SetupWizardPageNewRepositoryCurrency.this));
				dialog.setVisible(true);
				// Simulate user input for wizard to update UI state
				userInputReceived(currencyTable, e);
			}
		};
		addButton = new JButton(I18nSupport.getString("common.action.add"));
		addButton.addActionListener(addAction);
		removeButton = new JButton(I18nSupport
				.getString("common.action.remove"));
		removeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Enabled only with a row selected and more than one row, since updateButtonStates
				// disables the button otherwise.
				currencyTable.removeCurrency(currencyTable.getSelectedRow());
				// Simulate user input
				userInputReceived(currencyTable, e);
			}

		});
		defaultButton = new JButton(I18nSupport.getString("common.text.default"));
		defaultButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				currencyTable.makeDefaultCurrency(currencyTable
						.getSelectedRow());
				// Simulate user input
				userInputReceived(currencyTable, e);
			}

		});
		currencyTable = new CurrencyTable();
		currencyTable
				.getSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						updateButtonStates();
					}
				});
		// Called once the table and all three buttons exist; with the table still empty, Remove
		// and Default both start disabled.
		updateButtonStates();
		currencyTable.setNewAction(addAction);
		// The table spans rows 1 to 4 of column 0, and the glue in row 4 with the larger weighty
		// keeps the buttons packed at the top of column 1.
		panelButtons.add(StripedTable.createStripedScrollPane(currencyTable),
				new GridBagConstraints(0, 1, 1, 4, 1.0, 5.0,
						GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 5), 0, 0));
		panelButtons.add(addButton, new GridBagConstraints(1, 1, 1, 1, 0.1, 0.0,
				GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 5, 0), 0, 0));
		panelButtons.add(removeButton, new GridBagConstraints(1, 2, 1, 1, 0.1,
				0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));
		panelButtons.add(defaultButton, new GridBagConstraints(1, 3, 1, 1, 0.1,
				0.0, GridBagConstraints.FIRST_LINE_END, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 0), 0, 0));
		panelButtons.add(Box.createHorizontalGlue(), new GridBagConstraints(1,
				4, 1, 1, 0.0, 10.0, GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		return panelButtons;
	}

	/**
	 * Default needs a selected row. Remove needs one too, and is off whenever exactly one row
	 * remains, so the last currency cannot be removed. For example, with rows A and B and B
	 * selected, both buttons are enabled; with only A, selected or not, Remove is off.
	 */
	private void updateButtonStates() {
		int selectedCurrency = currencyTable.getSelectedRow();
		defaultButton.setEnabled(selectedCurrency != -1);
		if (currencyTable.getRowCount() == 1) {
			removeButton.setEnabled(false);
		} else {
			removeButton.setEnabled(selectedCurrency != -1);
		}
	}
}
