/*
 * Wraps a right-aligned JFormattedTextField in a panel to edit a BigDecimal amount shown with a
 * DecimalFormat pattern. Amounts go in through setAmount as the field's value. getAmount reparses
 * the visible text instead, so it reflects typed characters even before they are committed. Each
 * change of the field's "value" property is fired again from the panel as an "amount" property
 * change carrying the reparsed amount, and focusing the field selects all its text.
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
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.NumberFormatter;

public class AmountField extends JPanel {

	private DecimalFormat format;

	protected JFormattedTextField textField;

	public AmountField() {
		this(BigDecimal.ZERO);
	}

	public AmountField(BigDecimal value) {
		this(value, "#,###,##0.00");
	}

	public AmountField(BigDecimal value, String pattern) {
		format = new DecimalFormat(pattern);
		buildUi();
		setAmount(value);
	}

	public void setAmount(BigDecimal value) {
		textField.setValue(value);
	}

	/**
	 * Locale symbols are normalized before parsing: with '.' grouping and ',' decimal, "1.234,50"
	 * becomes "1234,50" and then "1234.50". Any text BigDecimal rejects, empty text included,
	 * yields ZERO.
	 */
	public BigDecimal getAmount() {
		DecimalFormatSymbols sym = format.getDecimalFormatSymbols();
		String s = removeChar(textField.getText(), sym.getGroupingSeparator());
		s = s.replace(sym.getDecimalSeparator(), '.');
		s = s.replace(sym.getMinusSign(), '-');
		try {
			return new BigDecimal(s);
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	private String removeChar(String s, char c) {
		StringBuffer buffer = new StringBuffer(s);
		// Decrementing i after a delete re-checks the same index, which now holds the next
		// character, so adjacent separators are all removed.
		for (int i = 0; i < buffer.length(); i++) {
			if (buffer.charAt(i) == c)
				buffer.deleteCharAt(i--);
		}
		return buffer.toString();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
	}

	public void requestFocus() {
		textField.requestFocus();
	}

	private void buildUi() {
		NumberFormatter formatter = new NumberFormatter(format);
		formatter.setFormat(format);
		formatter.setAllowsInvalid(true);
		formatter.setCommitsOnValidEdit(true);
		textField = new JFormattedTextField(formatter);
		textField.setColumns(10);
		textField.setHorizontalAlignment(JTextField.TRAILING);
		textField.addPropertyChangeListener("value", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				firePropertyChange("amount", null, getAmount());
			}});
		textField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						textField.selectAll();
					}});
			}});
		
		setLayout(new BorderLayout());
		add(textField, BorderLayout.CENTER);
	}
}
