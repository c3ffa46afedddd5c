/*
 * Exports time entries as a tab-separated text file with a header section and one activity row per
 * entry. A "!" line names the columns and the lines after it carry values in the same order, so
 * each row ends with a trailing tab. Names, category and attention text are taken from each
 * entry's task, project, client and business.
 */
package com.branolio.ui.thirdparty.timesheet;

import com.branolio.common.lang.TimeFormats;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class TimesheetIOQuickBooks  {

	/**
	 * The two-digit year pattern gives dates such as 03/07/24.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yy");

	private String sourceName;
	
	public TimesheetIOQuickBooks(String sourceName) {
		this.sourceName = sourceName;
	}
	
	public void write(List<TimeEntry> timeEntries, OutputStream stream) throws Exception {
		Writer writer = new OutputStreamWriter(stream);
		writer.write("!TIMERHDR\t");
		writer.write("VER\t");
		writer.write("REL\t");
		writer.write("COMPANYNAME\t");
		writer.write("FROMTIMER\t");
		writer.write("COMPANYCREATETIME\t");
		writer.write("\n");
		// The header values are written only when there are entries, because the company name
		// comes from the first entry's business. sourceName fills the fifth column.
		if (!timeEntries.isEmpty()) {
			writer.write("TIMERHDR\t");
			writer.write("7\t");
			writer.write("0\t");
			
			String companyName = timeEntries.get(0).getTask().getProject().getClient().getBusiness().getName();
			
			writer.write(companyName + "\t");
			writer.write("Y\t");
			writer.write(sourceName + "\t");
			writer.write("\n");
		}
		writer.write("!TIMEACT\t");
		writer.write("DATE\t");
		writer.write("JOB\t");
		writer.write("EMP\t");
		writer.write("ITEM\t");
		writer.write("PITEM\t");
		writer.write("DURATION\t");
		writer.write("NOTE\t");
		writer.write("BILLINGSTATUS\t");
		writer.write("\n");
		for (TimeEntry timeEntry : timeEntries) {
			Task task = timeEntry.getTask();
			Project project = task.getProject();
			Client client = project.getClient();
			writer.write("TIMEACT\t");
			writer.write(DATE_FORMAT.format(timeEntry.getDate()) + "\t");
			writer.write(client.getName() + ":" +project.getName() +"\t");
			writer.write(client.getBusiness().getAttention() + "\t");
			// Tasks without a category are exported under the item "None", and the PITEM column is
			// always left empty.
			writer.write((task.getCategory() == null ? "None" : task.getCategory().getName()) + "\t");
			writer.write("\t");
			writer.write(TimeFormats.formatClock(timeEntry.getElapsedTime(), false) + "\t");
			// Tabs and line breaks in the description become spaces, so each entry stays on one
			// row and its columns stay aligned.
			writer.write((timeEntry.getDescription() == null ? "" : timeEntry.getDescription().replaceAll("[\\t\\r\\n]", " ")) + "\t");
			writer.write((timeEntry.isBillable() ? "1" : "0") + "\t");
			writer.write("\n");
		}
		// Closing the writer flushes it and also closes the underlying stream. The writer uses the
		// platform's default charset.
		writer.close();
	}

}
