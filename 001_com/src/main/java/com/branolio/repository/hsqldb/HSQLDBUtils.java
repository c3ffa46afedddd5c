/*
 * Utility methods for HSQLDB file databases. They read the version from the .properties file next
 * to a database, migrate a 1.8 database through a data source built on the org.hsqldb233 driver
 * classes, and open databases through the org.hsqldb driver. They can also switch every table
 * between MEMORY and CACHED storage. A database is named by its base path; the .properties and
 * .script files are found by adding those suffixes to its absolute path. Methods that open a
 * database by file end with a SHUTDOWN form, so the files on disk are complete when they return.
 */
package com.branolio.repository.hsqldb;

import com.branolio.common.log.AllLogger;
import com.branolio.repository.hsqldb.migration.MigrationUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.hsqldb233.jdbc.JDBCDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HSQLDBUtils {

    private static Logger logger = LoggerFactory.getLogger(HSQLDBUtils.class.getName());

    /**
     * Returns true only when the version property in the .properties file begins with 1.8. A
     * missing or unreadable file gives false after a warning. An absent property falls back to an
     * empty string and gives false silently.
     */
    public static boolean isVersion18(File hsqlDbFile) {
        File file = new File(hsqlDbFile.getAbsolutePath() + ".properties");
        try {
            Properties properties = new Properties();
            FileInputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            String version = properties.getProperty("version", "");
            return version.startsWith("1.8");
        } catch (Exception ex) {
            logger.warn("Unable to read database version from " +
                    file.getAbsolutePath(), ex);
        }
        return false;
    }

    /**
     * Opens the database through the org.hsqldb233 data source with user sa and an empty password.
     * It applies new defaults, redefines uuid columns, fixes VARCHAR sizes, then closes the
     * database with SHUTDOWN SCRIPT.
     */
    public static void convertVersion18ToVersion20(File file) throws Exception {
        Connection connection = null;
        try {
            connection = createHsqlDataSource233("jdbc:hsqldb2:file:" + file.getAbsolutePath(), "sa", "").getConnection();

            // Set defaults values of new versions
            connection.createStatement().execute("SET FILES CACHE ROWS 10000");
            connection.createStatement().execute("SET DATABASE SQL SIZE TRUE");
            connection.createStatement().execute("SET FILES LOG SIZE 50");

            // Redefine BINARY uuid columns as BINARY(16) NOT NULL
            String uuidColumnType = MigrationUtils.getColumnTypeDefinition(connection, "business", "uuid");
            // The uuid type of the business table decides for all listed tables. If it does not
            // start with BINARY, no uuid column is changed, and tables not defined in this
            // database are skipped.
            if (uuidColumnType.startsWith("BINARY")) {
                for (String table : new String[] {"Business", "CatalogItem", "Client", "Deposit", "Expense",
                            "ExpenseCategory", "Invoice", "Item", "JournalEntry", "Payment",
                            "Person", "PersonInvitation", "Product", "Project", "ProjectMembership",
                            "RecurringInvoice", "RecurringInvoiceItem", "Task", "TaskAssignment",
                            "TaskCategory", "Tax", "TaxGroup", "TimeEntry", "Trip", "TripRate"}) {
                    if (MigrationUtils.isTableDefined(connection, table)) {
                        connection.createStatement().execute("ALTER TABLE " + table + " ALTER COLUMN uuid BINARY(16)");
                        connection.createStatement().execute("ALTER TABLE " + table + " ALTER COLUMN uuid SET NOT NULL");
                    }
                }
            }

            // Fix sizes of VARCHAR columns
            for (String table : new String[] {"Business", "CatalogItem", "Client", "Deposit", "Expense",
                        "ExpenseCategory", "Invoice", "Item", "JournalEntry",
                        "Payment", "Person", "PersonInvitation", "Product", "Project",
                        "RecurringInvoice", "RecurringInvoiceItem", "Task", "TaskCategory", "Tax",
                        "TaxGroup", "TimeEntry", "Trip", "TripRate"}) {
                // This list leaves out ProjectMembership and TaskAssignment, and each table is
                // passed to fixVarcharSizes without an isTableDefined check.
                MigrationUtils.fixVarcharSizes(connection, table);
            }

            // SHUTDOWN SCRIPT closes the database after writing its contents to the script file,
            // so the migrated schema is on disk before the connection is closed.
            connection.createStatement().execute("SHUTDOWN SCRIPT");
            connection.close();
        } catch (Exception ex) {
            // The failure is logged and passed on, so the caller does not go on with a file that
            // may be left partly migrated.
            logger.error("Failed to migrate " + file, ex);
            throw ex;
        } finally {
            // Runs on success as well, so the connection closed above is closed a second time
            // here.
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ex) {
                    logger.warn("Unable to close connection to " + file, ex);
                }
            }
        }
    }

    /**
     * Takes the same settings as createHsqlDataSource but uses the org.hsqldb233 JDBCDataSource
     * class; in this class only the 1.8 conversion calls it.
     */
    public static DataSource createHsqlDataSource233(String url, String userName, String password) {
        JDBCDataSource dataSource = new JDBCDataSource();
        dataSource.setDatabase(url);
        dataSource.setUser(userName);
        dataSource.setPassword(password);
        return dataSource;
    }

    /**
     * Builds a file URL from the absolute path and connects with user sa and an empty password.
     */
    public static DataSource createHsqlDataSource(File file) {
        return createHsqlDataSource("jdbc:hsqldb:file:" + file.getAbsolutePath(), "sa", "");
    }

    public static DataSource createHsqlDataSource(String url, String userName, String password) {
        org.hsqldb.jdbc.JDBCDataSource dataSource = new org.hsqldb.jdbc.JDBCDataSource();
        dataSource.setDatabase(url);
        dataSource.setUser(userName);
        dataSource.setPassword(password);
        return dataSource;
    }

    /**
     * Returns at once for a database reported as 1.8, without opening it. Any other database is
     * opened and shut down, so a failure to connect reaches the caller as an exception.
     */
    public static void testDatabaseConnection(File file) throws Exception {
        if (isVersion18(file)) {
            return;
        }

        Connection connection = createHsqlDataSource(file).getConnection();
        connection.createStatement().execute("SHUTDOWN");
        connection.close();
    }

    /**
     * Names the org.hsqldb driver, the same package createHsqlDataSource uses, not the
     * org.hsqldb233 one.
     */
    public static String getJDBCDriverClassName() {
        return "org.hsqldb.jdbc.JDBCDriver";
    }

    public static void setTablesType(File file, boolean memory) throws Exception {
        // Nothing happens when the script already shows the wanted type. For example, memory=true
        // with CREATE CACHED TABLE as the first table line makes hasMemoryTables false, so the
        // conversion runs.
        if (memory != hasMemoryTables(file)) {
            if (memory) {
                AllLogger.info("Converting the database to use MEMORY tables instead of CACHED tables: " + file);
            } else {
                AllLogger.info("Converting the database to use CACHED tables instead of MEMORY tables: " + file);
            }
            Connection connection = createHsqlDataSource(file).getConnection();
            setTablesType(connection, memory);
            // MEMORY databases are closed with SHUTDOWN SCRIPT, CACHED ones with a plain SHUTDOWN.
            if (memory) {
                connection.createStatement().execute("SHUTDOWN SCRIPT");
            } else {
                connection.createStatement().execute("SHUTDOWN");
            }
        }
    }

    public static void setTablesType(Connection connection, boolean memory) throws Exception {
        DatabaseMetaData dmd = connection.getMetaData();
        List tables = new ArrayList();
        // Table names are collected, and the metadata result set is closed, before any statement
        // changes the tables.
        ResultSet rs = dmd.getTables(null, null, null, new String[] {"TABLE"});
        while (rs.next()) {
            String tableName = rs.getString("TABLE_NAME");
            // Any name with a character that is not an upper-case letter is quoted so it keeps its
            // exact form. Business becomes "Business", MY_TABLE is quoted because of the
            // underscore, and BUSINESS stays bare.
            if (!StringUtils.isAllUpperCase(tableName)) {
                tableName = "\"" + tableName + "\"";
            }
            tables.add(tableName);
        }
        rs.close();

        // Errors from the SET TABLE statements are ignored; only the SET DATABASE statement must succeed.
        PreparedStatement dbStmt = connection.prepareStatement("SET DATABASE DEFAULT TABLE TYPE " +
                (memory ? "MEMORY" : "CACHED"));
        // The database default is set before the existing tables are converted, so tables created
        // later get the chosen type too.
        try { dbStmt.executeUpdate(); } finally { dbStmt.close(); }
        for (Iterator it = tables.iterator(); it.hasNext();) {
            Statement stmt = connection.createStatement();
            try { stmt.execute("SET TABLE " + (String) it.next() + " TYPE " +
                    (memory ? "MEMORY" : "CACHED")); }
            catch (SQLException ex) { /* ignored */ }
            finally { stmt.close(); }
        }
    }

    /**
     * Reads the .script file up to the first CREATE MEMORY TABLE or CREATE CACHED TABLE line. It
     * also notes whether SET DATABASE DEFAULT TABLE TYPE CACHED came before that line.
     */
    public static boolean hasMemoryTables(File file) {
        try {
            File scriptFile = new File(file.getAbsolutePath() + ".script");
            BufferedReader reader = new BufferedReader(new FileReader(scriptFile));

            String line;
            boolean hasMemoryTables = false;
            boolean hasCachedTables = false;
            boolean hasDefaultCachedTables = false;
            // The loop stops after the line that sets either flag, so only the first table
            // definition counts.
            while ((line = reader.readLine()) != null && !hasMemoryTables && !hasCachedTables) {
                hasMemoryTables = line.startsWith("CREATE MEMORY TABLE");
                hasCachedTables = line.startsWith("CREATE CACHED TABLE");
                if (line.startsWith("SET DATABASE DEFAULT TABLE TYPE CACHED")) {
                    hasDefaultCachedTables = true;
                }
            }
            reader.close();

            // If no table type is found in the script, MEMORY tables are assumed
            // unless the default table type is set to CACHED.
            if (!hasMemoryTables && !hasCachedTables) {
                // For example, a script with no CREATE lines but with the CACHED default line
                // gives false; without that line it gives true.
                hasMemoryTables = !hasDefaultCachedTables;
            }

            return hasMemoryTables;
        } catch (Exception ex) {
            // A missing or unreadable script counts as having no MEMORY tables.
            return false;
        }
    }
}
