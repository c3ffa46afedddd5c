package com.branolio.ui;

import com.branolio.data.Business;

import javax.swing.JComponent;

/**
 * A business-wide view of the main window (tasks, payments, time entries, recurring invoices):
 * init shows the business and attaches the view's listeners, dispose detaches them.
 */
public interface ContentView {

	public void init(Business business);

	public void requestFocus();

	public JComponent getComponent();

	public void dispose();
}
