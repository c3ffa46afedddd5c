/*
 * Presents a ContactFieldMapping as a two-column table with one row per contact field: column 0
 * shows the field and cannot be edited, column 1 shows and edits the CSV column mapped to it.
 */
package com.branolio.ui.thirdparty.csv;

import com.branolio.common.I18nSupport;

import javax.swing.table.AbstractTableModel;

class MappingTableModel extends AbstractTableModel
{
	private static String[] columnNames = { I18nSupport.getString("contact.action.csvimport.mapping.field"),
	I18nSupport.getString("contact.action.csvimport.mapping.column") };
	private static Class<?>[] columnClasses = { ColumnOption.class, ColumnOption.class };
	private ContactFieldMapping mapping;

	public MappingTableModel()
	{
		super();
		mapping = new ContactFieldMapping();
	}

	public ContactFieldMapping getMapping()
	{
		return mapping;
	}

	@Override
	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}

	@Override
	public Class<?> getColumnClass(int index)
	{
		return columnClasses[index];
	}

	@Override
	public int getRowCount()
	{
		return mapping.getFields().length;
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		return col == 1; // Only column 1 is editable
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		// The row number picks the field by its position in the mapping's field list.
		ColumnOption field = mapping.getField(row);
		if (col == 0)
			return field;
		else
			return mapping.getColumn(field);
	}

	@Override
	public void setValueAt(Object aValue, int row, int col)
	{
		ColumnOption field = mapping.getField(row);
		ColumnOption column = (ColumnOption) aValue;
		mapping.setColumn(field, column);
		// All of column 1 is refreshed because setColumn may have reset another field to unmapped
		// when the chosen column was already in use.
		for (int i = 0; i < getRowCount(); i++)
			fireTableCellUpdated(i, 1);
	}
}
