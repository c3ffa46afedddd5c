/*
 * Opens the invoice template editor with an invoice and an optional template file taken from the
 * action arguments. When no invoice is given, createSampleInvoice builds a paid demo invoice on a
 * copy of the business data. That invoice has timed tasks, a unit-priced task, a product, a
 * free-standing item, expenses and trips, under a two-rate tax group with a total discount. A file
 * that InvoiceTemplatePanel cannot open is dropped, so the editor starts without it.
 */
package com.branolio.actions;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceUnit;
import com.branolio.common.money.Money;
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
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.Tax;
import com.branolio.data.TaxGroup;
import com.branolio.data.TaxRule;
import com.branolio.data.TimeEntry;
import com.branolio.data.TimeRoundingRule;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.ui.invoice.InvoiceTemplatePanel;
import com.branolio.ui.invoice.TemplateEditorDialog;

import java.io.File;
import java.util.Currency;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import javax.swing.JFrame;

public class TemplateEditorAction extends BaseAction {

	public TemplateEditorAction() {
		super(I18nSupport.getString("template.editor"));
	}
	
	@Override
	public void perform() {
		Invoice invoice = null;
		File templateFile = null;
		
		// Arguments may come in any order. The last Invoice and the last File win, other types are
		// ignored, and the arguments are cleared afterwards.
		for (int i = 0; arguments != null && i < arguments.length; i++) {
			Object argument = arguments[i];
			if (argument instanceof Invoice) {
				invoice = (Invoice) argument;		
			} else if (argument instanceof File) {
				templateFile = (File) argument;
			}
		}

		arguments = null;
		
		if (invoice == null) {
			invoice = createSampleInvoice();
		}
		
		if (templateFile != null) {
			if (!InvoiceTemplatePanel.canOpenFile(templateFile)) {
				// Don't open the file.
				templateFile = null;
			}
		}
		
		JFrame activeFrame = WindowManager.getInstance().getActiveFrame();
		TemplateEditorDialog dlg = new TemplateEditorDialog(activeFrame, invoice, templateFile);
		dlg.pack();
		dlg.setLocationRelativeTo(activeFrame);
		dlg.setVisible(true);
	}
	
	public static Invoice createSampleInvoice() {
		// All sample objects hang off the object returned by makeCopy(), not off the repository
		// data itself. fifty holds 0.5, oneHundred 10.0, twoHundred 20.0 and thousand 100.0, all
		// in the business's default currency.
		Business model = Repository.getInstance().getData().makeCopy();
		Currency currency = model.getDefaultCurrency();
		Money fifty = Money.valueOf(new java.math.BigDecimal("0.5"), currency);
		Money oneHundred = Money.valueOf(new java.math.BigDecimal("10.0"), currency);
		Money twoHundred = Money.valueOf(new java.math.BigDecimal("20.0"), currency);
		Money thousand = Money.valueOf(new java.math.BigDecimal("100.0"), currency);

		// The sample client is added to the copy so that the project, tasks and invoice built
		// below belong to a client in that data.
		Client sampleClient = new Client("Sample Client", "", "", "address line 1\nline 2", "attention", "city", "state", "zip", "country", "phone", "mobile", "other", "fax", "email", "website", "legalName", "businessNumber", "otherNumber", "taxNumber", true, true, QuantityType.HOUR, Money.valueOf(), "hour", TimeRoundingRule.DEFAULT_TIME_ROUNDING);
		model.addClient(sampleClient);
	
		Project sampleProject = new Project();
		sampleProject.setName("Sample Project");
		sampleProject.setNumber("123");
		sampleProject.setBillable(true);
		sampleClient.addProject(sampleProject);

		// Service One.
		Task serviceOne = new Task("Service One", "Service One description\nspanning over two lines");
		// Two days back is 1000 * 60 * 60 * 24 * 2 = 172,800,000 ms, which still fits in an int
		// before it is subtracted from the long time.
		serviceOne.setStartDate(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 2));
		serviceOne.setBillable(true);
		serviceOne.setQuantityType(QuantityType.HOUR);
		serviceOne.setUnitOfMeasure(QuantityType.HOUR.toString());
		serviceOne.setRegularPrice(thousand);
		serviceOne.setPriceDiscount(MoneyDiscount.valueOf(true, MoneyDiscount.FIXED, new java.math.BigDecimal("1.0"), oneHundred));
		serviceOne.addTimeEntry(new TimeEntry(new Date(), 20 * 100, 0, "1st time recording", Tags.valueOf(""), true, 0));
		sampleProject.addTask(serviceOne);

		// createItem builds the invoice line from the task and the task's time entries are
		// attached to it. attachItem then links the line back to the task, and the same three
		// steps repeat for the other two tasks.
		Item serviceOneItem = Item.createItem(serviceOne);
		for (TimeEntry timeEntry : serviceOne.getTimeEntries()) {
			serviceOneItem.attachTimeEntry(timeEntry);
		}
		serviceOne.attachItem(serviceOneItem);
		
		// Service Unum.
		Task serviceUnum = new Task("Service Unum", "Service Unum description");
		serviceUnum.setStartDate(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24));
		serviceUnum.setBillable(true);
		serviceUnum.setQuantityType(QuantityType.HOUR);
		serviceUnum.setUnitOfMeasure(QuantityType.HOUR.toString());
		serviceUnum.setRegularPrice(thousand);
		serviceUnum.addTimeEntry(new TimeEntry(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 1), 50 * 100, 0, "2nd time recording", Tags.valueOf(""), true, 0));
		serviceUnum.addTimeEntry(new TimeEntry(new Date(), 70 * 100, 0, "3rd time recording", Tags.valueOf(""), true, 0));
		// This entry is dated one hour ahead (3,600,000 ms), so the sample's time entries span
		// past, present and future.
		serviceUnum.addTimeEntry(new TimeEntry(new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 1), 30 * 100, 0, "4th time recording", Tags.valueOf(""), true, 0));
		sampleProject.addTask(serviceUnum);

		Item serviceUnumItem = Item.createItem(serviceUnum);
		for (TimeEntry timeEntry : serviceUnum.getTimeEntries()) {
			serviceUnumItem.attachTimeEntry(timeEntry);
		}
		serviceUnum.attachItem(serviceUnumItem);
		
		// Service Alpha.
		Task serviceAlpha = new Task("Service Alpha", "Service Alpha description");
		serviceAlpha.setStartDate(new Date());
		serviceAlpha.setBillable(true);
		// Service Alpha is priced per unit, 3.0 units at oneHundred (10.0), while still carrying a
		// time entry.
		serviceAlpha.setQuantityType(QuantityType.UNIT);
		serviceAlpha.setUnitOfMeasure(QuantityType.UNIT.toString());
		serviceAlpha.setRegularPrice(oneHundred);
		serviceAlpha.setUnits(new java.math.BigDecimal("3.0"));
		serviceAlpha.addTimeEntry(new TimeEntry(new Date(), 40 * 100, 0, "5th time recording", Tags.valueOf(""), true, 0));
		sampleProject.addTask(serviceAlpha);
		
		Item serviceAlphaItem = Item.createItem(serviceAlpha);
		for (TimeEntry timeEntry : serviceAlpha.getTimeEntries()) {
			serviceAlphaItem.attachTimeEntry(timeEntry);
		}
		serviceAlpha.attachItem(serviceAlphaItem);

		// Product One.
		Product productOne = new Product(new Date(), "Product One", null, "Product One description", 
			new java.math.BigDecimal("5.0"), QuantityType.UNIT.toString(), twoHundred);
		sampleProject.addProduct(productOne);
		
		// The product line gets the product attached but, unlike the task lines, no call links the
		// product back to the line.
		Item productOneItem = Item.createItem(productOne);
		productOneItem.attachProduct(productOne);		
		
		// Item One.
		Item itemOne = new Item("Item One", null, "Item One description", new java.math.BigDecimal("5.0"), QuantityType.UNIT, QuantityType.UNIT.toString(), twoHundred);
		
		// Expense One.
		Expense expenseOne = new Expense(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24), null, oneHundred, "1st expense", "", "", true, oneHundred);
		sampleProject.addExpense(expenseOne);

		// Each expense line is built directly with its own price (thousand here, oneHundred for
		// Expense A) rather than from the expense, which is attached afterwards. Tax grouping is
		// switched on with a null group.
		Item expenseOneItem = new Item("Expense One", null, "Expense One description", new java.math.BigDecimal("1.0"), QuantityType.UNIT, QuantityType.UNIT.toString(), thousand);
		expenseOneItem.setTaxGroupEnabled(true);
		expenseOneItem.setTaxGroup(null);
		expenseOneItem.attachExpense(expenseOne);
		
		// Expense A.
		Expense expenseA = new Expense(new Date(), null, twoHundred, "2nd expense", "", "", true, twoHundred);
		sampleProject.addExpense(expenseA);
		
		Item expenseAItem = new Item("Expense A", null, "Expense A description", new java.math.BigDecimal("1.0"), QuantityType.UNIT, QuantityType.UNIT.toString(), oneHundred);
		expenseAItem.setTaxGroupEnabled(true);
		expenseAItem.setTaxGroup(null);
		expenseAItem.attachExpense(expenseA);

		// Trips.
		DistanceUnit distanceUnit = model.getDefaultDistanceUnit();
		TripRate tripRate = new TripRate();
		tripRate.setName("Mileage");
		tripRate.setDistanceUnit(distanceUnit);
		tripRate.setEnabled(true);
		// The mileage rate follows the default locale. US gets 0.555 USD with exactly three
		// fraction digits so the last digit is kept. UK, Canada and Australia get rates in their
		// own currencies, and any other locale gets fifty (0.5) in the default currency.
		Locale locale = Locale.getDefault();
		if (locale.equals(Locale.US)) {
			Money rateUSD = Money.valueOf(new java.math.BigDecimal("0.555"), Currency.getInstance("USD"));
			rateUSD.setMinimumFractionDigits((byte) 3);
			rateUSD.setMaximumFractionDigits((byte) 3);
			tripRate.setPrice(rateUSD);
		} else if (locale.equals(Locale.UK)) {
			tripRate.setPrice(Money.valueOf(new java.math.BigDecimal("0.45"), Currency.getInstance("GBP")));
		} else if (locale.equals(Locale.CANADA)) {
			tripRate.setPrice(Money.valueOf(new java.math.BigDecimal("0.53"), Currency.getInstance("CAD")));
		} else if (locale.equals(new Locale("en", "AU"))) {
			tripRate.setPrice(Money.valueOf(new java.math.BigDecimal("0.63"), Currency.getInstance("AUD")));
		} else {
			tripRate.setPrice(fifty);	
		}
		
		// Both trips cover 50 units in the business's default distance unit, one ending now and
		// one starting now. They share one rate, so the single line built from that rate gathers
		// both.
		Trip trip1 = new Trip(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 1), "Office", new Date(), "Client", new Distance(50L, distanceUnit), "First trip", true, tripRate);
		Trip trip2 = new Trip(new Date(), "Client", new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 1), "Office", new Distance(50L, distanceUnit), "Second trip", true, tripRate);
		sampleProject.addTrip(trip1);
		sampleProject.addTrip(trip2);
		
		Item tripItem = Item.createItem(tripRate);
		tripItem.attachTrip(trip1);
		tripItem.attachTrip(trip2);

		// Tax Rules
		Tax tax1 = new Tax("Tax1", new java.math.BigDecimal("0.05"));
		Tax tax2 = new Tax("Tax2", new java.math.BigDecimal("0.10"));
		TaxRule taxRule1 = new TaxRule(tax1);
		TaxRule taxRule2= new TaxRule(tax2);
		// The group holds both rules, Tax1 at 0.05 and Tax2 at 0.10, and is applied to the whole
		// invoice.
		TaxGroup defaultTaxGroup = new TaxGroup(taxRule1);
		defaultTaxGroup.add(taxRule2);
		
		// Sample invoice.
		Invoice sampleInvoice = new Invoice(new Date(), "1", currency, 0);
		sampleInvoice.setNotes("Invoice notes.");
		sampleInvoice.setExchangeRates(new HashSet<>());
		sampleInvoice.setTotalDiscount(MoneyDiscount.valueOf(true, MoneyDiscount.PERCENTAGE, new java.math.BigDecimal("0.10"), oneHundred));
		sampleInvoice.setTaxGroup(defaultTaxGroup);
		sampleInvoice.setDueDays(30);
		sampleInvoice.addItem(serviceOneItem);
		sampleInvoice.addItem(serviceUnumItem);
		sampleInvoice.addItem(serviceAlphaItem);
		sampleInvoice.addItem(itemOne);
		sampleInvoice.addItem(productOneItem);
		sampleInvoice.addItem(expenseOneItem);
		sampleInvoice.addItem(expenseAItem);
		sampleInvoice.addItem(tripItem);
		// The first payment is thousand (100.0) and the second is the grand total less that, so
		// together they match the total. The total is read only after every item, the discount and
		// the tax group are set. If building the second payment throws, it is skipped and the
		// invoice is still marked paid.
		sampleInvoice.addPayment(new Payment("REF-1", new Date(), "Payment notes 1", thousand));
		try {
			sampleInvoice.addPayment(new Payment("REF-2", new Date(), "Payment notes 2", sampleInvoice.getGrandTotal().subtract(thousand)));
		} catch (Exception ignore) {}
		sampleClient.addInvoice(sampleInvoice);
		// The payment date comes from getLatestPayment(), so at least the first payment must
		// already be added before this line.
		sampleInvoice.setPaid(true);
		sampleInvoice.setPaymentDate(sampleInvoice.getLatestPayment().getDate());
		return sampleInvoice;
	}
	
}
