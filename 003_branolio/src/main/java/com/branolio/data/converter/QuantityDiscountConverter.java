/*
 * Maps QuantityDiscount the same way as the money discount: a type attribute of "fixed" or
 * "percentage" marks an enabled discount and the value is element text. An element without the
 * attribute reads back as DEFAULT_QUANTITY_DISCOUNT. Here both kinds of value are BigDecimal,
 * handled by XStream's standard BigDecimal conversion.
 */
package com.branolio.data.converter;

import com.branolio.data.QuantityDiscount;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.math.BigDecimal;

public class QuantityDiscountConverter implements Converter {

	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class classObject) {
		return classObject.equals(QuantityDiscount.class);
	}

	public void marshal(Object obj, HierarchicalStreamWriter writer,
			MarshallingContext context) {
		QuantityDiscount discount = (QuantityDiscount) obj;
		// Disabled discounts, and enabled ones of any other type, produce an empty element with no
		// attribute.
		if (discount.isEnabled()) {
			if (discount.getDiscountType().equals(QuantityDiscount.FIXED)) {
				writer.addAttribute("type", "fixed");
				BigDecimal money = discount.getFixedValue();
				context.convertAnother(money);
			} else if (discount.getDiscountType().equals(
					QuantityDiscount.PERCENTAGE)) {
				writer.addAttribute("type", "percentage");
				BigDecimal decimal = discount.getPercentageValue();
				context.convertAnother(decimal);
			}
		}
	}

	public Object unmarshal(HierarchicalStreamReader reader,
			UnmarshallingContext context) {
		String attribute = reader.getAttribute("type");
		if (attribute != null) {
			String value = reader.getValue();
			QuantityDiscount discount = new QuantityDiscount();
			discount.setEnabled(true);
			if (attribute.equals("fixed")) {
				// Both branches parse the same element text as a BigDecimal; only the setter and
				// the type constant differ.
				BigDecimal money = (BigDecimal) context.convertAnother(
						value, BigDecimal.class);
				discount.setDiscountType(QuantityDiscount.FIXED);
				discount.setFixedValue(money);
			} else if (attribute.equals("percentage")) {
				BigDecimal decimal = (BigDecimal) context.convertAnother(value,
						BigDecimal.class);
				discount.setDiscountType(QuantityDiscount.PERCENTAGE);
				discount.setPercentageValue(decimal);
			}
			// An unknown attribute value gives an enabled discount with nothing else set.
			return discount;
		} else {
			return QuantityDiscount.DEFAULT_QUANTITY_DISCOUNT;
		}
	}
}
