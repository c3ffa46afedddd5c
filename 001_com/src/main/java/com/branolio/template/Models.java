/*
 * Builds template data models as fresh HashMaps of names to values, one overload for invoices, one
 * for payments and one each for six report types. Every model has a "business" entry, a map of
 * that business's fields read at build time. Invoice and payment models add a "client" map, the
 * invoice wrapped in InvoiceWrapper, and a "contract" map. Report models add the report object
 * itself under a lowercase key such as "timereport". Templates reach these values by key, so
 * renaming a key breaks every template that uses it.
 */
package com.branolio.template;

import com.branolio.common.money.MoneyBag;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.ExpensesReport;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.data.ProjectsReport;
import com.branolio.data.SalesReport;
import com.branolio.data.TasksReport;
import com.branolio.data.TimeReport;
import com.branolio.data.TripsReport;

import java.util.HashMap;
import java.util.Map;

public final class Models {

	public static Object getModel(Invoice invoice) {
		Map<String,Object> dataModel = new HashMap<String,Object>();
		// The business is reached through the invoice's client, so a client with no business, or
		// an invoice with no client, throws here.
		dataModel.put("business", businessMap(invoice.getClient().getBusiness()));
		dataModel.put("client", clientMap(invoice));
		dataModel.put("invoice", new InvoiceWrapper(invoice));
		dataModel.put("contract", contractMap(invoice));
		return dataModel;
	}

	public static Object getModel(Payment payment) {
		Map<String,Object> dataModel = new HashMap<String,Object>();
		// Every value is reached through payment.getInvoice(), so a payment without an invoice
		// fails on this line.
		dataModel.put("business", businessMap(payment.getInvoice().getClient().getBusiness()));
		dataModel.put("client", clientMap(payment.getInvoice()));
		dataModel.put("invoice", new InvoiceWrapper(payment.getInvoice()));
		// The Payment is exposed unwrapped, so templates read its own getters.
		dataModel.put("payment", payment);
		dataModel.put("contract", contractMap(payment.getInvoice()));
		return dataModel;
	}

	public static Object getModel(ProjectsReport report, Business business) {
		Map<String,Object> dataModel = new HashMap<String,Object>();
		dataModel.put("business", businessMap(business));
		dataModel.put("projectsreport", report);
		return dataModel;
	}

	public static Object getModel(TimeReport report, Business business) {
		Map<String,Object> dataModel = new HashMap<String,Object>();
		dataModel.put("business", businessMap(business));
		dataModel.put("timereport", report);
		return dataModel;
	}

	public static Object getModel(TasksReport report, Business business) {
		Map<String,Object> dataModel = new HashMap<String,Object>();
		dataModel.put("business", businessMap(business));
		dataModel.put("tasksreport", report);
		return dataModel;
	}

	public static Object getModel(ExpensesReport report, Business business) {
		Map<String,Object> dataModel = new HashMap<String,Object>();
		dataModel.put("business", businessMap(business));
		dataModel.put("expensesreport", report);
		return dataModel;
	}

	public static Object getModel(TripsReport report, Business business) {
		Map<String,Object> dataModel = new HashMap<String,Object>();
		dataModel.put("business", businessMap(business));
		dataModel.put("tripsreport", report);
		return dataModel;
	}

	public static Object getModel(SalesReport report, Business business) {
		Map<String,Object> dataModel = new HashMap<String,Object>();
		dataModel.put("business", businessMap(business));
		dataModel.put("salesreport", report);
		return dataModel;
	}
	
	private static Map<String,Object> businessMap(Business business) {
		Map<String,Object> businessMap = new HashMap<String,Object>();
		businessMap.put("name", business.getName());
		businessMap.put("code", business.getCode());
		businessMap.put("attention", business.getAttention());
		businessMap.put("address", business.getAddress());
		businessMap.put("city", business.getCity());
		businessMap.put("state", business.getState());
		businessMap.put("zip", business.getZip());
		businessMap.put("country", business.getCountry());
		businessMap.put("phone", business.getPhone());
		businessMap.put("mobile", business.getMobile());
		businessMap.put("fax", business.getFax());
		businessMap.put("email", business.getEmail());
		businessMap.put("other", business.getOther());
		businessMap.put("website", business.getWebsite());
		businessMap.put("taxNumber", business.getTaxNumber());
		businessMap.put("businessNumber", business.getBusinessNumber());
		businessMap.put("otherNumber", business.getOtherNumber());
		// Exposed under the key "taxLiable", not under the getter's name.
		businessMap.put("taxLiable", business.isTaxesEnabled());
		return businessMap;
	}

	private static Map<String,Object> clientMap(Invoice invoice) {
		Client client = invoice.getClient();
		Map<String,Object> clientMap = new HashMap<String,Object>();
		clientMap.put("name", client.getName());
		clientMap.put("notes", client.getNotes());
		clientMap.put("legalName", client.getLegalName());
		clientMap.put("code", client.getCode());
		clientMap.put("address", client.getAddress());
		clientMap.put("city", client.getCity());
		clientMap.put("state", client.getState());
		clientMap.put("zip", client.getZip());
		clientMap.put("country", client.getCountry());
		clientMap.put("phone", client.getPhone());
		clientMap.put("mobile", client.getMobile());
		clientMap.put("fax", client.getFax());
		clientMap.put("email", client.getEmail());
		clientMap.put("other", client.getOther());
		clientMap.put("website", client.getWebsite());
		clientMap.put("taxNumber", client.getTaxNumber());
		clientMap.put("taxExempt", client.isTaxExempt());
		clientMap.put("businessNumber", client.getBusinessNumber());
		clientMap.put("otherNumber", client.getOtherNumber());
		// This list includes the invoice being rendered; otherInvoicesBalance below excludes it.
		clientMap.put("invoices", client.getInvoices());
		clientMap.put("openInvoices", client.getOpenInvoices());
		clientMap.put("balance", client.getBalance());
		clientMap.put("depositsBalance", client.getDepositsBalance());
		clientMap.put("deposits", client.getDeposits());
		// Adds the balance of every client invoice except the current one, matched by equals. For
		// example, with invoices A (balance 100) and B (balance 50) and B being rendered, the bag
		// holds 100.
		MoneyBag otherInvoicesBalance = new MoneyBag();
		for (Invoice i : client.getInvoices())
			if (!i.equals(invoice))
				otherInvoicesBalance.add(i.getBalance());
		clientMap.put("otherInvoicesBalance", otherInvoicesBalance);
		// The invoice's own attention wins. Only null falls back to the client's value; an empty
		// string is kept.
		if (invoice.getAttention() == null) {
			clientMap.put("attention", client.getAttention());
		} else {
			clientMap.put("attention", invoice.getAttention());
		}
		return clientMap;
	}
	
	private static Map<String,Object> contractMap(Invoice invoice) {
		Map<String,Object> contractMap = new HashMap<String,Object>();
		contractMap.put("number", invoice.getContractNumber());
		// The keys "reference" and "clientNumber" both carry the invoice reference.
		contractMap.put("reference", invoice.getReference());
		contractMap.put("clientNumber", invoice.getReference());
		return contractMap;
	}

}
