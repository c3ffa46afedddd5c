/*
 * Exports the given table to an Excel or CSV file chosen in a save dialog. The last export folder
 * is kept in the settings and offered as the starting folder next time. The exporter is picked by
 * the chosen file's format, and any exception is shown in an error dialog titled with the action
 * name.
 */
package com.branolio.action;

import com.branolio.common.export.ExcelExporter;
import com.branolio.common.export.TableCsvExporter;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.FileChooser;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.FileFormats;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class ExportTableAction extends AbstractAction {
	
	/*------------------------------------------------------------------------------
	 *  M E M B E R
	 *----------------------------------------------------------------------------*/
	private JTable table;
	
	/*------------------------------------------------------------------------------
	 *  C O N S T R U C T O R
	 *----------------------------------------------------------------------------*/
	public ExportTableAction(JTable table) {
		super(I18nSupport.getString("table.action.export"));
		this.table=table;
	}
	
	/*------------------------------------------------------------------------------
	 *  A C T I O N
	 *----------------------------------------------------------------------------*/
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// These same format objects later decide which exporter runs, so a format added here also
		// needs its own branch below.
		List formats= new ArrayList();
		formats.add(FileFormats.XLS_FORMAT);
		formats.add(FileFormats.CSV_FORMAT);
		
		Frame parent = JOptionPane.getFrameForComponent(table);
		
		File dir = Settings.getInstance().getFile(PreferenceKeys.exportDir);
		File file = FileChooser.getSaveAsFile(parent,getValue(NAME).toString(),I18nSupport.getString("common.action.export"),dir, formats);
		
		// With no file chosen nothing is stored or exported.
		if (file!=null)
		{
			// The folder is stored before exporting, so it is remembered even when the export then
			// fails.
			Settings.getInstance().setValue(PreferenceKeys.exportDir,file.getParentFile().getAbsolutePath());
			
			try
			{
				if (FileFormats.XLS_FORMAT.accept(file))
				{
					ExcelExporter.export(file,table,I18nSupport.getString("common.text.default"));
				}
				else if (FileFormats.CSV_FORMAT.accept(file))
				{
					// CSV output formats time and date values with the user's configured time and
					// date formats.
					TableCsvExporter.exportTable(file, table,Settings.getInstance().getTimeFormat(PreferenceKeys.timeFormat),Settings.getInstance().getDateFormat(PreferenceKeys.dateformat));
				}
			}
			catch (Exception ex)
			{
				JOptionPane.showMessageDialog(parent,I18nSupport.getStringWithFormat("common.message.error",new Object[]{ex.getMessage()}),getValue(NAME).toString(),JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
