/*
 * A striped table that lets the user select only one row at a time.
 */
package com.branolio.ui.thirdparty.quickbooks;

import com.branolio.common.swing.columns.StripedTable;

import javax.swing.ListSelectionModel;

public class CustomerTable extends StripedTable {

    public CustomerTable() {
        super();
        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
}
