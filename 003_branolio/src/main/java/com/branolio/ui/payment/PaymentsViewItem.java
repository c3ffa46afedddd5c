/*
 * Registers the payments view under its localized label, a numeric id and PaymentsPanel as the
 * panel class. The 16- and 24-pixel icons are loaded once, at class initialization, through the
 * system class loader.
 */
package com.branolio.ui.payment;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.IconCache;
import com.branolio.ui.ViewType;

import javax.swing.Icon;

public class PaymentsViewItem extends ViewType {
	
	private static final Icon smallIcon = IconCache.getInstance().loadIcon(
			ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/view-payments-16.png"));
	
	private static final Icon largeIcon = IconCache.getInstance().loadIcon(
			ClassLoader.getSystemClassLoader().getResource("com/branolio/ui/images/view-payments-24.png"));
	
	public PaymentsViewItem(int id) {
		super(I18nSupport.getString("payments"), id, PaymentsPanel.class);
	}
}
