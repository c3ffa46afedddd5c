/*
 * Holds invoice numbering settings and renders an invoice number by running the format string as a
 * FreeMarker template. The model offers date (the current time), client, and counter; counter is
 * the client's own invoice counter when per-client numbering is on and the global counter
 * otherwise. The instance method returns an empty string when numbering is disabled or rendering
 * fails. The static three-argument method renders a format against a sample client instead of a
 * real one.
 */
package com.branolio.data;

import freemarker.core.TemplateClassResolver;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InvoiceAutoNumberingRule {
	/**
	 * counter?string("000") pads the number to at least three digits: 7 gives 007, while 1234
	 * stays 1234.
	 */
	public static final String DEFAULT_NUMBER_FORMAT = "${counter?string(\"000\")}";
	
	private String format;
	private Integer globalCounter;
	private Boolean enabled;
	private Boolean perClientEnabled;
	
	public InvoiceAutoNumberingRule() {
		this(Boolean.FALSE, Boolean.FALSE, new Integer(1), DEFAULT_NUMBER_FORMAT);
	}
	
	public InvoiceAutoNumberingRule(Boolean enabled, Boolean perClientEnabled, Integer globalCounter, String format) {
		this.format = format;
		this.enabled = enabled;
		this.perClientEnabled = perClientEnabled;
		this.globalCounter = globalCounter;
	}
	
	/**
	 * All four fields are immutable wrapper or String objects, and incrementGlobalCounter assigns
	 * a new Integer, so changing the copy's counter leaves this rule unchanged.
	 */
	public InvoiceAutoNumberingRule makeCopy() {
		InvoiceAutoNumberingRule newRule = new InvoiceAutoNumberingRule(isEnabled(), isPerClientEnabled(), getGlobalCounter(), getFormat());
		return newRule;
	}
	
	public String getInvoiceNumber(Client client) {
		// Any template error, for instance an invalid format, is swallowed and yields an empty
		// number.
		if(!isEnabled()) return "";
		try {
			return getInvoiceNumber(client, isPerClientEnabled().booleanValue(), getGlobalCounter(), getFormat());
		} catch(Exception e) { return ""; }
	}
	
	public static String getInvoiceNumber(boolean isPerClientEnabled, Integer globalCounter, String format) throws Exception {
		// The sample client has code CODE, name NAME and invoice counter 1, so with per-client
		// numbering the default format renders 001.
		Client client = new Client();
		client.setCode("CODE");
		client.setName("NAME");
		client.setInvoiceCounter(new Integer(1));
		return getInvoiceNumber(client, isPerClientEnabled, globalCounter, format);
	}
	
	private static String getInvoiceNumber(Client client, boolean isPerClientEnabled, Integer globalCounter, String format) throws Exception {
		Map model = new HashMap();
		model.put("date", new Date());
		model.put("client", client);
		if(isPerClientEnabled) {
			model.put("counter", client.getInvoiceCounter());
		} else {
			model.put("counter", globalCounter);
		}
		StringWriter out = new StringWriter();
		Configuration configuration = new Configuration();
		// ALLOWS_NOTHING_RESOLVER makes the ?new built-in reject every class name, so a format
		// cannot create Java objects while rendering.
		configuration.setNewBuiltinClassResolver(TemplateClassResolver.ALLOWS_NOTHING_RESOLVER);
		new Template("name", new StringReader(format), configuration).process(model, out);
		return out.getBuffer().toString();
	}
	
	public void setFormat(String format) {
		this.format = format;
	}
	
	public String getFormat() {
		return format;
	}
	
	public void incrementGlobalCounter() {
		// Replaces the Integer instead of mutating it; a counter of 5 becomes 6.
		globalCounter = new Integer(globalCounter.intValue() + 1);
	}
	
	public void setGlobalCounter(Integer globalCounter) {
		this.globalCounter = globalCounter;
	}
	
	public Integer getGlobalCounter() {
		return globalCounter;
	}
	
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}
	
	public Boolean isEnabled() {
		return enabled;
	}
	
	public void setPerClientEnabled(Boolean perClientEnabled) {
		this.perClientEnabled = perClientEnabled;
	}
	
	public Boolean isPerClientEnabled() {
		return perClientEnabled;
	}

}
