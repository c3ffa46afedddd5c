/*
 * Works out which schema migration an HSQLDB database already carries by probing its catalogue for
 * tables, columns, column types, nullability and indexes, and offers helpers used around
 * migration. getMigrationVersion walks a fixed ladder of such probes and returns the last version
 * whose marker was found. The probes share no state: each one reads metadata over the caller's
 * connection, which is left open. Further helpers find the newest migration the application ships,
 * compare version strings, run a SQL script, and widen VARCHAR columns whose data has outgrown
 * them.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.Flyway;
import com.googlecode.flyway.core.api.MigrationVersion;
import com.googlecode.flyway.core.resolver.CompositeMigrationResolver;
import com.googlecode.flyway.core.resolver.MigrationResolver;
import com.googlecode.flyway.core.resolver.ResolvedMigration;
import com.googlecode.flyway.core.util.Locations;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities for HSQLDB migrations.
 */
public class MigrationUtils {

	/**
	 * Shared by the static methods for warnings during version detection and resizing, and for
	 * debug traces of skipped and executed lines in importSQL.
	 */
	private static Logger log = LoggerFactory.getLogger(MigrationUtils.class.getName());
	
	/**
	 * Get the migration version of the given database.
	 * 
	 * @param cx the connection of the database
	 * @return migration version
	 */
	public static String getMigrationVersion(Connection cx) throws Exception {
		// Returned when invoice has no date column, including when there is no invoice table at
		// all, because isColumnDefinedInTable answers false for a missing table.
		String migration = "0";
		if (isColumnDefinedInTable(cx, "date", "invoice")) 
			migration = "1.00.0.0";
		else 
			return migration;
		// Passes when item has a date column or, failing that, when a task table exists. A schema
		// where the marker column is absent can therefore still be counted as past this step. The
		// same two-way form recurs at later steps.
		if (isColumnDefinedInTable(cx, "date", "item") || (!isColumnDefinedInTable(cx, "date", "item") && isTableDefined(cx, "task")))
			migration = "1.02.0.0";
		else 
			return migration;
		if (isTableDefined(cx, "currency"))
			migration = "1.02.0.1";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "attachment", "expense") || (!isColumnDefinedInTable(cx, "attachment", "expense") && isColumnDefinedInTable(cx, "cancelled", "invoice")))
			migration = "1.04.0.0";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "taxexempt", "client"))
			migration = "1.04.0.1";
		else 
			return migration;
		if (isTableDefined(cx, "timeentry"))
			migration = "1.05.0.0";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "roundingtype", "business") || (!isColumnDefinedInTable(cx, "roundingtype", "business") && isColumnDefinedInTable(cx, "roundingmode", "business")))
			migration = "1.05.0.1";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "duedays", "invoice"))
			migration = "1.05.0.2";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "code", "client"))
			migration = "1.05.0.3";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "paid", "invoice"))
			migration = "1.06.0.0";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "finished", "project") || (!isColumnDefinedInTable(cx, "finished", "project") && isColumnDefinedInTable(cx, "status", "project")))
			migration = "1.06.0.1";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "totaldiscountenabled", "invoice"))
			migration = "1.08.0.0";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "website", "client"))
			migration = "1.08.0.1";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "hash", "business") || (!isColumnDefinedInTable(cx, "hash", "business") && isColumnDefinedInTable(cx, "cancelled", "invoice")))
			migration = "1.08.0.2";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "pausedtime", "timeentry"))
			migration = "1.08.0.3";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "locale", "client"))
			migration = "1.09.0.0";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "attention", "invoice"))
			migration = "1.09.0.1";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "serviceid", "business") || (!isColumnDefinedInTable(cx, "serviceid", "business") && isColumnDefinedInTable(cx, "cancelled", "invoice")))
			migration = "1.10.0.0";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "cost", "item") || (!isColumnDefinedInTable(cx, "cost", "item") && isTableDefined(cx, "expensecategory")))
			migration = "1.11.0.0";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "notes", "invoice"))
			migration = "2.00.0.0";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "reference", "payment"))
			migration = "2.00.0.1";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "billable", "item") || (!isColumnDefinedInTable(cx, "billable", "item") && isTableDefined(cx, "task")))
			migration = "2.00.0.2";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "mobile", "client"))
			migration = "2.01.0.0";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "servicebillable", "project") || isColumnDefinedInTable(cx, "taskbillable", "project"))
			migration = "2.01.0.1";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "active", "client"))
			migration = "2.03.0.0";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "unitofmeasure", "item"))
			migration = "2.03.0.1";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "period", "invoice"))
			migration = "2.03.0.2";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "tags", "timeentry"))
			migration = "2.04.0.0";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "cancelled", "invoice"))
			migration = "2.05.0.0";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "description", "project"))
			migration = "2.05.0.1";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "code", "service") || (!isColumnDefinedInTable(cx, "code", "service") && isColumnDefinedInTable(cx, "code", "catalogitem")))
			migration = "2.05.0.2";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "minimuminterval", "business"))
			migration = "2.06.0.0";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "reference", "project"))
			migration = "2.06.0.1";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "enabled", "taxgroup"))
			migration = "2.06.0.2";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "invoiceid", "item"))
			migration = "2.06.0.3";
		else 
			return migration;
		if (!isTableDefined(cx, "expense") || (isTableDefined(cx, "expense") && isTableDefined(cx, "expensecategory")))
			migration = "2.07.0.2";
		else 
			return migration;
		if (isTableDefined(cx, "catalogitem"))
			migration = "2.07.0.3";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "uuid", "project"))
			migration = "2.07.0.4";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "roundingcalculation", "item"))
			migration = "2.07.0.5";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "duedays", "client"))
			migration = "2.07.0.6";
		else 
			return migration;
		// expensecategory is also consulted at earlier steps. Here it is required outright.
		if (isTableDefined(cx, "expensecategory"))
			migration = "3.00.0.0";
		else 
			return migration;
		if (isTableDefined(cx, "taskcategory"))
			migration = "3.00.0.1";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "billable", "project"))
			migration = "3.00.0.2";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "completetasksmode", "business"))
			migration = "3.00.0.3";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "reference", "task"))
			migration = "3.00.0.4";
		else 
			return migration;
		if (isTableDefined(cx, "trip"))
			migration = "3.00.0.5";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "defaultdistanceunit", "business"))
			migration = "3.00.0.6";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "totalamount", "expense"))
			migration = "3.00.0.7";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "projectNumberingEnabled", "business"))
			migration = "3.01.0.0";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "tags", "project"))
			migration = "3.01.0.1";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "startdate", "project"))
			migration = "3.01.0.2";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "billable", "client"))
			migration = "3.01.0.3";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "taskBillable", "client"))
			migration = "3.01.0.4";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "invoiceNumberingFormat", "business"))
			migration = "3.01.0.5";
		else
			return migration;
		if (!isColumnDefinedInTable(cx, "itemtype", "item")) {
			migration = "3.01.0.6";
		} else {
			if (isTableDefined(cx, "product")) {
				migration = "3.01.0.6";
				log.warn("The item:itemtype column still exists in the database. A version older than 3.1 was used to open it.");
			} else
				return migration;
		}
		if (isTableDefined(cx, "product"))
			migration = "3.01.0.7";
		else 
			return migration;
		if (isColumnDefinedInTable(cx, "financialyearstartdate", "business"))
			migration = "3.01.0.8";
		else 
			return migration;
		if (isTableDefined(cx, "deposit"))		
			migration = "3.01.0.9";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "reference", "invoice"))		
			migration = "3.01.0.10";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "tripsEnabled", "business"))		
			migration = "3.01.0.11";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "billableTimeExactPrecisionEnabled", "business"))		
			migration = "3.01.0.12";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "externalId", "timeentry"))		
			migration = "3.01.0.13";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "externalId", "client"))		
			migration = "3.01.0.14";
		else
			return migration;
		// Databases without the person table follow the 3.x line
		if (!isTableDefined(cx, "person")) {
			// This branch probes many of the markers that the 4.x ladder probes from 381 to 477,
			// so a database without person gets a 3.03 or 3.04 version for them instead.
			if (!isColumnDefinedInTable(cx, "date", "product"))
				return migration;
			migration = "3.03.0.0";
			if (!isColumnDefinedInTable(cx, "taxestotalroundingmode", "business"))
				return migration;
			migration = "3.03.0.1";
			if (!isColumnDefinedInTable(cx, "billable", "timeentry"))
				return migration;
			migration = "3.03.0.2";
			if (!isColumnDefinedInTable(cx, "explicitbillingtime", "timeentry") &&  !isColumnDefinedInTable(cx, "explicitbillabletime", "timeentry"))
				return migration;
			migration = "3.03.0.3";
			if (!isColumnDefinedInTable(cx, "units", "timeentry"))
				return migration;
			migration = "3.03.0.4";
			if (!isColumnDefinedInTable(cx, "legalname", "client"))
				return migration;
			migration = "3.03.0.5";
			if (!isColumnDefinedInTable(cx, "taxgroupid", "item"))
				return migration;
			migration = "3.03.0.6";
			if (!isColumnDefinedInTable(cx, "status", "project"))
				return migration;
			migration = "3.03.0.7";
			// Unlike the column probes, getColumnType does not check that the table exists first.
			// A missing trip table or distance column makes the query throw instead of returning a
			// version.
			if (getColumnType(cx, "trip", "distance") != Types.NUMERIC)
				return migration;
			migration = "3.03.0.8";
			if (!isColumnDefinedInTable(cx, "location", "project"))
				return migration;
			migration = "3.03.0.9";
			if (!isColumnDefinedInTable(cx, "taxamountstaxgroupid", "expense"))
				return migration;
			migration = "3.03.0.10";
			if (!isColumnDefinedInTable(cx, "units", "task"))
				return migration;
			migration = "3.03.0.11";
			if (!isColumnDefinedInTable(cx, "explicitbillabletime", "timeentry"))
				return migration;
			migration = "3.03.0.12";
			if (!isColumnDefinedInTable(cx, "quantityDiscountEnabled", "task"))
				return migration;
			migration = "3.03.0.13";
			if (!isColumnNotNull(cx, "timeentry", "date"))
				return migration;
			migration = "3.03.2.0";
			migration = "3.04.0.0";
			if (!isTableDefined(cx, "recurringinvoice"))
				return migration;
			migration = "3.04.0.3";
			// getColumnTypeDefinition renders VARCHAR columns as "VARCHAR(n)", so this passes only
			// when currency.code is exactly three characters wide.
			if (!getColumnTypeDefinition(cx, "currency", "code").equals("VARCHAR(3)"))
				return migration;
			migration = "3.04.0.4";
			if (!isColumnNotNull(cx, "taxrule", "taxid"))
				return migration;
			migration = "3.04.0.6";
		}
		
		// Databases arriving from the 3.x branch lack person, so they return here with the version
		// that branch reached.
		if (isTableDefined(cx, "person"))
			migration = "4.00.0.0";
		else
			return migration;
		if (isTableDefined(cx, "journalentry"))
			migration = "4.00.0.1";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "email", "person"))
			migration = "4.00.0.2";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "admin", "person") || isColumnDefinedInTable(cx, "role", "person"))
			migration = "4.00.0.3";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "invoiced", "timeentry"))
			migration = "4.00.0.5";
		else
			return migration;
		if (isTableDefined(cx, "projectmembership"))
			migration = "4.00.0.6";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "taxestotalroundingmode", "business"))
			migration = "4.00.0.7";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "date", "product"))
			migration = "4.00.0.8";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "billable", "timeentry"))
			migration = "4.00.0.9";
		else
			return migration;
		if (!isColumnDefinedInTable(cx, "explicitbillingtime", "timeentry") &&  !isColumnDefinedInTable(cx, "explicitbillabletime", "timeentry"))
			return migration;
		migration = "4.00.0.10";
		if (isColumnDefinedInTable(cx, "units", "timeentry"))
			migration = "4.00.0.11";
		else
			return migration;
		if (isTableDefined(cx, "personinvitation"))
			migration = "4.00.0.12";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "role", "person"))
			migration = "4.00.0.13";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "legalname", "client"))
			migration = "4.00.0.14";
		else
			return migration;
		// Compares the JDBC type code of business.uuid. As with trip.distance, a missing table or
		// column makes the query throw.
		if (getColumnType(cx, "business", "uuid") == Types.BINARY)
			migration = "4.00.0.15";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "onbehalfofid", "timeentry"))
			migration = "4.00.0.16";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "taxgroupid", "item"))
			migration = "4.00.0.17";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "status", "project"))
			migration = "4.00.0.18";
		else
			return migration;
		if (getColumnType(cx, "trip", "distance") == Types.NUMERIC)
			migration = "4.00.0.19";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "location", "project"))
			migration = "4.00.0.20";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "taxamountstaxgroupid", "expense"))
			migration = "4.00.0.21";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "units", "task"))
			migration = "4.00.0.22";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "explicitbillabletime", "timeentry"))
			migration = "4.00.0.23";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "quantityDiscountEnabled", "task"))
			migration = "4.00.0.24";
		else
			return migration;
		if (isColumnNotNull(cx, "timeentry", "date"))
			migration = "4.00.0.25";
		else
			return migration;
		// The table name is upper-case here because DatabaseMetaData.getIndexInfo matches the
		// table name as stored, and HSQLDB stores unquoted names in upper case. The index name
		// itself is compared case-insensitively.
		if (isIndexDefined(cx, "JOURNALENTRY", "ix_journalentry_uuid"))
			migration = "4.00.0.26";
		else
			return migration;
		if (isTableDefined(cx, "taskassignment"))
			migration = "4.00.0.28";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "creatorid", "recurringinvoice"))
			migration = "4.00.0.30";
		else
			return migration;
		
		// Same "VARCHAR(3)" test as in the 3.x branch.
		if (getColumnTypeDefinition(cx, "currency", "code").equals("VARCHAR(3)"))
			migration = "4.00.0.31";
		else
			return migration;
		if (isColumnNotNull(cx, "taxrule", "taxid"))
			migration = "4.00.0.32";
		else
			return migration;
		if (isColumnDefinedInTable(cx, "reimbursementdate", "expense"))
			migration = "4.00.0.35";
		else
			return migration;
		return migration;
	}

	/**
	 * Check if a table has the given column.
	 * 
	 * @param cx the connection
	 * @param column the column to search
	 * @param table the table to search
	 * @return true if the column is defined in the table, false otherwise
	 */
	public static boolean isColumnDefinedInTable(Connection cx, String column, String table) throws Exception {
		boolean result = false;
		// A missing table answers false without issuing a query, which lets getMigrationVersion
		// probe columns of tables that may not exist.
		if (!isTableDefined(cx, table))
			return false;
		Statement s = cx.createStatement();
		try {
		// "1<0" is never true, so no rows are fetched and only the result set metadata is used.
		// The table name is concatenated into the SQL as given.
		ResultSet rs = s.executeQuery("select * from " + table+" where 1<0");
		ResultSetMetaData metadata = rs.getMetaData();
				
		// Column names are compared case-insensitively, which lets callers pass names such as
		// "projectNumberingEnabled" in mixed case. The loop keeps scanning after a match, and the
		// result stays true.
		for (int i = 1; i <= metadata.getColumnCount(); i++)
			if (metadata.getColumnName(i).equalsIgnoreCase(column))
				result = true;
		} finally {
		// Closing the statement also closes its result set under JDBC rules.
		s.close();
		}
		return result;
	}
	
	/**
	 * Get the type of a column.
	 * 
	 * @param cx the connection
	 * @param table the table
	 * @param column the column of which to return the type
	 * @return the type (from java.sql.Types)
	 * @see java.sql.Types
	 */
	public static int getColumnType(Connection cx, String table, String column) throws Exception {
		// Does not check that the table or column exists, so either missing makes executeQuery
		// throw. Only the one selected column is described, hence index 1.
		Statement s = cx.createStatement();
		try {
			ResultSet rs = s.executeQuery("select "+column+" from " + table+" where 1<0");
			ResultSetMetaData metadata = rs.getMetaData();
			return metadata.getColumnType(1);
		} finally {
			s.close();
		}
	}
	
	/**
	 * Get the complete column type definition, and handles the special case of HSQLDB
	 * regarding the VARCHAR type.
	 * 
	 * @param cx the connection
	 * @param table the table
	 * @param column the column of which to return the type definition
	 * @return the column type definition (e.g. "BIGINT", "VARCHAR(50)", etc.)
	 */
	public static String getColumnTypeDefinition(Connection cx, String table, String column) throws Exception {
		Statement s = cx.createStatement();
		try {
			ResultSet rs = s.executeQuery("select "+column+" from " + table+" where 1<0");
			ResultSetMetaData metadata = rs.getMetaData();
			// For VARCHAR columns the display size is taken as the declared width. Example: a
			// column declared VARCHAR(3) yields "VARCHAR(3)", while a BIGINT column returns the
			// bare type name "BIGINT" with no size.
			if (metadata.getColumnType(1) == Types.VARCHAR) {
				int size = metadata.getColumnDisplaySize(1);
				return "VARCHAR("+size+")";
			}
			return metadata.getColumnTypeName(1);
		} finally {
			s.close();
		}
	}

	/**
	 * Get if the given column of a table has the not null property. 
	 * 
	 * @param cx the connection
	 * @param table the table
	 * @param column the column of which to return the not null property
	 * @return true if the column properties includes NOT NULL
	 */
	public static boolean isColumnNotNull(Connection cx, String table, String column) throws Exception {
		Statement s = cx.createStatement();
		try {
			ResultSet rs = s.executeQuery("select "+column+" from " + table + " where 1<0");
			ResultSetMetaData metadata = rs.getMetaData();
			// Only columnNoNulls counts as NOT NULL. Both columnNullable and columnNullableUnknown
			// give false.
			return metadata.isNullable(1)==ResultSetMetaData.columnNoNulls;
		} finally {
			s.close();
		}
	}

	
	/**
	 * Check if a table is defined in the database.
	 * 
	 * @param cx the connection
	 * @param tableName the table to search
	 * @return true if the table is defined in the database, false otherwise
	 */
	public static boolean isTableDefined(Connection cx, String tableName) throws Exception {
		boolean result = false;
		DatabaseMetaData md = cx.getMetaData();
		// Null patterns list every table in every catalog and schema, including system tables. A
		// same-named table in any schema therefore counts, and each call scans the whole list
		// again.
		ResultSet tables = md.getTables(null, null, null, null);
		while (tables.next()) {
			String name = tables.getString("TABLE_NAME");
			// Case-insensitive, so "invoice" matches HSQLDB's stored upper-case "INVOICE".
			if (name.equalsIgnoreCase(tableName))
				result = true;
		}
		tables.close();
		return result;
	}
	
	/**
	 * Check if an index is defined on a table.
	 * 
	 * @param cx the connection
	 * @param tableName the table name
	 * @param indexName the index to search
	 * @return true if the index is defined on the table, false otherwise
	 */
	public static boolean isIndexDefined(Connection cx, String tableName, String indexName) throws Exception {
		boolean result = false;
		DatabaseMetaData md = cx.getMetaData();
		// unique=false asks for all indexes, not only unique ones, and approximate=false asks for
		// exact information.
		ResultSet rs = md.getIndexInfo(null, null, tableName, false, false);
		while (rs.next()) {
			String name = rs.getString("INDEX_NAME");
			if (name.equalsIgnoreCase(indexName))
				result = true;
		}
		rs.close();
		return result;
	}
	
	/**
	 * Get the id of the last journalentry.
	 * 
	 * @param cx the connection
	 * @return the highest journalentry id
	 */
	public static Long getNextJournalEntryId(Connection cx) throws Exception {
		// -1 marks "no row read". MAX(id) always returns one row, and on an empty table its value
		// is SQL NULL, which getLong turns into 0. An empty journalentry therefore returns 0
		// rather than throwing.
		long nextId = -1;
		Statement s = cx.createStatement();
		ResultSet rs = s.executeQuery("SELECT MAX(id) FROM journalentry");
		if (rs.next())
			nextId = rs.getLong(1);
		s.close();
		rs.close();
		if (nextId == -1)
			throw new Exception("Unable to find the last id from journalentry.");
		// The largest existing id is returned as-is. No increment is applied here.
		return nextId;
	}
	
	/**
	 * Get the current migration version from the application.
	 * 
	 * @return the current migration version
	 */
	public static String getApplicationMigrationVersion() {
		// Find the current latest migration version from the application
		Flyway flyway = new Flyway();
		// Resolves the migrations found on the classpath under this class's own package, using the
		// encoding, file prefix and suffix, and placeholder settings of a default Flyway instance.
		CompositeMigrationResolver cmr = new CompositeMigrationResolver(null,
				new Locations(MigrationUtils.class.getPackage().getName()), 
				flyway.getEncoding(),
				flyway.getSqlMigrationPrefix(),
				flyway.getSqlMigrationSuffix(),
				flyway.getPlaceholders(),
				flyway.getPlaceholderPrefix(),
				flyway.getPlaceholderSuffix());
		List<ResolvedMigration> migrations = ((MigrationResolver) cmr).resolveMigrations();
		// The last resolved migration is taken as the newest, which relies on the resolver
		// returning them in ascending version order. If none are found, get(-1) throws.
		return migrations.get(migrations.size()-1).getVersion().toString();
	}

	/**
	 * Compare two given migration versions.
	 * 
	 * @param version1 the one version
	 * @param version2 to compare with
	 * @return 0 if both versions equal, positive if version1 > version2, negative if version1 < version2
	 */
	public static int compareMigrationVersions(String version1, String version2) {
		return new MigrationVersion(version1).compareTo(new MigrationVersion(version2));
	}
	
	/**
	 * Import a SQL script into the given connection.
	 * 
	 * @param cx the database connection
	 * @param is the input stream of a SQL file
	 */
	public static void importSQL(Connection cx, InputStream is) throws Exception {
	    StringBuffer commands = new StringBuffer();
	    // Reads with the platform's default character set.
	    BufferedReader br = new BufferedReader(new InputStreamReader(is));
	    String line = null;
	    while ((line = br.readLine()) != null) {
	    	String s = line.trim();
	    	// Lines are trimmed first, so indented "--" comments are dropped too. Blank lines are
	    	// dropped as well, and every kept line is re-terminated with "\n".
	    	if (!s.isEmpty() && !s.startsWith("--")) {
	    		commands.append(s);
	    		commands.append("\n");
	    	} else {
	    		log.debug("Skipping: '"+line+"'");
	    	}
	    }
	    Statement st = null;
	    try
	    {
	        // Execute each command
	        st = cx.createStatement();
	        // A command ends only at a semicolon that closes a line. A semicolon inside a line
	        // does not split. Example: the lines "CREATE TABLE a (x INT);" and "INSERT INTO a
	        // VALUES (1);" become two commands without their semicolons, and the trailing empty
	        // piece is discarded by split.
	        String[] coms = commands.toString().split(";(\r)?\n");
	        for (String com: coms) {
	        	log.debug("Running: '"+com+"'");
	            // Commands run one at a time on one statement. An exception from any of them stops
	            // the loop and propagates, and the finally block still closes the statement.
	            st.execute(com);
	        }
	    }
	    finally
	    {
	       if (st!=null) 
	    	   st.close();
	    }
	}
	

	/**
	 * Fix the sizes of all varchar columns of the given table.
	 * 
	 * @param cx the connection
	 * @param table  the table whose varchar columns to check
	 */
	@SuppressWarnings("resource")
	public static void fixVarcharSizes(Connection cx, String table) throws Exception {
		// A missing table is silently ignored.
		if (!isTableDefined(cx, table))
			return;
		List<String> varcharColumns = new ArrayList<String>();
		
		// Find the varchar columns of the table
		Statement s = cx.createStatement();
		ResultSet rs = s.executeQuery("SELECT * FROM "+table+" where 1<0");
		ResultSetMetaData rsMetaData = rs.getMetaData();
		int numberOfColumns = rsMetaData.getColumnCount();
		for (int i=1; i<=numberOfColumns; i++) {
			String name = rsMetaData.getColumnName(i);
			String type = rsMetaData.getColumnTypeName(i);
			// Only types named exactly VARCHAR are collected. Other character types are left
			// alone.
			if (type.equalsIgnoreCase("VARCHAR"))
				varcharColumns.add(name);
		}
		// This query's result set and statement are closed before any column is resized. Each
		// column is then handled by the three-argument overload with its own statement.
		rs.close();
		s.close();
		for (String column: varcharColumns)
			fixVarcharSizes(cx, table, column);
	}
	
	/**
	 * Check if there is data in a varchar column that does not fit within the currently defined
	 * varchar size. If that is the case, the column is
	 * redefined to a size sufficient to hold the given data.
	 * 
	 * @param cx the connection
	 * @param table the table name 
	 * @param column the column name
	 */
	@SuppressWarnings("resource")
	public static void fixVarcharSizes(Connection cx, String table, String column) throws Exception {
		int definedSize = 0;
		Statement s = cx.createStatement();
		ResultSet rs = s.executeQuery("select " + column + " from " + table + " where 1<0");
		ResultSetMetaData metadata = rs.getMetaData();
		// The display size reported for the column is taken as its declared width.
		definedSize = metadata.getColumnDisplaySize(1);
		// Reusing the statement closes the first result set under JDBC rules. On an empty table,
		// or one where the column holds only nulls, MAX yields NULL, getInt returns 0, and nothing
		// is altered.
		rs = s.executeQuery("SELECT MAX(LENGTH("+column+")) AS longest_length FROM "+table);
		rs.next();
		int currentSize = rs.getInt(1);
		// Columns are only ever widened, never shrunk. Example: declared 50 and longest value 72
		// makes the column VARCHAR(72).
		if (currentSize > definedSize) {
			log.warn("Updating the size of " + table + "." + column + " from " + definedSize + " to " + currentSize + " to fit the current data.");
			s.execute("ALTER TABLE "+table+" ALTER COLUMN "+column+" VARCHAR("+currentSize+")");
		}
		s.close();
	}
	
	
}
