/*
 * Striped table that lets the user select at most one row at a time.
 */
package com.branolio.ui.thirdparty.quickbooks;


import com.branolio.common.swing.columns.StripedTable;
import javax.swing.ListSelectionModel;

public class CustomerTable extends StripedTable {
	public CustomerTable() {
		setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	}

}
