/*
 * Reads rows of a semicolon-separated, double-quote-quoted export and maps fixed column positions
 * to client, project, service, start time, duration and description for the CSV base class.
 */
package com.branolio.ui.thirdparty.timesheet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class that import services and time entries from the iTimeSheet export file,
 * that uses the following format:
 * Customer;Project;Service;Date;Minutes;Hours;Rate;
 * Time;Earnings;Description
 */
public class TimesheetIOiTimeSheet extends AbstractTimesheetIOCSV {
	
	private final static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public TimesheetIOiTimeSheet() {
		super("iTimeSheet", ';', '"', 10);
	}

	@Override
	protected String getClientName(String[] row) {
		return row[0];
	}
	
	@Override
	protected String getProjectName(String[] row) {
		return row[1];
	}
	
	@Override
	protected String getServiceName(String[] row) {
		return row[2];
	}
	
	@Override
	protected Date getDate(String[] row) throws Exception {
		// Joins the day in column 3 with the HH:mm time in column 7, such as 14:30, into one
		// timestamp; text that does not match the pattern throws ParseException.
		return DATE_FORMAT.parse(row[3] + " " + row[7]);
	}
	
	@Override
	protected Long getElapsedTime(String[] row) throws Exception {
		// Column 4 holds whole minutes, and the result is in seconds, so 90 becomes 5400.
		Long minutes = Long.valueOf(row[4]);
		return new Long(minutes.longValue() * 60);
	}
	
	@Override
	protected String getDescription(String[] row) {
		return row[9];
	}
	
}
