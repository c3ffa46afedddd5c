/*
 * Stores Money as one text value: the amount, a space, then the currency. When reading, that text
 * is split at its last space.
 */
package com.branolio.data.converter;

import com.branolio.common.money.Money;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.math.BigDecimal;
import java.util.Currency;

public class MoneyConverter implements Converter {

	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class classObject) {
        return classObject.equals(Money.class);
    }

	public void marshal(Object obj, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		Money money = (Money) obj;
		writer.setValue(money.getAmount().toString() + " " + money.getCurrency());
	}

	@SuppressWarnings("deprecation")
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		String value = reader.getValue();
		// Example: for "12.50 USD" the last space is at index 5, which gives currency "USD" and
		// amount "12.50"; text with no space or with an unknown currency code makes
		// Currency.getInstance or substring throw.
		Currency currency = Currency.getInstance(value.substring(value.lastIndexOf(' ') + 1));
		String amount = value.substring(0, value.lastIndexOf(' '));
		BigDecimal decimal = new BigDecimal(amount);
		return new Money(decimal, currency);
	}
}
