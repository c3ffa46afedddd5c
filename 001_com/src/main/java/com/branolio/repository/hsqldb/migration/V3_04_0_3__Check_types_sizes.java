/*
 * Checks, for each listed table and column, that no stored text is longer than a fixed limit.
 * migrate calls checkExceedingVarcharLength once per column in a fixed order. Each call selects
 * the rows whose value is longer than the limit and throws an exception listing them. The first
 * column with an offending value stops the migration, so columns later in the list are not checked
 * until that data is shortened and the migration runs again.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class V3_04_0_3__Check_types_sizes implements JdbcMigration {

	@Override
	public void migrate(Connection connection) throws Exception {
		
		// The limits in this list are 100, 255 and 4000 characters; each table and column name is
		// placed directly into the query text by the check.
		checkExceedingVarcharLength(connection, "business", "address", 255);
		checkExceedingVarcharLength(connection, "business", "attention", 255);
		checkExceedingVarcharLength(connection, "business", "city", 100);
		checkExceedingVarcharLength(connection, "business", "country", 100);
		checkExceedingVarcharLength(connection, "business", "email", 255);
		checkExceedingVarcharLength(connection, "business", "name", 255);
		checkExceedingVarcharLength(connection, "business", "other", 255);
		checkExceedingVarcharLength(connection, "business", "state", 100);
		checkExceedingVarcharLength(connection, "business", "website", 255);
		checkExceedingVarcharLength(connection, "catalogitem", "code", 100);
		// Long free-text fields such as descriptions and notes are checked against 4000; names,
		// emails and addresses against 255; codes, references, numbers, cities, states and
		// countries against 100.
		checkExceedingVarcharLength(connection, "catalogitem", "description", 4000);
		checkExceedingVarcharLength(connection, "catalogitem", "name", 255);
		checkExceedingVarcharLength(connection, "client", "address", 255);
		checkExceedingVarcharLength(connection, "client", "attention", 255);
		checkExceedingVarcharLength(connection, "client", "city", 100);
		checkExceedingVarcharLength(connection, "client", "country", 100);
		checkExceedingVarcharLength(connection, "client", "email", 255);
		checkExceedingVarcharLength(connection, "client", "externalid", 255);
		checkExceedingVarcharLength(connection, "client", "legalname", 255);
		checkExceedingVarcharLength(connection, "client", "name", 255);
		checkExceedingVarcharLength(connection, "client", "notes", 4000);
		checkExceedingVarcharLength(connection, "client", "other", 255);
		checkExceedingVarcharLength(connection, "client", "state", 100);
		checkExceedingVarcharLength(connection, "client", "website", 255);
		checkExceedingVarcharLength(connection, "deposit", "notes", 4000);
		checkExceedingVarcharLength(connection, "deposit", "reference", 100);
		checkExceedingVarcharLength(connection, "expense", "description", 4000);
		checkExceedingVarcharLength(connection, "expense", "notes", 4000);
		checkExceedingVarcharLength(connection, "expense", "reference", 100);
		checkExceedingVarcharLength(connection, "expensecategory", "name", 255);
		checkExceedingVarcharLength(connection, "invoice", "period", 255);
		checkExceedingVarcharLength(connection, "invoice", "attention", 255);
		checkExceedingVarcharLength(connection, "invoice", "notes", 4000);
		checkExceedingVarcharLength(connection, "invoice", "number", 100);
		checkExceedingVarcharLength(connection, "invoice", "reference", 100);
		checkExceedingVarcharLength(connection, "item", "description", 4000);
		checkExceedingVarcharLength(connection, "item", "name", 255);
		checkExceedingVarcharLength(connection, "payment", "notes", 4000);
		checkExceedingVarcharLength(connection, "payment", "reference", 100);
		checkExceedingVarcharLength(connection, "product", "description", 4000);
		checkExceedingVarcharLength(connection, "product", "name", 255);
		checkExceedingVarcharLength(connection, "project", "description", 4000);
		checkExceedingVarcharLength(connection, "project", "location", 255);
		checkExceedingVarcharLength(connection, "project", "name", 255);
		checkExceedingVarcharLength(connection, "project", "notes", 4000);
		checkExceedingVarcharLength(connection, "project", "number", 100);
		checkExceedingVarcharLength(connection, "project", "reference", 100);
		checkExceedingVarcharLength(connection, "recurringinvoice", "name", 255);
		checkExceedingVarcharLength(connection, "recurringinvoiceitem", "description", 4000);
		checkExceedingVarcharLength(connection, "recurringinvoiceitem", "name", 255);
		checkExceedingVarcharLength(connection, "task", "description", 4000);
		checkExceedingVarcharLength(connection, "task", "name", 255);
		checkExceedingVarcharLength(connection, "task", "notes", 4000);
		checkExceedingVarcharLength(connection, "task", "reference", 100);
		checkExceedingVarcharLength(connection, "taskcategory", "description", 4000);
		checkExceedingVarcharLength(connection, "taskcategory", "name", 255);
		checkExceedingVarcharLength(connection, "tax", "name", 255);
		checkExceedingVarcharLength(connection, "taxgroup", "name", 255);
		checkExceedingVarcharLength(connection, "timeentry", "description", 4000);
		checkExceedingVarcharLength(connection, "timeentry", "externalid", 255);
		checkExceedingVarcharLength(connection, "trip", "description", 4000);
		checkExceedingVarcharLength(connection, "triprate", "name", 255);
	}

	/*
	 * Throws if any value of the given column is longer than the given length,
	 * listing the offending values.
	 */
	public static void checkExceedingVarcharLength(Connection connection, String tablename, String columnname, int length) throws Exception {
		// Collects one line per offending row; an empty buffer at the end means the column passed.
		StringBuffer sb = new StringBuffer();
		Statement st = connection.createStatement();
		// The comparison is strict: with a limit of 255, a 255-character value passes and a
		// 256-character one is returned. Rows with a NULL value are never returned, since
		// length(NULL) > 255 is not true.
		ResultSet rs = st.executeQuery("select "+columnname+", length("+columnname+") from "+tablename+" where length("+columnname+") > "+length);
		while (rs.next()) {
			String value = rs.getString(1);
			int valueLength = rs.getInt(2);
			// Each row is shown in a map's string form, holding the value under the column name
			// and its length under length, e.g. {name=..., length=300}; the order of the two
			// entries in a line is not fixed.
			Map<String,Object> row = new HashMap<String, Object>();
			row.put(columnname, value);
			row.put("length", valueLength);
			sb.append(row);
			sb.append("\n");
		}
		// Results are read in full and closed before deciding whether to throw, so the exception
		// leaves no statement from this call open.
		rs.close();
		st.close();
		// Example: two names of 300 and 280 characters against 255 give a two-line list and an
		// exception naming the table and the 255 limit.
		if (sb.length() > 0)
			throw new Exception("The following values from table '"+tablename+"' exceed the "+length+" character limit.\n"+sb);
	}
	
}
