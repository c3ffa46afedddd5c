package com.branolio.ui.item;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Item;
import com.branolio.repository.Repository;

import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * An Item table shows a list of Item objects.
 */
class ItemTable2 extends StripedTable {
	
	private TripTableModel model = new TripTableModel();
	private ColumnVisibilityManager tableHelper;
    
    /**
     * Creates a new ItemTable2.
     */
    public ItemTable2() {
        setModel(model);
        setPreferredScrollableViewportSize(new Dimension(600, 100));
        // Some columns are shown only when the business has more than one person.
        boolean multiple = Repository.getInstance().getData().getPeople().size() > 1;
        
        tableHelper = new ColumnVisibilityManager(this);
        tableHelper.setColumnsShown(model.getHiddenColumnIds(), multiple);
        // Defaults are restored after setting which columns may be shown.
        tableHelper.restoreDefaults();
        
        // Initial ascending sort on the first column.
        getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey[] {new RowSorter.SortKey(0, SortOrder.ASCENDING)}));
    }

	/**
	 * Add a new item, and update columns widths.
	 */
	public void addItem(Item item) {
		// Column widths are recomputed after every addition. Column 1 then takes the remaining
		// viewport width.
		model.setItem(item);
		ColumnVisibilityManager.autosizeAllColumns(this);
		ColumnVisibilityManager.stretchColumnToViewport(this, 1);
	}    	
	
	/**
	 * Update items.
	 */
	public void refreshItems() {
		model.refresh();
	}
	
}
