/*
 * Adds startdate, finisheddate and duedate columns to project and back-fills the first two from
 * existing data. startdate starts at each project's created time and moves earlier to the earliest
 * task start, expense date or trip start for that project; the column is then made NOT NULL.
 * finisheddate is set only for projects with finished=TRUE. It starts from the startdate just
 * written and moves later to the latest completed-task date, expense date or trip start; other
 * projects keep it null. fillFinishedDates reads startdate, so it must run after fillStartDates.
 * duedate is added empty.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class V3_01_0_2__Add_start_finished_and_due_dates_to_projects implements JdbcMigration {

	@Override
	public void migrate(Connection connection) throws Exception {
		
		PreparedStatement addStartDateColumn = connection.prepareStatement("ALTER TABLE project ADD startdate TIMESTAMP");
		try {
			addStartDateColumn.executeUpdate();
		} finally {
			addStartDateColumn.close();
		}

		fillStartDates(connection);

		PreparedStatement setStartDateColumnNotNull = connection.prepareStatement("ALTER TABLE project ALTER COLUMN startdate SET NOT NULL");
		try {
			setStartDateColumnNotNull.executeUpdate();
		} finally {
			setStartDateColumnNotNull.close();
		}

		PreparedStatement addFinishedDateColumn = connection.prepareStatement("ALTER TABLE project ADD finisheddate TIMESTAMP");
		try {
			addFinishedDateColumn.executeUpdate();
		} finally {
			addFinishedDateColumn.close();
		}

		fillFinishedDates(connection);

		PreparedStatement addDueDateColumn = connection.prepareStatement("ALTER TABLE project ADD duedate TIMESTAMP");
		try {
			addDueDateColumn.executeUpdate();
		} finally {
			addDueDateColumn.close();
		}
		
	}

	private static void fillStartDates(Connection connection) throws Exception {
		Statement st = connection.createStatement();
		// All projects are loaded into a map, and the statement is closed, before the per-project
		// queries and updates run.
		ResultSet resultSet = st.executeQuery("SELECT projectid, created FROM project");
		
		Map<Long, Timestamp> projectStartTranscriptions = new HashMap<Long, Timestamp>();
		while (resultSet.next()) {
			Long projectId = resultSet.getLong(1);
			Timestamp startDate = resultSet.getTimestamp(2);			
			projectStartTranscriptions.put(projectId, startDate);
		}
		st.close();
		resultSet.close();
		
		for (Long projectId : projectStartTranscriptions.keySet()) {
			Timestamp startDate = projectStartTranscriptions.get(projectId);
			
			// One Statement serves all three MIN queries; running it again closes its previous
			// ResultSet, so each result is read before the next query.
			Statement query = connection.createStatement();
			// MIN over no rows still returns one row, holding NULL, so the null check, not next(),
			// handles a project with no tasks.
			ResultSet taskResultSet = query.executeQuery("SELECT MIN(startdate) FROM task WHERE projectid="+projectId);
			if (taskResultSet.next()) {
				Timestamp taskstartdate = taskResultSet.getTimestamp(1);
				if (taskstartdate != null) {
					// Only an earlier value replaces the candidate. Example: created at 10,
					// earliest task at 4, earliest expense at 6, no trips; 4 replaces 10, 6 is not
					// earlier, so startdate becomes 4.
					if (taskstartdate.before(startDate))
						startDate = taskstartdate;
				}
			}

			ResultSet expenseResultSet = query.executeQuery("SELECT MIN(date) FROM expense WHERE projectid="+projectId);
			if (expenseResultSet.next()) {
				Timestamp expensedate = expenseResultSet.getTimestamp(1);
				if (expensedate != null) {
					if (expensedate.before(startDate))
						startDate = expensedate;
				}
			}

			ResultSet tripResultSet = query.executeQuery("SELECT MIN(starttime) FROM trip WHERE projectid="+projectId);
			if (tripResultSet.next()) {
				Timestamp tripdate = tripResultSet.getTimestamp(1);
				if (tripdate != null) {
					if (tripdate.before(startDate))
						startDate = tripdate;
				}
			}
			query.close();

			PreparedStatement ps = connection.prepareStatement("UPDATE project SET startdate = ? WHERE projectid= ?");
			ps.setTimestamp(1, startDate);
			ps.setLong(2, projectId);
			try {
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		}
	}

	private static void fillFinishedDates(Connection connection) throws Exception {
		Statement st = connection.createStatement();
		// The second column is the startdate written by fillStartDates, used as the lowest
		// possible finished date.
		ResultSet resultSet = st.executeQuery("SELECT projectid, startdate FROM project WHERE finished=TRUE");

		Map<Long, Timestamp> projectFinishedTranscriptions = new HashMap<Long, Timestamp>();
		while (resultSet.next()) {
			Long projectId = resultSet.getLong(1);
			Timestamp finishedDate = resultSet.getTimestamp(2);			
			projectFinishedTranscriptions.put(projectId, finishedDate);
		}
		st.close();
		resultSet.close();
		
		for (Long projectId : projectFinishedTranscriptions.keySet()) {
			Timestamp startDate = projectFinishedTranscriptions.get(projectId);
			Timestamp finishedDate = startDate;
			
			Statement query = connection.createStatement();
			// Only tasks marked completed count toward the latest date.
			ResultSet taskResultSet = query.executeQuery("SELECT MAX(completeddate) FROM task WHERE completed=TRUE AND projectid="+projectId);
			if (taskResultSet.next()) {
				Timestamp taskfinisheddate = taskResultSet.getTimestamp(1);
				if (taskfinisheddate != null) {
					// Only a later value replaces the candidate. Example: startdate 4, latest
					// completed task 12, latest expense 15, latest trip 9; finisheddate becomes
					// 15.
					if (taskfinisheddate.after(finishedDate))
						finishedDate = taskfinisheddate;
				}
			}
			
			ResultSet expenseResultSet = query.executeQuery("SELECT MAX(date) FROM expense WHERE projectid="+projectId);
			if (expenseResultSet.next()) {
				Timestamp expensedate = expenseResultSet.getTimestamp(1);
				if (expensedate != null) {
					if (expensedate.after(finishedDate))
						finishedDate = expensedate;
				}
			}

			ResultSet tripResultSet = query.executeQuery("SELECT MAX(starttime) FROM trip WHERE projectid="+projectId);
			if (tripResultSet.next()) {
				Timestamp tripdate = tripResultSet.getTimestamp(1);
				if (tripdate != null) {
					if (tripdate.after(finishedDate))
						finishedDate = tripdate;
				}
			}
			query.close();
			
			PreparedStatement ps = connection.prepareStatement("UPDATE project SET finisheddate = ? WHERE projectid= ?");
			ps.setTimestamp(1, finishedDate);
			ps.setLong(2, projectId);
			try {
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		}
	}

}
