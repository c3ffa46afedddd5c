/*
 * Infers which schema version a database already has by probing for tables and columns, without
 * reading any stored version record. getMigrationVersion walks a fixed chain of markers, each one
 * a table or a column in a table, and returns the version string of the deepest marker reached
 * before the first missing one. Both probes go through the JDBC connection: isTableDefined scans
 * the driver's table list, and isColumnDefinedInTable calls it first and then reads the result-set
 * metadata of a select on that table. Every name comparison ignores case, so identifiers the
 * database reports in upper case still match the lower-case names used here.
 */
package com.branolio.repository.migration;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Holds only static helpers and no fields, so the methods can be called in any order on any open
 * connection.
 */
public class MigrationUtils {

    public static String getMigrationVersion(Connection conn) throws Exception {
        // Stays "0" when invoice has no date column, and also when there is no invoice table at
        // all, because the column probe returns false for a missing table.
        String currentVersion = "0";
        // The date column on invoice is the base marker; without it none of the deeper tests run.
        if (isColumnDefinedInTable(conn, "date", "invoice")) {
            currentVersion = "1.00.0.0";
            if (isColumnDefinedInTable(conn, "date", "item")) {
                currentVersion = "1.02.0.0";
                // Some steps test a whole table rather than a column, here with currency and
                // further down with timeentry and catalogitem.
                if (isTableDefined(conn, "currency")) {
                    currentVersion = "1.02.0.1";
                    if (isColumnDefinedInTable(conn, "attachment", "expense") || !isColumnDefinedInTable(conn, "attachment", "expense") && isColumnDefinedInTable(conn, "cancelled", "invoice")) {
                        currentVersion = "1.04.0.0";
                        if (isColumnDefinedInTable(conn, "taxexempt", "client")) {
                            currentVersion = "1.04.0.1";
                            if (isTableDefined(conn, "timeentry")) {
                                currentVersion = "1.05.0.0";
                                // Same either-or form: roundingtype or roundingmode on business
                                // lets the chain continue.
                                if (isColumnDefinedInTable(conn, "roundingtype", "business") || !isColumnDefinedInTable(conn, "roundingtype", "business") && isColumnDefinedInTable(conn, "roundingmode", "business")) {
                                    currentVersion = "1.05.0.1";
                                    if (isColumnDefinedInTable(conn, "duedays", "invoice")) {
                                        currentVersion = "1.05.0.2";
                                        if (isColumnDefinedInTable(conn, "code", "client")) {
                                            currentVersion = "1.05.0.3";
                                            if (isColumnDefinedInTable(conn, "paid", "invoice")) {
                                                currentVersion = "1.06.0.0";
                                                if (isColumnDefinedInTable(conn, "finished", "project")) {
                                                    currentVersion = "1.06.0.1";
                                                    if (isColumnDefinedInTable(conn, "totaldiscountenabled", "invoice")) {
                                                        currentVersion = "1.08.0.0";
                                                        if (isColumnDefinedInTable(conn, "website", "client")) {
                                                            currentVersion = "1.08.0.1";
                                                            // Either hash on business or invoice.cancelled
                                                            // passes this step, so a schema lacking hash is not
                                                            // stopped here once invoice has cancelled.
                                                            if (isColumnDefinedInTable(conn, "hash", "business") || !isColumnDefinedInTable(conn, "hash", "business") && isColumnDefinedInTable(conn, "cancelled", "invoice")) {
                                                                currentVersion = "1.08.0.2";
                                                                if (isColumnDefinedInTable(conn, "pausedtime", "timeentry")) {
                                                                    currentVersion = "1.08.0.3";
                                                                    if (isColumnDefinedInTable(conn, "locale", "client")) {
                                                                        currentVersion = "1.09.0.0";
                                                                        if (isColumnDefinedInTable(conn, "attention", "invoice")) {
                                                                            currentVersion = "1.09.0.1";
                                                                            if (isColumnDefinedInTable(conn, "serviceid", "business") || !isColumnDefinedInTable(conn, "serviceid", "business") && isColumnDefinedInTable(conn, "cancelled", "invoice")) {
                                                                                currentVersion = "1.10.0.0";
                                                                                if (isColumnDefinedInTable(conn, "cost", "item")) {
                                                                                    currentVersion = "1.11.0.0";
                                                                                    if (isColumnDefinedInTable(conn, "notes", "invoice")) {
                                                                                        currentVersion = "2.00.0.0";
                                                                                        if (isColumnDefinedInTable(conn, "reference", "payment")) {
                                                                                            currentVersion = "2.00.0.1";
                                                                                            if (isColumnDefinedInTable(conn, "billable", "item")) {
                                                                                                currentVersion = "2.00.0.2";
                                                                                                if (isColumnDefinedInTable(conn, "mobile", "client")) {
                                                                                                    currentVersion = "2.01.0.0";
                                                                                                    if (isColumnDefinedInTable(conn, "servicebillable", "project")) {
                                                                                                        currentVersion = "2.01.0.1";
                                                                                                        if (isColumnDefinedInTable(conn, "active", "client")) {
                                                                                                            currentVersion = "2.03.0.0";
                                                                                                            if (isColumnDefinedInTable(conn, "unitofmeasure", "item")) {
                                                                                                                currentVersion = "2.03.0.1";
                                                                                                                if (isColumnDefinedInTable(conn, "period", "invoice")) {
                                                                                                                    currentVersion = "2.03.0.2";
                                                                                                                    if (isColumnDefinedInTable(conn, "tags", "timeentry")) {
                                                                                                                        currentVersion = "2.04.0.0";
                                                                                                                        // invoice.cancelled is also the alternative at three
                                                                                                                        // earlier steps, so a schema that has it passes
                                                                                                                        // those even without their own columns.
                                                                                                                        if (isColumnDefinedInTable(conn, "cancelled", "invoice")) {
                                                                                                                            currentVersion = "2.05.0.0";
                                                                                                                            if (isColumnDefinedInTable(conn, "description", "project")) {
                                                                                                                                currentVersion = "2.05.0.1";
                                                                                                                                // Passes when either service or catalogitem has a
                                                                                                                                // code column; a schema with no service table
                                                                                                                                // returns false for the first probe and falls
                                                                                                                                // through to catalogitem.
                                                                                                                                if (isColumnDefinedInTable(conn, "code", "service") || !isColumnDefinedInTable(conn, "code", "service") && isColumnDefinedInTable(conn, "code", "catalogitem")) {
                                                                                                                                    currentVersion = "2.05.0.2";
                                                                                                                                    if (isColumnDefinedInTable(conn, "minimuminterval", "business")) {
                                                                                                                                        currentVersion = "2.06.0.0";
                                                                                                                                        if (isColumnDefinedInTable(conn, "reference", "project")) {
                                                                                                                                            currentVersion = "2.06.0.1";
                                                                                                                                            if (isColumnDefinedInTable(conn, "enabled", "taxgroup")) {
                                                                                                                                                currentVersion = "2.06.0.2";
                                                                                                                                                if (isColumnDefinedInTable(conn, "invoiceid", "item")) {
                                                                                                                                                    currentVersion = "2.06.0.3";
                                                                                                                                                    if (!isTableDefined(conn, "expense")) {
                                                                                                                                                        currentVersion = "2.07.0.2";
                                                                                                                                                        if (isTableDefined(conn, "catalogitem")) {
                                                                                                                                                            currentVersion = "2.07.0.3";
                                                                                                                                                            // The uuid column that V2_07_0_4 in this package
                                                                                                                                                            // adds to project is the marker here.
                                                                                                                                                            if (isColumnDefinedInTable(conn, "uuid", "project")) {
                                                                                                                                                                currentVersion = "2.07.0.4";
                                                                                                                                                                if (isColumnDefinedInTable(conn, "roundingcalculation", "item")) {
                                                                                                                                                                    currentVersion = "2.07.0.5";
                                                                                                                                                                    if (isColumnDefinedInTable(conn, "duedays", "client")) {
                                                                                                                                                                        currentVersion = "2.07.0.6";
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // No step resets the value, so the first failing test alone decides the result; markers
        // below it are never evaluated even if they are present.
        return currentVersion;
    }

    /**
     * Returns false without querying when the table is missing, so callers can probe columns of
     * tables that may not exist without the select failing. Otherwise the column list is taken
     * from the metadata of the query, matched ignoring case.
     */
    public static boolean isColumnDefinedInTable(Connection conn, String column, String table) throws Exception {
        boolean found = false;

        if (!isTableDefined(conn, table)) {
            return found;
        }

        Statement stmt = conn.createStatement();
        try {
            // Selecting all columns makes the metadata describe every column of the table, even
            // when the table holds no rows; no row is ever fetched with next().
            ResultSetMetaData meta = stmt.executeQuery("select * from " + table).getMetaData();

            // JDBC column indexes start at 1, hence the loop from 1 through getColumnCount;
            // scanning continues after a match, which leaves found true.
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                if (meta.getColumnName(i).equalsIgnoreCase(column)) {
                    found = true;
                }
            }
        } finally {
            // Closing in finally releases the statement even when the query or metadata read
            // throws; per JDBC, closing a statement also closes the result set it produced.
            stmt.close();
        }

        return found;
    }

    /**
     * Reads the driver's full table listing without narrowing by catalog, schema or table type, so
     * a table of that name in any schema counts. The whole listing is read even after a match.
     */
    public static boolean isTableDefined(Connection conn, String table) throws Exception {
        ResultSet rs = conn.getMetaData().getTables(null, null, null, null);
        boolean found = false;
        while(rs.next()) {
            // Compared ignoring case because callers pass lower-case names while the database may
            // report identifiers in another case.
            if (rs.getString("TABLE_NAME").equalsIgnoreCase(table)) {
                found = true;
            }
        }
        // Each call opens a fresh listing, so every probe, including each column probe, rescans
        // all tables.
        rs.close();
        return found;
    }

}
