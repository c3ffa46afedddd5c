/*
 * Maps ExchangeRate to and from XStream XML: the currency codes go into the source and target
 * attributes and the rate into the element text.
 */
package com.branolio.data.converter;

import com.branolio.common.money.ExchangeRate;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Writes an exchange rate with its source and target currency codes as attributes and the rate
 * as plain text, e.g. source="EUR" target="USD" with the value 1.085.
 */
public class ExchangeRateConverter implements Converter {

    public boolean canConvert(Class cls) {
        // This is an exact class match, so a subclass of ExchangeRate is not handled by this
        // converter.
        return cls.equals(ExchangeRate.class);
    }

    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        ExchangeRate rate = (ExchangeRate) source;
        writer.addAttribute("source", rate.getSource().getCurrencyCode());
        writer.addAttribute("target", rate.getTarget().getCurrencyCode());
        writer.setValue(rate.getRate().toPlainString());
    }

    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // Currency.getInstance rejects an unknown code with IllegalArgumentException and a missing
        // attribute with NullPointerException, and a malformed rate fails in the BigDecimal
        // constructor with NumberFormatException.
        return new ExchangeRate(Currency.getInstance(reader.getAttribute("source")),
                Currency.getInstance(reader.getAttribute("target")), new BigDecimal(reader.getValue()));
    }
}
