/*
 * Provides table rows and columns for every client of one business. getAllObjects copies the
 * business's clients into a new list. Column ids, display names, column types and the getValueAt
 * cases are parallel by position, so index n in each describes the same one of the 23 columns. The
 * three billing ids are exposed separately so callers can show or hide them as a group.
 */
package com.branolio.ui.client;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.data.Business;
import com.branolio.data.Client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Table model for clients.
 *
 */
public class ClientTableModel extends FilteredTableModel {
	/**
	 * getAllObjects reads this field, so the constructor assigns it before calling refresh().
	 */
	private Business business;
	
	/**
	 * Creates a table model for the given business.
	 */
	public ClientTableModel(Business business) {
		this.business = business;
		refresh();
	}
	
	@Override
	protected List getAllObjects() {
		// Copying into a new list keeps later changes to the returned list away from the
		// business's own collection; a business with no clients yields an empty list.
		List<Client> clients = new ArrayList<Client>();
		for (Client c : business.getClients()) {
			clients.add(c);
		}
		return clients;
	}

	@Override
	public String getMaximumWidthColumnId() {
		// Must match an entry of createColumnIds, here index 0.
		return "contact.name";
	}
	
	/**
	 * Returns the ids of the 3 billing client columns
	 */
	public String[] getBillingColumnIds() {
		// These must stay identical to the last three ids in createColumnIds; the export action
		// toggles them together based on whether billing is enabled.
		return new String[] { 
				"client.billing.billable", "client.billing.taxexempt", "client.billing.locale"
		};
	}
	
	@Override
	protected String[] createColumnIds() {
		// Position here fixes the model index. For example, "client.status.active" is index 6, its
		// name and Boolean type are also at index 6, and getValueAt case 6 returns isActive(). A
		// new column must be inserted at the same position in all four places.
		return new String[] {
				"contact.name",
				"contact.code",
				"company.registration.legalname",
				"company.registration.businessnumber",
				"company.registration.taxnumber",
				"company.registration.othernumber",
				"client.status.active",
				"contact.notes",
				"contact.attention",
				"contact.address",
				"contact.city",
				"contact.state",
				"contact.zip",
				"contact.country",
				"contact.phone",
				"contact.mobile",
				"contact.fax",
				"contact.other",
				"contact.email",
				"contact.website",
				"client.billing.billable",
				"client.billing.taxexempt",
				"client.billing.locale"
		};
	}

	@Override
	protected String[] createColumnNames() {
		// Each id doubles as the translation key, so the names stay in the same order as the ids.
		return new String[]{ 
				I18nSupport.getString("contact.name"),
				I18nSupport.getString("contact.code"),
				I18nSupport.getString("company.registration.legalname"),
				I18nSupport.getString("company.registration.businessnumber"),
				I18nSupport.getString("company.registration.taxnumber"),
				I18nSupport.getString("company.registration.othernumber"),
				I18nSupport.getString("client.status.active"),
				I18nSupport.getString("contact.notes"),
				I18nSupport.getString("contact.attention"),
				I18nSupport.getString("contact.address"),
				I18nSupport.getString("contact.city"),
				I18nSupport.getString("contact.state"),
				I18nSupport.getString("contact.zip"),
				I18nSupport.getString("contact.country"),
				I18nSupport.getString("contact.phone"),
				I18nSupport.getString("contact.mobile"),
				I18nSupport.getString("contact.fax"),
				I18nSupport.getString("contact.other"),
				I18nSupport.getString("contact.email"),
				I18nSupport.getString("contact.website"),
				I18nSupport.getString("client.billing.billable"),
				I18nSupport.getString("client.billing.taxexempt"),
				I18nSupport.getString("client.billing.locale")
		};
	}
	
	@Override
	protected Class[] createColumnTypes() {
		// Boolean at indexes 6, 20 and 21 and Locale at 22 match the values getValueAt returns
		// there; every other column is String.
		return new Class[] { 
				String.class,
				String.class,
				String.class, 
				String.class, 
				String.class,
				String.class,
				Boolean.class,
				String.class,
				String.class,
				String.class, 
				String.class, 
				String.class, 
				String.class,
				String.class,
				String.class,
				String.class,
				String.class,
				String.class,
				String.class,
				String.class,
				Boolean.class,
				Boolean.class,
				Locale.class
			};
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The cast holds because getAllObjects only ever adds Client objects.
		Client c = (Client) getRowValue(rowIndex);
		switch (columnIndex) {
		case 0: return c.getName();
		case 1: return c.getCode();
		case 2: return c.getLegalName();
		case 3: return c.getBusinessNumber();
		case 4: return c.getTaxNumber();
		case 5: return c.getOtherNumber();
		case 6: return c.isActive();
		case 7: return c.getNotes();
		case 8: return c.getAttention();
		case 9: return c.getAddress();
		case 10: return c.getCity();
		case 11: return c.getState();
		case 12: return c.getZip();
		case 13: return c.getCountry();
		case 14: return c.getPhone();
		case 15: return c.getMobile();
		case 16: return c.getFax();
		case 17: return c.getOther();
		case 18: return c.getEmail();
		case 19: return c.getWebsite();
		case 20: return c.isBillable();
		case 21: return c.isTaxExempt();
		case 22: return c.getLocale();
		}
		// Any column index outside 0 to 22 falls through to null.
		return null;
	}
}
