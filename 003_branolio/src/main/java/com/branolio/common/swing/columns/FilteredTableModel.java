/*
 * Keeps the rows of a Swing table as a filtered list of domain objects, with column names, ids and
 * types supplied by subclasses. The subclass's getAllObjects returns the full set, refresh copies
 * the objects the current Filter2 accepts into the row list, and add, update and remove keep that
 * list in step one object at a time. Each change fires the matching table event so views repaint.
 * Cells are read by turning a row's object into an array of column values.
 */
package com.branolio.common.swing.columns;

import com.branolio.common.filter.Filter2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class FilteredTableModel extends AbstractTableModel {

	private String[] columnNames;
	private String[] columnIds;
	private Class[] columnTypes;
	private String[] hiddenColumnIds;
	protected List objects;
	protected Filter2 filter;

	/**
	 * The filter starts as Filter2.ANY and rebuild runs here, so a subclass's create methods are
	 * called before that subclass's own fields are initialised. The row list stays empty until
	 * refresh fills it.
	 */
	public FilteredTableModel() {
		filter = Filter2.ANY;
		objects = new ArrayList();
		rebuild();
	}

	public String getMaximumWidthColumnId() {
		return null;
	}

	/**
	 * Ids default to the display names; StripedTable.setModel installs them as the column
	 * identifiers.
	 */
	protected String[] createColumnIds() {
		return createColumnNames();
	}

	public String[] getHiddenByDefaultColumnIds() {
		return hiddenColumnIds;
	}

	protected abstract String[] createColumnNames();

	protected String[] createHiddenByDefaultColumnIds() {
		return new String[0];
	}

	protected abstract Class[] createColumnTypes();

	/**
	 * The cells of one row. Models that answer getValueAt themselves need not give it; their rows
	 * are then empty here.
	 */
	protected Object[] getColumnValue(Object obj) {
		return new Object[getColumnCount()];
	}

	public void add(Object object) {
		// Objects the filter rejects or that are already listed are ignored, so an object is never
		// listed twice. A new row always goes at the end: with four rows the new one gets index 4,
		// and the insert event covers exactly that index.
		if (filter.matches(object) && !objects.contains(object)) {
			objects.add(object);
			int newSize = objects.size();
			fireTableRowsInserted(newSize - 1, newSize - 1);
		}
	}

	public void remove(Object object) {
		if (objects.contains(object)) {
			int index = objects.indexOf(object);
			objects.remove(object);
			if (index != -1) {
				fireTableRowsDeleted(index, index);
			} else {
				System.err.println("Unexpected index (-1) " + object);
				Thread.dumpStack();
			}
		}
	}

	public void update(Object object) {
		// An object the filter accepts is repainted if listed and appended if not; one the filter
		// no longer accepts is dropped through remove.
		if (filter.matches(object)) {
			int index = objects.indexOf(object);
			if (index != -1) {
				fireTableRowsUpdated(index, index);
			} else {
				// A matching object that is not listed yet is appended
				objects.add(object);
				int newSize = objects.size();
				fireTableRowsInserted(newSize - 1, newSize - 1);
			}
		} else {
			remove(object);
		}
	}

	public void setFilter(Filter2 filter) {
		this.filter = filter;
		refresh();
	}

	public void rebuild() {
		// The ids, names, types and hidden ids are all read afresh, and the structure event makes
		// the JTable rebuild its columns from them.
		columnIds = createColumnIds();
		columnNames = createColumnNames();
		columnTypes = createColumnTypes();
		hiddenColumnIds = createHiddenByDefaultColumnIds();
		fireTableStructureChanged();
	}

	public void refresh() {
		// A new list replaces the old one, so a list obtained earlier from getObjects no longer
		// tracks the rows. Objects keep the order getAllObjects returns.
		List allObjects = getAllObjects();
		objects = new ArrayList();
		Iterator it = allObjects.iterator();
		while (it.hasNext()) {
			Object object = it.next();
			if (filter.matches(object)) {
				objects.add(object);
			}
		}
		fireTableDataChanged();
	}

	protected abstract List getAllObjects();

	public List getObjects() {
		return objects;
	}

	public Object getRowValue(int rowIndex) {
		return objects.get(rowIndex);
	}

	@Override
	public int getColumnCount() {
		// The column count comes from the names array, so the ids and types arrays must be at
		// least as long.
		return columnNames.length;
	}

	public String getColumnId(int columnIndex) {
		return columnIds[columnIndex];
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		return columnTypes[columnIndex];
	}

	public int getRowCount() {
		return objects.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		// getColumnValue builds the whole row on each cell read and only one element is used; the
		// default returns an array of nulls.
		Object rowValue = getRowValue(rowIndex);
		return getColumnValue(rowValue)[columnIndex];
	}

}
