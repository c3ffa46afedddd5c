/*
 * Lets the user turn an expense amount into a marked-up total, either by choosing a percentage or
 * by typing the total directly. Two listeners keep the spinner and the total in step: a spinner
 * change recomputes the total from the base amount, and a total change recomputes the percentage.
 * Confirming copies the total into the MoneyField passed in by the caller.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.ui.OkCancelDialog;
import com.branolio.util.dialogs.MoneyField;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MarkupDialog extends OkCancelDialog {
	
	/* Members */
	
	private MoneyField markupTarget;
	private MoneyField baseAmountField;
	private MoneyField totalAmountField;
	private JSpinner markupSpinner;
	
	/* Methods */
	
	public MarkupDialog(JDialog owner, Money baseAmount, MoneyField markupTarget) {
		
		// The fields used below are assigned in createContentPanel, which the superclass
		// constructor must already have run; they have no initializers, because an initializer
		// would run after super returns and reset them to null.
		super(owner, I18nSupport.getString("expense.markup"), true);
		
		this.markupTarget = markupTarget;
		
		baseAmountField.setMoney(baseAmount);
		// Copied from the target, so the dialog opens on the current total.
		totalAmountField.setMoney(markupTarget.getMoney());
		
		// Clears a negative markup derived from a total below the base, including a value between
		// -1 and 0 (for example -0.5).
		if (((Number) markupSpinner.getValue()).doubleValue() < 0) {
			markupSpinner.setValue(Double.parseDouble("0.0"));
		}
		
	}
	
	@Override
	protected void doInputAction() {
		
		try {
			// Commits text typed into the spinner but not yet accepted, so its change listener
			// updates the total before the total is copied; unparsable text is ignored and the
			// last valid markup stands.
			markupSpinner.commitEdit();
		} catch (ParseException e) {
			// Ignore
		}
		markupTarget.setMoney(totalAmountField.getMoney());
		
	}
	
	@Override
	protected JComponent createContentPanel() {
		
		JLabel amountLabel = new JLabel(I18nSupport.getStringWithColon("expense.amount"));
		baseAmountField = new MoneyField();
		baseAmountField.setEnabled(false);
		
		JLabel markupLabel = new JLabel(I18nSupport.getStringWithColon("expense.markup"));
		// Markup percentage from 0 to 10000 in steps of 1; the bounds limit the arrow buttons,
		// while values passed to setValue are not checked against them.
		markupSpinner = new JSpinner(new SpinnerNumberModel(0.0d, 0.0d, 10000.0d, 1.0d));
		
		final JSpinner.NumberEditor editor = new JSpinner.NumberEditor(markupSpinner, "###.##");
		markupSpinner.setEditor(editor);
		// Always two decimals, so 12.5 shows as 12.50.
		editor.getFormat().setMinimumFractionDigits(2);
		editor.getFormat().setMaximumFractionDigits(2);
		editor.getTextField().setColumns(5);
		editor.getTextField().setHorizontalAlignment(SwingConstants.TRAILING);
		
		editor.getTextField().addFocusListener(new FocusAdapter() {
			
			public void focusGained(FocusEvent e) {
				
				// Deferred so the select-all runs after the focus event has been handled, rather
				// than being undone by it.
				SwingUtilities.invokeLater(new Runnable() {
					
					public void run() {
						editor.getTextField().selectAll();
					}
					
				});
				
			}
			
		});
		
		markupSpinner.addChangeListener(new ChangeListener() {
			
			public void stateChanged(ChangeEvent e) {
				
				double markup = ((Number) markupSpinner.getValue()).doubleValue();
				// Total is base times (1 + markup / 100): a markup of 10 on 80.00 gives 80 * 1.1 =
				// 88.00.
				Money total = baseAmountField.getMoney().multiply(BigDecimal.valueOf(1.0 + markup / 100.0));
				totalAmountField.setMoney(total);
				
			}
			
		});
		
		JLabel totalLabel = new JLabel(I18nSupport.getStringWithColon("expense.total"));
		totalAmountField = new MoneyField();
		totalAmountField.addPropertyChangeListener("amount", new PropertyChangeListener() {
			
			public void propertyChange(PropertyChangeEvent evt) {
				
				double total = totalAmountField.getMoney().getAmount().doubleValue();
				double baseAmount = baseAmountField.getMoney().getAmount().doubleValue();
				
				// Inverse of the spinner formula: a total of 125 on a base of 100 gives 100 * 25 /
				// 100 = 25, and a total below the base gives a negative markup.
				markupSpinner.setValue(100 * (total - baseAmount) / baseAmount);
				
			}
			
		});
		
		JPanel spinnerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		spinnerPanel.add(markupSpinner);
		spinnerPanel.add(Box.createHorizontalStrut(5));
		spinnerPanel.add(new JLabel("%"));
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(amountLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(baseAmountField, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(markupLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(spinnerPanel, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(totalLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		panel.add(totalAmountField, new GridBagConstraints(1, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		// An empty cell holding all remaining weight keeps the three rows packed at the top left
		// when the dialog grows.
		panel.add(Box.createHorizontalBox(), new GridBagConstraints(0, 3, 2, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		
		return panel;
		
	}
	
}
