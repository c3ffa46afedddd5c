/*
 * Builds the right-click menu for the recurring invoice table. The single-invoice constructor
 * offers generate, show, new, duplicate, edit, delete and export. The list constructor, for a
 * multiple selection, offers only new, duplicate and export, based on the first invoice in the
 * list.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.actions.ActionIds;
import com.branolio.actions.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.data.RecurringInvoice;
import com.branolio.util.dialogs.SwingUtils;

import java.time.LocalDate;
import java.util.List;

import javax.swing.JPopupMenu;

public class RecurringInvoiceMenu extends JPopupMenu {

	public RecurringInvoiceMenu(RecurringInvoice recurrinInvoice,
			StripedTable table) {
		ActionManager registry = ActionManager.getInstance();

		// Generate appears only when a next date exists and is today or earlier. For example, a
		// next date of yesterday shows it, and tomorrow hides it.
		LocalDate nextDate = recurrinInvoice.getNextDate();
		if (nextDate != null && !nextDate.isAfter(LocalDate.now())) {
			add(SwingUtils
					.createMenuItem(registry.createAction(
							ActionIds.RECURRINGINVOICE_GENERATE,
							new Object[] { recurrinInvoice })));
		}
		// Show appears only when the recurring invoice has generated invoices.
		if (!recurrinInvoice.getInvoices().isEmpty()) {
			add(SwingUtils
					.createMenuItem(registry.createAction(
							ActionIds.RECURRINGINVOICE_SHOW,
							new Object[] { recurrinInvoice })));
		}

		// Separator
		if (getComponentCount() != 0) {
			// Added only after a generate or show item, so the menu never starts with a separator.
			addSeparator();
		}

		add(SwingUtils.createMenuItem(registry.createAction(
				ActionIds.RECURRINGINVOICE_NEW, new Object[] { recurrinInvoice.getClient() })));
		add(SwingUtils.createMenuItem(registry.createAction(
				ActionIds.RECURRINGINVOICE_DUPLICATE, new Object[] { recurrinInvoice })));
		addSeparator();
		add(SwingUtils.createMenuItem(registry.createAction(
				ActionIds.RECURRINGINVOICE_EDIT, new Object[] { recurrinInvoice })));
		add(SwingUtils.createMenuItem(registry.createAction(
				ActionIds.RECURRINGINVOICE_DELETE, new Object[] { recurrinInvoice })));
		addSeparator();
		add(SwingUtils.createMenuItem(new ExportTableAction(table,
				I18nSupport.getString("recurringinvoices"))));
	}

	/**
	 * Expects a non-empty list, because get(0) supplies the client for new and the invoice to
	 * duplicate.
	 */
	public RecurringInvoiceMenu(List<RecurringInvoice> recurringInvoices,
			StripedTable table) {
		ActionManager registry = ActionManager.getInstance();

		add(SwingUtils.createMenuItem(registry.createAction(
				ActionIds.RECURRINGINVOICE_NEW,
				new Object[] { recurringInvoices.get(0).getClient() })));
		add(SwingUtils.createMenuItem(registry.createAction(
				ActionIds.RECURRINGINVOICE_DUPLICATE, new Object[] { recurringInvoices.get(0) })));
		addSeparator();
		add(SwingUtils.createMenuItem(new ExportTableAction(table,
				I18nSupport.getString("recurringinvoices"))));
	}
}
