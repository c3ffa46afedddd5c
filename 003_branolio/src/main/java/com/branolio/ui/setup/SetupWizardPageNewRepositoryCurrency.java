/*
 * Edits the currency set and default currency of the Business under the wizard data key "business"
 * through a CurrencyTable with Add, Remove and Default buttons. renderingPage copies the Business
 * currencies into the table. validateContents copies the table back as a set plus the default, and
 * always returns null. Each button acts on the selected row and then calls userInputReceived to
 * notify the wizard of the change. updateButtons recomputes which buttons are enabled from the
 * selection and row count, and runs on selection changes and table model changes.
 */
package com.branolio.ui.setup;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.ReadOnlyTextArea;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.data.Business;
import com.branolio.ui.business.AddCurrencyDialog;
import com.branolio.ui.business.CurrencyTable;
import com.branolio.util.widgets.UiFactory;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.netbeans.spi.wizard.WizardPage;

public class SetupWizardPageNewRepositoryCurrency extends WizardPage {

	private JButton addButton;
	private JButton removeButton;
	private JButton defaultButton;
	private CurrencyTable currencyTable;

	public SetupWizardPageNewRepositoryCurrency() {
		buildUi();
	}

	public static String getDescription() {
		return I18nSupport
				.getString("application.action.setup.repository.empty.currency");
	}

	protected void renderingPage() {
		Business business = (Business) getWizardData("business");

		// The table is given its own list built from the Business set, so edits in the table do
		// not reach the Business until validateContents.
		currencyTable.setCurrencies(new ArrayList<>(business
				.getCurrencies()));
		currencyTable.setDefaultCurrency(business.getDefaultCurrency());

		// Keeps button states in step with rows added or removed, for example by the Add dialog or
		// by Remove.
		currencyTable.getModel().addTableModelListener(
				new TableModelListener() {
					@Override
					public void tableChanged(TableModelEvent e) {
						updateButtons();
					}
				});
	}

	protected String validateContents(Component component, Object event) {
		Business business = (Business) getWizardData("business");
		// Converting back to a HashSet drops duplicate entries and does not keep the table order.
		business.setCurrencies(new HashSet<>(currencyTable
				.getCurrencies()));
		business.setDefaultCurrency(currencyTable.getDefaultCurrency());
		return null;
	}

	private void buildUi() {
		ReadOnlyTextArea description = new ReadOnlyTextArea();
		description.setText(I18nSupport
				.getString("business.currency.description"));

		// layout main panel
		setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		setLayout(new GridBagLayout());
		add(description,
				new GridBagConstraints(0, 0, 1, 1, 1D, 0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 5, 0), 0, 0));
		add(createCurrencyPanel(),
				new GridBagConstraints(0, 1, 1, 1, 1D, 1D, GridBagConstraints.WEST, GridBagConstraints.BOTH,
						new Insets(5, 0, 0, 0), 0, 0));
	}

	private JPanel createCurrencyPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		addButton = new JButton(I18nSupport.getString("common.action.add"));
		addButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog receives the table itself and is positioned over the enclosing wizard
				// dialog. Afterwards the change is reported so the wizard revalidates.
				AddCurrencyDialog dialog = new AddCurrencyDialog(UiFactory
						.findDialog(SetupWizardPageNewRepositoryCurrency.this),
						currencyTable);
				dialog.pack();
				dialog.setLocationRelativeTo(UiFactory
						.findDialog(SetupWizardPageNewRepositoryCurrency.this));
				dialog.setVisible(true);

				userInputReceived(currencyTable, e);
			}
		});

		removeButton = new JButton(
				I18nSupport.getString("common.action.remove"));
		removeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Acts on the selected row. updateButtons enables this button only when a row is
				// selected and the table has more than one row.
				currencyTable.remove(currencyTable.getSelectedRow());

				userInputReceived(currencyTable, e);
			}
		});

		defaultButton = new JButton(I18nSupport.getString("common.text.default"));
		defaultButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Marks the selected row as default. updateButtons enables this button only while
				// a row is selected.
				currencyTable.setDefaultCurrencyAt(currencyTable
						.getSelectedRow());

				userInputReceived(currencyTable, e);
			}
		});

		currencyTable = new CurrencyTable();
		currencyTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						updateButtons();
					}
				});

		// Sets the initial button state. Nothing is selected yet, so Default and Remove both start
		// disabled.
		updateButtons();

		// layout panel

		panel.add(StripedTable.createStripedScrollPane(currencyTable), new GridBagConstraints(0, 1, 1, 4, 1D, 5D,
				GridBagConstraints.FIRST_LINE_END, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
		panel.add(addButton, new GridBagConstraints(1, 1, 1, 1, 0.1D, 0D, GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
		panel.add(removeButton, new GridBagConstraints(1, 2, 1, 1, 0.1D, 0D, GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(defaultButton, new GridBagConstraints(1, 3, 1, 1, 0.1D, 0D, GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 0), 0, 0));
		// Glue with weighty 10 below the buttons absorbs extra height, which keeps the three
		// buttons stacked at the top beside the table spanning rows 1 to 4.
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 4, 1, 1, 0D, 10D, GridBagConstraints.FIRST_LINE_END,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		return panel;
	}

	/**
	 * Default needs a selection. Remove is disabled whenever exactly one row exists, so the last
	 * currency cannot be removed, and otherwise it needs a selection. For example, 3 rows with row
	 * 0 selected enables both buttons, while 1 row selected enables only Default.
	 */
	private void updateButtons() {
		int selectedRow = currencyTable.getSelectedRow();
		defaultButton.setEnabled(selectedRow != -1);
		if (currencyTable.getRowCount() == 1) {
			removeButton.setEnabled(false);
		} else {
			removeButton.setEnabled(selectedRow != -1);
		}
	}
}
