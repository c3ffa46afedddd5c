/*
 * Stores a MoneyDiscount as one element: a type attribute of "fixed" or "percentage", with the
 * value as text produced by the Money or BigDecimal converters. A disabled discount is written as
 * an empty element without the attribute. Reading such an element gives the default constant, so
 * enablement is carried only by whether the attribute is present.
 */
package com.branolio.data.converter;

import com.branolio.common.money.Money;
import com.branolio.data.MoneyDiscount;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.math.BigDecimal;

public class MoneyDiscountConverter implements Converter {

	public MoneyDiscountConverter() {
	}

	@Override
	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class classObject) {
		return classObject.equals(MoneyDiscount.class);
	}

	@Override
	public void marshal(Object obj, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		MoneyDiscount discount = (MoneyDiscount) obj;
		// An enabled discount whose type matches neither constant also writes no attribute, so it
		// reads back as the default.
		if (discount.isEnabled()) {
			if (discount.getDiscountType().equals(MoneyDiscount.FIXED)) {
				writer.addAttribute("type", "fixed");
				Money money = discount.getFixedValue();
				context.convertAnother(money);
			} else if (discount.getDiscountType().equals(
					MoneyDiscount.PERCENTAGE)) {
				writer.addAttribute("type", "percentage");
				BigDecimal decimal = discount.getPercentageValue();
				context.convertAnother(decimal);
			}
		}
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		String attribute = reader.getAttribute("type");
		if (attribute != null) {
			String value = reader.getValue();
			MoneyDiscount discount = new MoneyDiscount();
			discount.setEnabled(true);
			if (attribute.equals("fixed")) {
				// convertAnother hands the same element to the converter for the requested type,
				// which reads its text again; Money is handled by MoneyConverter as registered in
				// XStreamFactory.
				Money money = (Money) context
						.convertAnother(value, Money.class);
				discount.setDiscountType(MoneyDiscount.FIXED);
				discount.setFixedValue(money);
			} else if (attribute.equals("percentage")) {
				BigDecimal decimal = (BigDecimal) context.convertAnother(value,
						BigDecimal.class);
				discount.setDiscountType(MoneyDiscount.PERCENTAGE);
				discount.setPercentageValue(decimal);
			}
			// An unrecognised type attribute still yields an enabled discount, with neither a type
			// nor a value set.
			return discount;
		} else {
			// The constant itself is returned, not a new object.
			return MoneyDiscount.DEFAULT_MONEY_DISCOUNT;
		}
	}
}
