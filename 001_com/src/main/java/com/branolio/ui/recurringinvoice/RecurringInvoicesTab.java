/*
 * Registers the recurring invoices view under its localized title and the given id, displayed by
 * RecurringInvoicesPanel.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.I18nSupport;
import com.branolio.ui.ViewType;

public class RecurringInvoicesTab extends ViewType {

	public RecurringInvoicesTab(int id) {
		super(I18nSupport.getString("recurringinvoices"), id,
				RecurringInvoicesPanel.class);
	}
}
