/*
 * Shows the field-to-column mapping and loads the CSV header that supplies the column choices.
 * loadColumns reads the first record of the chosen file and builds one option per header cell
 * after a leading null for unmapped. It then replaces the model and the ColumnOption editor, which
 * resets the mapping. The renderer shows a column's label, or the unmapped text when there is
 * none.
 */
package com.branolio.ui.thirdparty.csv;

import com.branolio.common.export.CsvReader;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FileReader;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table for mapping CSV columns to contact fields.
 */
class CsvMappingTable extends StripedTable
{
	/**
	 * Choices for the mapping combo box; slot 0 is always null, meaning unmapped.
	 */
	private ColumnOption[] columnOptions;
	/**
	 * The file whose header was last loaded, used to skip reloading when the same file is chosen
	 * again.
	 */
	private File csvFile;
	private MappingTableModel mappingModel;

	static final String UNMAPPED_TEXT = I18nSupport.getString("contact.action.csvimport.mapping.unmapped");

	public CsvMappingTable()
	{
		super();
		columnOptions = new ColumnOption[] { null };
		mappingModel = new MappingTableModel();
		setModel(mappingModel);

		setDefaultEditor(Integer.class, new DefaultCellEditor(new ColumnMappingComboBox(columnOptions)));

		setDefaultRenderer(ColumnOption.class, new DefaultTableCellRenderer()
		{
			// Override to show the column name, or "unmapped" when there is none
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int row, int column)
			{
				JLabel label = (JLabel) super.getTableCellRendererComponent(table, value,
						isSelected, hasFocus, row, column);
				label.setHorizontalAlignment(SwingConstants.LEFT);
				if (value != null)
					label.setText(((ColumnOption) value).getLabel());
				else
					label.setText(UNMAPPED_TEXT);
				return label;
			}
		});

		setPreferredScrollableViewportSize(new Dimension(400, 190));
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
	}

	public ContactFieldMapping getMapping()
	{
		return mappingModel.getMapping();
	}

	public void loadColumns(File file)
	{
		// Returning to this page with the same file keeps the existing options and mapping; only a
		// different file rebuilds them.
		if (file.equals(csvFile))
		{
			return; // Preserve previous columns & mapping if we're reselecting
		}
		csvFile = file;

		CsvReader reader = null;
		try
		{
			reader = new CsvReader(new FileReader(file), ',', '"', true, true);
			String[] columns = reader.readRecord();
			// Example: a header of Name, an empty cell and Email gives four options: null, Name
			// with index 0, the translated column label followed by 1 with index 1, and Email with
			// index 2.
			columnOptions = new ColumnOption[columns.length + 1];
			columnOptions[0] = null; // Lead with "not mapped."
			for (int i = 0; i < columns.length; i++)
			{
				String column = columns[i];
				if (column.equals(""))
				{
					column = I18nSupport.getString("contact.action.csvimport.mapping.column") + " " + i;
				}
				columnOptions[i + 1] = new ColumnOption(new Integer(i), column);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Clearing csvFile lets a later call retry the same file, and the choices fall back to
			// unmapped only.
			csvFile = null;
			columnOptions = new ColumnOption[] { null };
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// A fresh model carries a fresh ContactFieldMapping, so callers must fetch getMapping
		// after this call, as WizardPageMapCSVColumns does.
		mappingModel = new MappingTableModel();
		setModel(mappingModel);

		setDefaultEditor(ColumnOption.class, new DefaultCellEditor(new ColumnMappingComboBox(columnOptions)));
		TableColumnManager.autoSizeAllColumns(this);
	}
}
