/*
 * Writes time entries as tab-separated text in the sequence this format needs. It writes a timer
 * header names row, then one header data row built from the first entry's business and the
 * employee name given to the constructor. A column names row follows, then one TIMEACT row per
 * entry. Every field, the last included, ends with a tab before the newline. Closing the writer at
 * the end also closes the given stream.
 */
package com.branolio.ui.thirdparty.timesheet;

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

public class TimesheetIOQuickBooks {

	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yy");

	private String employeeName;

	public TimesheetIOQuickBooks(String employeeName) {
		this.employeeName = employeeName;
	}

	public void write(List<TimeEntry> timeentries, OutputStream os) throws Exception {

		// No charset is given, so text is encoded with the platform default.
		Writer writer = new OutputStreamWriter(os);

		writer.write("!TIMERHDR\t");
		writer.write("VER\t");
		writer.write("REL\t");
		writer.write("COMPANYNAME\t");
		writer.write("FROMTIMER\t");
		writer.write("COMPANYCREATETIME\t");
		writer.write("\n");

		// The header data row is skipped for an empty list, because the company name comes from
		// the first entry's business.
		if (!timeentries.isEmpty()) {
			writer.write("TIMERHDR\t");
			writer.write("7\t");
			writer.write("0\t");
			writer.write(timeentries.get(0).getTask().getProject().getClient().getBusiness().getName() + "\t");
			writer.write("Y\t");
			writer.write(employeeName + "\t");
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

		for (TimeEntry te : timeentries) {

			Task task = te.getTask();
			Project project = task.getProject();
			Client client = project.getClient();

			writer.write("TIMEACT\t");
			writer.write(DATE_FORMAT.format(te.getDate()) + "\t");
			// The job is the client and project names joined by a colon.
			writer.write(client.getName() + ":" + project.getName() + "\t");
			writer.write(client.getBusiness().getAttention() + "\t");
			// Entries whose task has no category are written with the item None.
			writer.write((task.getCategory() == null ? "None" : task.getCategory().getName()) + "\t");
			// The PITEM column is always left empty.
			writer.write("\t");
			writer.write(te.getElapsedTimeAsHour() + "\t");
			writer.write(te.getDescription() + "\t");
			// The billing status is 1 for billable tasks and 0 otherwise.
			writer.write((task.isBillable() ? "1" : "0") + "\t");
			writer.write("\n");
		}

		writer.close();

	}

}
