package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.swing.SwingSupport.ObjectTable;

import javax.swing.ListSelectionModel;

public class CustomerTable extends ObjectTable {
	public CustomerTable() {
		// Restricts row selection to one row at a time.
		setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	}

}
