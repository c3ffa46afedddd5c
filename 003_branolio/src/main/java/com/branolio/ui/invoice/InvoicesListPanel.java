package com.branolio.ui.invoice;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.ui.ViewType;

import javax.swing.Icon;

/**
 * Describes the view that shows the list of invoices.
 */
public class InvoicesListPanel extends ViewType {

	/**
	 * Icons are loaded once through the system class loader. The 16 px icon is the small one and
	 * the 24 px icon the large one.
	 */
	private static final Icon SMALL_ICON = IconCache.getInstance().loadIcon(
			ClassLoader
					.getSystemClassLoader()
					.getResource(
							"com/branolio/ui/images/view-invoices-16.png"));
	private static final Icon LARGE_ICON = IconCache.getInstance().loadIcon(
			ClassLoader
					.getSystemClassLoader()
					.getResource(
							"com/branolio/ui/images/view-invoices-24.png"));

	/**
	 * Creates a new invoices list view type.
	 * 
	 * @param group
	 *            the group this view belongs to
	 */
	public InvoicesListPanel(int group) {
		super(I18nSupport.getString("invoices"), group,
				InvoiceListPanel.class);
	}

}
