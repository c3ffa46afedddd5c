/*
 * Contract a business view meets: take a Business, focus, expose its component, release.
 */
package com.branolio.ui;

import com.branolio.data.Business;

import javax.swing.JComponent;

public interface BusinessView {
	public void setBusiness(Business business);
	public void requestFocus();
	public JComponent getComponent();
	public void release();
}
