/*
 * Shows a read-only base amount, a markup percentage and a total, and keeps the last two in step
 * both ways. Changing the markup sets total = base × (1 + markup / 100), and editing the total
 * sets markup = 100 × (total − base) / base. On confirm, doInputAction copies the total into the
 * target field supplied by the caller.
 */
package com.branolio.ui.expense;

import com.branolio.common.I18nSupport;
import com.branolio.common.money.Money;
import com.branolio.ui.BaseDialog;
import com.branolio.util.widgets.MoneyField;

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

/**
 * Dialog that computes a total from a base amount and a markup percentage
 * and writes it to a target money field.
 */

public class MarkupDialog extends BaseDialog {

	/**
	 * These fields have no initializers, so the values assigned by createContentPanel during the
	 * super constructor are not overwritten afterwards.
	 */
	private MoneyField targetField;
	private MoneyField baseAmountField;
	private MoneyField totalAmountField;
	
	private JSpinner markupSpinner;

	/**
	 * The constructor relies on BaseDialog having built the content through createContentPanel,
	 * since the fields are used right after super.
	 */
	public MarkupDialog(JDialog parent, Money baseAmount, MoneyField targetField) {
		super(parent, I18nSupport.getString("expense.markup"), true);
		this.targetField = targetField;
		// The base is set before the total, because setting the total fires the "amount" listener,
		// which derives the markup from the base. For example, base 100 and target 120 give a
		// markup of 20.
		this.baseAmountField.setMoney(baseAmount);
		this.totalAmountField.setMoney(targetField.getMoney());

		

		// A total below the base gives a negative markup, which is reset to 0.
		if (((Number) this.markupSpinner.getValue()).doubleValue() < 0) {
			this.markupSpinner.setValue(Double.parseDouble("0.0"));
		}
	}
	
	 protected void doInputAction() {
	        try {
	            // Committing first applies a typed but uncommitted markup to the total before it
	            // is copied; if the text cannot be parsed, the last valid markup stays in effect.
	            markupSpinner.commitEdit();
	        } catch (ParseException exc) {
	            // Ignore.
	        }
	        targetField.setMoney(totalAmountField.getMoney());
	    }

	protected JComponent createContentPanel() {
		JLabel amountLabel = new JLabel(
                I18nSupport.getStringWithColon("expense.amount"));
        baseAmountField = new MoneyField();
        baseAmountField.setEnabled(false);
        
        JLabel markupLabel = new JLabel(
                I18nSupport.getStringWithColon("expense.markup"));
        // The markup starts at 0 and steps by 1 within 0 to 10000, shown with exactly two
        // decimals.
        markupSpinner = new JSpinner(
            new SpinnerNumberModel(0.0d, 0.0d, 10000.0d, 1.0d));
        final JSpinner.NumberEditor editor = new JSpinner.NumberEditor(
        		markupSpinner, "###.##");
        markupSpinner.setEditor(editor);
        editor.getFormat().setMinimumFractionDigits(2);
        editor.getFormat().setMaximumFractionDigits(2);
       
        editor.getTextField().setColumns(5);
        editor.getTextField().setHorizontalAlignment(SwingConstants.TRAILING);
        editor.getTextField().addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // Selecting all is deferred until after the focus event has been handled, so the
                // whole markup text is selected once the field gains focus.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        editor.getTextField().selectAll();
                    }
                });
            }
        });
        markupSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                double rate = ((Number)markupSpinner.getValue()).doubleValue();
                Money amount = baseAmountField.getMoney().multiply(
                        new BigDecimal(1.0d + rate / 100.0d));
                totalAmountField.setMoney(amount);
            }
        });
        
        JLabel totalLabel = new JLabel(
                I18nSupport.getStringWithColon("expense.total"));
        totalAmountField = new MoneyField();
        totalAmountField.addPropertyChangeListener("amount",
            new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    double amount = totalAmountField.getMoney()
                            .getAmount().doubleValue();
                    double baseAmount = baseAmountField.getMoney()
                            .getAmount().doubleValue();
                    // With a zero base, the markup cannot be derived (it would divide by zero), so
                    // it is left unchanged.
                    if (baseAmount != 0) {
                        markupSpinner.setValue(
                                100.0 * (amount - baseAmount) / baseAmount);
                    }
                }
            });

        JPanel markupRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        markupRow.add(markupSpinner);
        markupRow.add(Box.createHorizontalStrut(5));
        markupRow.add(new JLabel("%"));
       
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.add(amountLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
                5, 5, 5, 5), 0, 0));
        panel.add(baseAmountField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));
        panel.add(markupLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        panel.add(markupRow, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        panel.add(totalLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        panel.add(totalAmountField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(5, 5, 5, 5), 0, 0));
        // This filler in row 3 takes all the extra space, keeping the three rows together at the
        // top of the dialog.
        panel.add(Box.createHorizontalBox(), new GridBagConstraints(0, 3, 2, 1,
            1.0, 1.0, GridBagConstraints.EAST,
            GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
	}
}
