/*
 * Contract a ViewType uses: init with a business, expose a component, dispose.
 */
package com.branolio.ui;

import com.branolio.data.Business;

import javax.swing.JComponent;

public interface View {
	public void init(Business business);
	public void requestFocus();
	public JComponent getComponent();
	public void dispose();
}
