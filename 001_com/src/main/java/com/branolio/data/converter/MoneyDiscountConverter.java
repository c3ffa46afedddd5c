/*
 * Maps a MoneyDiscount to one element whose type attribute chooses between a fixed Money amount
 * and a percentage, as in the sample below. On write, the attribute and value appear only for an
 * enabled discount of a known type. On read, a missing attribute gives
 * MoneyDiscount.DEFAULT_MONEY_DISCOUNT and an unrecognised type gives null.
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

/*
<discount type="fixed">10.00</discount>
<discount type="percentage">10.00</discount>
*/

public class MoneyDiscountConverter implements Converter {

	public boolean canConvert(Class type) {
		return type.equals(MoneyDiscount.class);
	}

	public void marshal(Object target, HierarchicalStreamWriter writer, MarshallingContext context) {
		MoneyDiscount discount = (MoneyDiscount) target;
		// A disabled discount leaves the element empty and without a type attribute, which
		// unmarshal reads back as the default discount.
		if(discount.isEnabled()) {
			if(discount.getDiscountType().equals(MoneyDiscount.FIXED)) {
				writer.addAttribute("type", "fixed");
				context.convertAnother(discount.getFixedValue());
			} else if(discount.getDiscountType().equals(MoneyDiscount.PERCENTAGE)) {
				writer.addAttribute("type", "percentage");
				context.convertAnother(discount.getPercentageValue());
			}
		}
	}

	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		String type = reader.getAttribute("type");
		if (type != null) {
			String value = reader.getValue();
			if (type.equals("fixed")) {
				// The element content is converted by whichever converter the stream holds for
				// Money. The percentage part of the result is set to BigDecimal.ZERO.
				Money money = (Money) context.convertAnother(value, Money.class);
				return MoneyDiscount.valueOf(true, MoneyDiscount.FIXED, BigDecimal.ZERO, money);
			} else if(type.equals("percentage")) {
				BigDecimal percentage = (BigDecimal) context.convertAnother(value, BigDecimal.class);
				// The fixed part of a percentage discount is filled with Money.valueOf().
				return MoneyDiscount.valueOf(true, MoneyDiscount.PERCENTAGE, percentage, Money.valueOf());
			} else {
				return null;
			}
		}
		return MoneyDiscount.DEFAULT_MONEY_DISCOUNT;
	}

}
