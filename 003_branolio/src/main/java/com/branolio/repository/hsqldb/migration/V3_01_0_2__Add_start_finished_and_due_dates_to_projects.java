/*
 * Adds startdate, finisheddate and duedate timestamp columns to the project table and backfills
 * the first two from each project's tasks, expenses and trips. The order of steps matters.
 * startdate is added, filled and only then made NOT NULL. finisheddate is filled after startdate
 * because its backfill starts from startdate. duedate is added and left empty. Each backfill reads
 * all project ids into a map and closes that query first, then runs separate MIN or MAX queries
 * and one UPDATE per project.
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
import java.util.Set;

public class V3_01_0_2__Add_start_finished_and_due_dates_to_projects implements JdbcMigration {
    @Override
    public void migrate(final Connection connection) throws Exception {

        // We now use start date, finished date, and due date on projects.

        final PreparedStatement addToProject = connection.prepareStatement(
                "ALTER TABLE project ADD startdate TIMESTAMP");
        try {
            addToProject.executeUpdate();
        } finally {
            addToProject.close();
        }

        // Fills startdate for the project rows before the NOT NULL constraint below is applied to
        // the column.
        backfillStartDates(connection);

        final PreparedStatement alterProject = connection.prepareStatement(
                "ALTER TABLE project ALTER COLUMN startdate TIMESTAMP NOT NULL");
        try {
            alterProject.executeUpdate();
        } finally {
            alterProject.close();
        }

        final PreparedStatement addFinishedDate = connection.prepareStatement(
                "ALTER TABLE project ADD finisheddate TIMESTAMP");
        try {
            addFinishedDate.executeUpdate();
        } finally {
            addFinishedDate.close();
        }

        // Depends on the startdate backfill above, since each finished date is seeded from the
        // project's startdate.
        backfillFinishedDates(connection);

        final PreparedStatement addDueDate = connection.prepareStatement(
                "ALTER TABLE project ADD duedate TIMESTAMP");
        try {
            addDueDate.executeUpdate();
        } finally {
            addDueDate.close();
        }
    }

    /**
     * Sets each project's startdate to the earliest of its created time, its earliest task
     * startdate, expense date and trip starttime. For example, created 1 Mar, earliest task 15
     * Feb, earliest expense 20 Feb and no trips gives 15 Feb.
     */
    private static void backfillStartDates(final Connection connection) throws Exception {
        final Statement stmt = connection.createStatement();
        final ResultSet rs = stmt.executeQuery("SELECT projectid, created FROM project");

        // Rows are gathered into a map so the project query is closed before the per-project
        // queries and updates run.
        final Map<Long, Timestamp> projectStarts = new HashMap<>();
        while (rs.next()) {
            projectStarts.put(rs.getLong(1), rs.getTimestamp(2));
        }
        stmt.close();
        rs.close();

        for (final Long projectId : (Set<Long>) projectStarts.keySet()) {
            Timestamp ts = projectStarts.get(projectId);
            ResultSet rs2 = connection.createStatement().executeQuery(
                    "SELECT MIN(startdate) FROM task WHERE projectid=" + projectId);
            // An aggregate over no rows still returns one row holding null, so the null check
            // below covers projects without tasks.
            if (rs2.next()) {
                Timestamp tsTasks = rs2.getTimestamp(1);
                // Only a strictly earlier date replaces the current value; equal dates keep it.
                if (tsTasks != null && tsTasks.before(ts)) {
                    ts = tsTasks;
                }
            }
            rs2.getStatement().close();
            ResultSet rsExps = connection.createStatement().executeQuery(
                    "SELECT MIN(date) FROM expense WHERE projectid=" + projectId);
            if (rsExps.next()) {
                Timestamp tsExps = rsExps.getTimestamp(1);
                if (tsExps != null && tsExps.before(ts)) {
                    ts = tsExps;
                }
            }
            rsExps.getStatement().close();
            ResultSet rsTrips = connection.createStatement().executeQuery(
                    "SELECT MIN(starttime) FROM trip WHERE projectid=" + projectId);
            if (rsTrips.next()) {
                Timestamp tsTrips = rsTrips.getTimestamp(1);
                if (tsTrips != null && tsTrips.before(ts)) {
                    ts = tsTrips;
                }
            }

            rsTrips.getStatement().close();
            // One UPDATE per project, keyed by id, writing the earliest date found.
            final PreparedStatement ps = connection.prepareStatement(
                    "UPDATE project SET startdate = ? WHERE projectid= ?");
            ps.setTimestamp(1, ts);
            ps.setLong(2, projectId);

            try {
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        }
    }

    /**
     * For finished projects only, sets finisheddate to the latest of startdate, the last
     * completeddate of completed tasks, the last expense date and the last trip starttime;
     * unfinished projects keep a null finisheddate. For example, start 1 Jan, last completed task
     * 10 Mar and last expense 2 Apr give 2 Apr.
     */
    private static void backfillFinishedDates(final Connection connection) throws Exception {
        final Statement stmt = connection.createStatement();
        // Reads startdate, which the earlier backfill has already set, as the lower bound for the
        // finished date.
        final ResultSet rs = stmt.executeQuery("SELECT projectid, startdate FROM project WHERE finished=TRUE");

        final Map<Long, Timestamp> projectStarts = new HashMap<>();
        while (rs.next()) {
            projectStarts.put(rs.getLong(1), rs.getTimestamp(2));
        }
        stmt.close();
        rs.close();

        for (final Long projectId : (Set<Long>) projectStarts.keySet()) {
            Timestamp ts = projectStarts.get(projectId);
            ResultSet rs2 = connection.createStatement().executeQuery(
                    "SELECT MAX(completeddate) FROM task WHERE completed=TRUE AND projectid=" + projectId);
            if (rs2.next()) {
                Timestamp tsTasks = rs2.getTimestamp(1);
                // Only a strictly later date replaces the running value, mirroring the start-date
                // logic in reverse.
                if (tsTasks != null && tsTasks.after(ts)) {
                    ts = tsTasks;
                }
            }
            rs2.getStatement().close();
            ResultSet rsExps = connection.createStatement().executeQuery(
                    "SELECT MAX(date) FROM expense WHERE projectid=" + projectId);
            if (rsExps.next()) {
                Timestamp tsExps = rsExps.getTimestamp(1);
                if (tsExps != null && tsExps.after(ts)) {
                    ts = tsExps;
                }
            }
            rsExps.getStatement().close();
            ResultSet rsTrips = connection.createStatement().executeQuery(
                    "SELECT MAX(starttime) FROM trip WHERE projectid=" + projectId);
            if (rsTrips.next()) {
                Timestamp tsTrips = rsTrips.getTimestamp(1);
                if (tsTrips != null && tsTrips.after(ts)) {
                    ts = tsTrips;
                }
            }

            rsTrips.getStatement().close();
            final PreparedStatement ps = connection.prepareStatement(
                    "UPDATE project SET finisheddate = ? WHERE projectid= ?");
            ps.setTimestamp(1, ts);
            ps.setLong(2, projectId);

            try {
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        }
    }
}
