/*
 * Adds a billable column to timeentry and copies into each time entry the billable flag of its
 * task. loadTaskBillable reads every task's flag into a map keyed by task id. mapTimeEntryBillable
 * looks up each time entry's taskid in that map. migrate then writes the results back one time
 * entry at a time.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class V3_03_0_2__Billable_timeentries implements JdbcMigration {
	
	@Override
	public void migrate(Connection connection) throws Exception {
		
		PreparedStatement addBillableColumn = connection.prepareStatement("ALTER TABLE timeentry ADD billable BOOLEAN");
		try {
			addBillableColumn.executeUpdate();
		} finally {
			addBillableColumn.close();
		}

		Map<Long, Boolean> taskBillable = loadTaskBillable(connection);
		Map<Long, Boolean> timeEntryBillable = mapTimeEntryBillable(connection, taskBillable);
		
		// Prepared once and rebound for each time entry, then closed after the loop.
		PreparedStatement ps = connection.prepareStatement("UPDATE timeentry SET billable = ? WHERE timeentryid = ?");
		try {
			for (long timeEntryId : timeEntryBillable.keySet()) {
				ps.setBoolean(1, timeEntryBillable.get(timeEntryId));
				ps.setLong(2, timeEntryId);
				ps.executeUpdate();
			}
		} finally {
			ps.close();
		}
	}

	private Map<Long, Boolean> loadTaskBillable(Connection connection) throws Exception {
		Statement st = connection.createStatement();
		ResultSet rs = st.executeQuery("SELECT taskid, billable FROM task");
		
		Map<Long, Boolean> taskBillable = new HashMap<Long, Boolean>();
		while (rs.next()) {
			
			long id = rs.getLong(1);
			
			// getBoolean reads SQL NULL as false, so a task with no flag maps to false.
			boolean billable = rs.getBoolean(2);
			taskBillable.put(id, billable);
		}
		rs.close();
		st.close();
		
		return taskBillable;
	}

	private Map<Long, Boolean> mapTimeEntryBillable(Connection connection, Map<Long, Boolean> taskBillable) throws Exception {
		Statement st = connection.createStatement();
		ResultSet rs = st.executeQuery("SELECT timeentryid, taskid FROM timeentry");
		
		Map<Long, Boolean> timeEntryBillable = new HashMap<Long, Boolean>();
		while (rs.next()) {
			long timeEntryId = rs.getLong(1);
			// getLong reads a NULL taskid as 0, which is then looked up as task 0.
			long taskId = rs.getLong(2);
			Boolean billable = taskBillable.get(taskId);
			timeEntryBillable.put(timeEntryId, billable);
		}
		rs.close();
		st.close();

		return timeEntryBillable;
	}

}
