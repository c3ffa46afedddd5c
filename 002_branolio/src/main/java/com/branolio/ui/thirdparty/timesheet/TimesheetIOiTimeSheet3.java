/*
 * Maps rows of a semicolon-separated, double-quote-quoted export by column position, like the
 * other semicolon reader. Here the time is in column 6, the description is in column 10, and the
 * duration is written as hours and minutes.
 */
package com.branolio.ui.thirdparty.timesheet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Class that import services and time entries from the iTimeSheet 3 export file.
 */
public class TimesheetIOiTimeSheet3 extends AbstractTimesheetIOCSV {
	
	private final static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	public TimesheetIOiTimeSheet3() {
		super("iTimeSheet 3", ';', '"', 12);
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
		return DATE_FORMAT.parse(row[3] + " " + row[6]);
	}
	
	@Override
	protected Long getElapsedTime(String[] row) throws Exception {
		// Splits a duration such as 2h30 on 'h' and returns seconds: 2*3600 + 30*60 = 9000. A
		// value with no minutes part makes the second nextToken throw NoSuchElementException.
		StringTokenizer tokenizer = new StringTokenizer(row[4], "h");
		long hours = Long.valueOf(tokenizer.nextToken()).longValue() * 3600;
		long minutes = Long.valueOf(tokenizer.nextToken()).longValue() * 60;
		return new Long(hours + minutes);
	}
	
	@Override
	protected String getDescription(String[] row) {
		return row[10];
	}
	
}
