/*
 * Persists a QuantityDiscount as an element whose "type" attribute names its kind and whose text
 * holds one BigDecimal. A disabled discount is written as an empty element, and an element without
 * the attribute reads back as DEFAULT_QUANTITY_DISCOUNT.
 */
package com.branolio.data.converter;

import com.branolio.data.QuantityDiscount;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.math.BigDecimal;

/**
 * Converter for persistence
 */
public class QuantityDiscountConverter implements Converter {

    public boolean canConvert(Class cls) {
        return cls.equals(QuantityDiscount.class);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        QuantityDiscount qd = (QuantityDiscount) source;
        if (qd.isEnabled()) {
            // marshal values
            if (qd.getDiscountType().equals(QuantityDiscount.FIXED)) {
                writer.addAttribute("type", "fixed");
                // The BigDecimal goes into the element text through the context, and unmarshal
                // reads that same text with convertAnother.
                context.convertAnother(qd.getFixedValue());
            } else if (qd.getDiscountType().equals(QuantityDiscount.PERCENTAGE)) {
                writer.addAttribute("type", "percentage");
                context.convertAnother(qd.getPercentageValue());
            }
        }
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String atr = reader.getAttribute("type");
        if (atr != null) {
            String value = reader.getValue();

            if (atr.equals("fixed")) {
                // Only one amount is stored, and the discount is rebuilt as enabled; e.g. type
                // "fixed" with text "5.00" gives valueOf(true, FIXED, ZERO, 5.00).
                BigDecimal fixed = (BigDecimal) context.convertAnother(value, BigDecimal.class);
                return QuantityDiscount.valueOf(true,
                        QuantityDiscount.FIXED,
                        BigDecimal.ZERO,
                        fixed);
            } else if (atr.equals("percentage")) {
                BigDecimal percentage = (BigDecimal) context.convertAnother(value, BigDecimal.class);
                return QuantityDiscount.valueOf(true,
                        QuantityDiscount.PERCENTAGE,
                        percentage,
                        BigDecimal.ZERO);
            }
        } else {
            return QuantityDiscount.DEFAULT_QUANTITY_DISCOUNT;
        }
        // Reached when the attribute holds any other text, so such an element reads back as null.
        return null;
    }
}
