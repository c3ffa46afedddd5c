/*
 * Stores and restores a JTable's primary sort key through two AppSettings entries, one for the
 * column index and one for the order encoded as 1, 0 or -1. bindSortListener saves on every sorter
 * change, and restoreSortState reads both settings back and installs them as the only sort key.
 * Each table passed in must already have a RowSorter.
 */
package com.branolio.util.dialogs;

import com.branolio.common.settings.Setting;
import com.branolio.common.settings.AppSettings;

import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

public class TableSortPersistence
{
	public static void bindSortListener(final JTable srcTable, final Setting columnSetting, final Setting orderSetting)
	{
		srcTable.getRowSorter().addRowSorterListener(new RowSorterListener()
		{
			@Override
			public void sorterChanged(RowSorterEvent event)
			{
				saveSortState(srcTable, columnSetting, orderSetting);
			}
		});
	}

	public static void saveSortState(final JTable srcTable, final Setting columnSetting, final Setting orderSetting)
	{
		// With no sort keys, column 0 and order 0 (unsorted) are stored.
		int sortColumn = 0, sortOrder = 0;
		
		final RowSorter rowSorter = srcTable.getRowSorter();
		if (!rowSorter.getSortKeys().isEmpty())
		{
			// Only the first key is kept; secondary keys are not restored.
			final RowSorter.SortKey key = (RowSorter.SortKey) rowSorter.getSortKeys().get(0);
			
			sortColumn = key.getColumn();
			final SortOrder order = key.getSortOrder();
			sortOrder = TableSortPersistence.toSortValue(order);
		}

		AppSettings.getInstance().setValue(columnSetting, Integer.valueOf(sortColumn));
		AppSettings.getInstance().setValue(orderSetting, Integer.valueOf(sortOrder));
	}

	public static void restoreSortState(final JTable srcTable, final Setting columnSetting, final Setting orderSetting)
	{
		final int colset = AppSettings.getInstance().getInt(columnSetting);
		final int spnset = AppSettings.getInstance().getInt(orderSetting);
		
		srcTable.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(colset, toSortOrder(spnset))));
	}

	/**
	 * Any positive value means ascending and any negative one descending, so a stored 5 still
	 * restores ascending.
	 */
	private static SortOrder toSortOrder(final int value)
	{
		if (value > 0)
			return SortOrder.ASCENDING;
		else if (value == 0)
			return SortOrder.UNSORTED;
		
		return SortOrder.DESCENDING;
	}

	private static int toSortValue(final SortOrder sortOrder)
	{
		if (sortOrder.equals(SortOrder.ASCENDING))
			return 1;
		else if (sortOrder.equals(SortOrder.UNSORTED))
			return 0;
		
		return -1;
	}
}
