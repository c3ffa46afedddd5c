/*
 * Opens the invoice template editor on an invoice and a template file taken from the action
 * arguments. It falls back to an in-memory sample invoice when no invoice is given, and drops a
 * template that InvoiceTemplatePanel cannot open. The sample builds a whole graph in memory: one
 * business and client, one project with tasks, a product, expenses and trips, each turned into an
 * invoice item, plus a tax group, a discount and two payments. Nothing in this code persists that
 * sample.
 */
package com.branolio.action;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Expense;
import com.branolio.data.Invoice;
import com.branolio.data.Item;
import com.branolio.data.MoneyDiscount;
import com.branolio.data.Payment;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.data.QuantityType;
import com.branolio.data.Task;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TaxRule;
import com.branolio.data.TimeEntry;
import com.branolio.data.TimeRoundingRule;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.ui.invoice.InvoiceTemplatePanel;
import com.branolio.ui.invoice.TemplateEditorDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.commons.lang.StringUtils;

public class TemplateEditorAction extends BaseAction {

	public TemplateEditorAction() {
		super(I18nSupport.getString("template.editor"));
	}

	/**
	 * @see com.branolio.common.swing.action.BaseAction#perform()
	 */
	@Override
	public void perform() {
		Invoice invoice = null;
		File template = null;

		// scan the action arguments
		for (int i = 0; (arguments != null) && (i < arguments.length); i++) {
			Object argument = arguments[i];
			if (argument instanceof Invoice) {
				invoice = (Invoice) argument;
			} else if (argument instanceof File) {
				template = (File) argument;
			}
		}
		// Cleared so the next invocation does not reuse this invoice or file.
		arguments = null;

		if (invoice == null) {
			// sample invoice
			invoice = createSampleInvoice();
		}

		// A template that cannot be opened is dropped, so the editor opens with no file rather
		// than failing.
		if ((template != null) && !InvoiceTemplatePanel.canOpenFile(template)) {
			// template cannot be opened
			template = null;
		}

		// open template editor
		JFrame parentFrame = WindowManager.getInstance().getCurrentFrame();
		JDialog dialog = new TemplateEditorDialog(parentFrame, invoice, template);
		dialog.pack();
		// A null reference centres the editor on the screen rather than over the parent frame.
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}

	/**
	 * Creates a sample invoice for the template editor.
	 */
	private static Invoice createSampleInvoice() {
		// Currency.getInstance(Locale) throws IllegalArgumentException when the default locale has
		// no supported country, for example a language-only locale. US dollars are used then.
		Currency defaultCurrency;
		try {
			defaultCurrency = Currency.getInstance(Locale.getDefault());
		} catch (IllegalArgumentException e) {
			defaultCurrency = Currency.getInstance(Locale.US);
		}
		// These four amounts share the default currency and are reused as prices across the sample
		// items.
		Money priceHalf = new Money(new BigDecimal("0.5"), defaultCurrency);
		Money priceTen = new Money(new BigDecimal("10.0"), defaultCurrency);
		Money priceTwenty = new Money(new BigDecimal("20.0"), defaultCurrency);
		Money priceHundred = new Money(new BigDecimal("100.0"), defaultCurrency);

		Business business = new Business();
		business.setName("Sample Business");
		business.setAddress("address");
		business.setCity("city");
		business.setState("state");
		business.setZip("zip");
		business.setCountry("country");
		business.setPhone("phone");
		business.setFax("fax");
		business.setMobile("mobile");
		business.setOther("other");
		business.setEmail("email");
		business.setWebsite("website");
		business.setDefaultCurrency(defaultCurrency);
		business.setBusinessNumber("businessNumber");
		business.setOtherNumber("otherNumber");
		business.setTaxNumber("taxNumber");

		Locale defaultLocale = Locale.getDefault();
		// Only exact matches get miles: en_US and en_GB do, while en_CA or a language-only English
		// locale gets kilometres.
		if (defaultLocale.equals(Locale.US) || defaultLocale.equals(Locale.UK)) {
			business.setDefaultDistanceUnit(DistanceUnit.MILE);
		} else {
			business.setDefaultDistanceUnit(DistanceUnit.KILOMETER);
		}

		Client client = new Client(
				"Sample Client",
				StringUtils.EMPTY, StringUtils.EMPTY,
				"address line 1\nline 2", "attention",
				"city", "state", "zip", "country",
				"phone", "mobile", "other", "fax", "email", "website",
				"legalName", "businessNumber", "otherNumber", "taxNumber",
				true, true, QuantityType.HOUR, new Money(),
				"hour", TimeRoundingRule.DEFAULT_TIME_ROUNDING);
		// Each sample object is linked to its owner right away, giving the chain business, client,
		// project.
		business.addClient(client);

		Project project = new Project();
		project.setName("Sample Project");
		client.addProject(project);

		Task task = new Task("Service One", "Service One description\nspanning over two lines");
		// 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms, which is two days earlier and still fits in an
		// int.
		task.setStartDate(new Date(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000));
		task.setBillable(true);
		task.setQuantityType(QuantityType.HOUR);
		task.setUnitOfMeasure(QuantityType.HOUR.toString());
		task.setRegularPrice(priceHundred);
		task.setPriceDiscount(MoneyDiscount.valueOf(
				Boolean.TRUE, MoneyDiscount.FIXED, new BigDecimal("1.0"), priceTen));
		task.addTimeEntry(new TimeEntry(new Date(), 2000, 0, "1st time recording"));
		project.addTask(task);
		// Each task item is linked both ways: the item gets every time entry of the task, and the
		// task gets the item back.
		Item item1 = Item.createItem(task);
		for (TimeEntry timeEntry : task.getTimeEntries()) {
			item1.attachTimeEntry(timeEntry);
		}
		task.attachItem(item1);

		task = new Task("Service Unum", "Service Unum description");
		task.setStartDate(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000));
		task.setBillable(true);
		task.setQuantityType(QuantityType.HOUR);
		task.setUnitOfMeasure(QuantityType.HOUR.toString());
		task.setRegularPrice(priceHundred);
		task.addTimeEntry(new TimeEntry(
				new Date(System.currentTimeMillis() - 60 * 60 * 1000), 5000, 0, "2nd time recording"));
		task.addTimeEntry(new TimeEntry(new Date(), 7000, 0, "3rd time recording"));
		task.addTimeEntry(new TimeEntry(
				new Date(System.currentTimeMillis() + 60 * 60 * 1000), 3000, 0, "4th time recording"));
		project.addTask(task);
		Item item2 = Item.createItem(task);
		for (TimeEntry timeEntry : task.getTimeEntries()) {
			item2.attachTimeEntry(timeEntry);
		}
		task.attachItem(item2);

		task = new Task("Service Alpha", "Service Alpha description");
		task.setStartDate(new Date());
		task.setBillable(true);
		task.setQuantityType(QuantityType.UNIT);
		task.setUnitOfMeasure(QuantityType.UNIT.toString());
		task.setRegularPrice(priceTen);
		// A unit-priced task: 3 units at priceTen.
		task.setUnits(new BigDecimal("3.0"));
		task.addTimeEntry(new TimeEntry(new Date(), 4000, 0, "5th time recording"));
		project.addTask(task);
		Item item3 = Item.createItem(task);
		for (TimeEntry timeEntry : task.getTimeEntries()) {
			item3.attachTimeEntry(timeEntry);
		}
		task.attachItem(item3);

		Product product = new Product(new Date(), "Product One", null, "Product One description", new BigDecimal("5.0"), QuantityType.UNIT.toString(), priceTwenty);
		project.addProduct(product);
		Item item4 = Item.createItem(product);
		// The product item is linked to its product, so it carries the product's data into the
		// invoice.
		item4.attachProduct(product);

		// This item is attached to no task, product, expense or trip, so it stands alone on the
		// invoice.
		Item item5 = new Item("Item One", null, "Item One description", new BigDecimal("5.0"), QuantityType.UNIT, QuantityType.UNIT.toString(), priceTwenty);

		Expense expense = new Expense(new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000), null, priceTen, "1st expense", StringUtils.EMPTY, StringUtils.EMPTY, true, priceTen);
		project.addExpense(expense);
		Item item6 = new Item("Expense One", null, "Expense One description", new BigDecimal("1.0"), QuantityType.UNIT, QuantityType.UNIT.toString(), priceHundred);
		// The expense items are set to use the invoice's tax group.
		item6.setTaxGroupEnabled(Boolean.TRUE);
		item6.attachExpense(expense);

		expense = new Expense(new Date(), null, priceTwenty, "2nd expense", StringUtils.EMPTY, StringUtils.EMPTY, true, priceTwenty);
		project.addExpense(expense);
		Item item7 = new Item("Expense A", null, "Expense A description", new BigDecimal("1.0"), QuantityType.UNIT, QuantityType.UNIT.toString(), priceTen);
		item7.setTaxGroupEnabled(Boolean.TRUE);
		item7.attachExpense(expense);

		DistanceUnit kmOrMile = business.getDefaultDistanceUnit();
		TripRate tripRate = new TripRate();
		tripRate.setName("Mileage");
		tripRate.setDistanceUnit(kmOrMile);
		tripRate.setEnabled(true);
		// The trip price depends on the exact locale. US uses 0.555 USD, shown with exactly three
		// fraction digits so the third digit is kept. UK, Canada and Australia get fixed local
		// prices, and any other locale uses priceHalf.
		if (defaultLocale.equals(Locale.US)) {
			Money usPrice = new Money(new BigDecimal("0.555"), Currency.getInstance("USD"));
			usPrice.setMinimumFractionDigits((byte) 3);
			usPrice.setMaximumFractionDigits((byte) 3);
			tripRate.setPrice(usPrice);
		} else if (defaultLocale.equals(Locale.UK)) {
			tripRate.setPrice(new Money(new BigDecimal("0.45"), Currency.getInstance("GBP")));
		} else if (defaultLocale.equals(Locale.CANADA)) {
			tripRate.setPrice(new Money(new BigDecimal("0.53"), Currency.getInstance("CAD")));
		} else if (defaultLocale.equals(new Locale("en", "AU"))) {
			tripRate.setPrice(new Money(new BigDecimal("0.63"), Currency.getInstance("AUD")));
		} else {
			tripRate.setPrice(priceHalf);
		}

		// Two 50-unit trips, out and back, in the business's distance unit; both attach to the
		// single mileage item below.
		Trip trip = new Trip(
				new Date(System.currentTimeMillis() - 60 * 60 * 1000), "Office",
				new Date(), "Client",
				new Distance(Long.valueOf(50L), kmOrMile), "First trip", Boolean.valueOf(true), tripRate);
		project.addTrip(trip);
		Trip trip2 = new Trip(
				new Date(), "Client",
				new Date(System.currentTimeMillis() + 60 * 60 * 1000), "Office",
				new Distance(Long.valueOf(50L), kmOrMile), "Second trip", Boolean.valueOf(true), tripRate);
		project.addTrip(trip2);
		Item item8 = Item.createItem(tripRate);
		item8.attachTrip(trip);
		item8.attachTrip(trip2);

		Tax tax1 = new Tax("Tax1", new BigDecimal("0.05"));
		Tax tax2 = new Tax("Tax2", new BigDecimal("0.10"));
		TaxRule taxRule1 = new TaxRule(tax1);
		TaxRule taxRule2 = new TaxRule(tax2);
		// One tax group holding two rules, with rates 0.05 and 0.10.
		TaxGroup taxGroup = new TaxGroup(taxRule1);
		taxGroup.add(taxRule2);

		// The invoice uses the same default currency as the prices, with number "1".
		Invoice invoice = new Invoice(new Date(), "1", defaultCurrency, 0);
		invoice.setNotes("Invoice notes.");
		// An empty exchange-rate set, since all amounts share one currency apart from the
		// locale-specific trip rate.
		invoice.setExchangeRates(new HashSet<>());
		// The total discount is PERCENTAGE-typed with value 0.10.
		invoice.setTotalDiscount(MoneyDiscount.valueOf(Boolean.TRUE, MoneyDiscount.PERCENTAGE, new BigDecimal("0.10"), priceTen));
		invoice.setTaxGroup(taxGroup);
		invoice.setDueDays(30);
		// Items are added in this order, with the standalone item5 placed before the product
		// item4.
		invoice.addItem(item1);
		invoice.addItem(item2);
		invoice.addItem(item3);
		invoice.addItem(item5);
		invoice.addItem(item4);
		invoice.addItem(item6);
		invoice.addItem(item7);
		invoice.addItem(item8);
		invoice.addPayment(new Payment("REF-1", new Date(), "Payment notes 1", priceHundred));
		try {
			// The second payment is the grand total minus 100, so the two payments together equal
			// the total: for a total of 450 it is 350. If computing it throws, only the first
			// payment stays.
			invoice.addPayment(new Payment("REF-2", new Date(), "Payment notes 2", invoice.getGrandTotal().subtract(priceHundred)));
		} catch (Exception e) {
			// ignore
		}
		// The invoice is attached to the client so the sample's client side resolves.
		client.addInvoice(invoice);

		// mark the invoice as paid
		invoice.setPaid(Boolean.TRUE);
		// The paid date is taken from the latest payment, so it is set only after both payments
		// are added.
		invoice.setPaymentDate(invoice.getLatestPayment().getDate());
		return invoice;
	}

}
