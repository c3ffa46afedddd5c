/*
 * Wraps a formatted text field in a panel so that a decimal amount can be typed, shown and read
 * back as a BigDecimal. The constructor builds the DecimalFormat first, then the field that
 * formats with it, then sets the starting value. getAmount does not use the field's committed
 * value: it re-parses the visible text. Every change to the field's "value" property is passed on
 * as an "amount" property change on the panel.
 */
package com.branolio.common.swing;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.NumberFormatter;

/**
 * A panel holding a <b>JFormattedTextField</b> with a decimal amount format.
 * <p>
 */
public class AmountField extends JPanel {
	/**
	 * Set once in the constructor and used both by the field's formatter and by getAmount to read
	 * the locale's separators.
	 */
	private DecimalFormat format;

	/**
	 * Protected so that subclasses can lay the field out again.
	 */
	protected JFormattedTextField textField;

	public AmountField() {
		this(new BigDecimal("0.0"));
	}

	public AmountField(BigDecimal amount) {
		this(amount, "#,###,##0.00");
	}

	/**
	 * Order matters: format must exist before initTextField builds the formatter, and textField
	 * must exist before setAmount. In a subclass, an overridden setAmount runs here, before the
	 * subclass's own fields are set.
	 */
	public AmountField(BigDecimal amount, String pattern) {
		format = new DecimalFormat(pattern);

		initTextField();
		setAmount(amount);
	}

	public void setAmount(BigDecimal amount) {
		textField.setValue(amount);
	}

	/**
	 * Works on the raw text, so it also sees text typed but not yet committed. With ',' as the
	 * decimal separator and '.' for grouping, "1.234,50" becomes "1234,50" and then "1234.50",
	 * which parses to 1234.50. Text that still fails to parse yields zero instead of an exception.
	 */
	public BigDecimal getAmount() {
		DecimalFormatSymbols dfs = format.getDecimalFormatSymbols();
		String retVal = removeChar(textField.getText(), dfs.getGroupingSeparator()).replace(dfs.getDecimalSeparator(),
				'.');
		BigDecimal value = null;

		try {
			value = new BigDecimal(retVal);
		} catch (Exception ex) {
			value = new BigDecimal(0.0);
		}

		return value;
	}

	/**
	 * Deletes every occurrence of separator in place.
	 */
	private String removeChar(String source, char separator) {
		StringBuffer sb = new StringBuffer(source);

		for (int i = 0; i < sb.length(); ++i) {
			if (sb.charAt(i) == separator) {
				sb.deleteCharAt(i);
				// Steps back so that the character shifted into position i is also checked.
				// Without this, the second comma in "1,,2" would be skipped.
				--i;
			}
		}

		return sb.toString();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		textField.setEnabled(enabled);
	}

	public void requestFocus() {
		textField.requestFocus();
	}

	private void initTextField() {
		NumberFormatter nf = new NumberFormatter(format);
		nf.setFormat(format);
		// Any keystroke is accepted, and the value commits whenever the text parses, so "amount"
		// events fire while the user types.
		nf.setAllowsInvalid(true);
		nf.setCommitsOnValidEdit(true);

		textField = new JFormattedTextField(nf);
		textField.setColumns(10);
		textField.setHorizontalAlignment(JFormattedTextField.TRAILING);
		textField.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent pce) {
				// With a null old value the event is never suppressed as unchanged. The reported
				// amount comes from getAmount, so subclass overrides apply.
				firePropertyChange("amount", null, getAmount());
			}
		});
		textField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				// Deferred so that the selection is made after the field's own focus handling,
				// which could otherwise reset it.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						textField.selectAll();
					}
				});
			}
		});

		setLayout(new BorderLayout());
		add(textField, BorderLayout.CENTER);
	}
}
