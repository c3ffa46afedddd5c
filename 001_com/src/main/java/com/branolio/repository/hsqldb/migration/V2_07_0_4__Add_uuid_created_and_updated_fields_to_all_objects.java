/*
 * Adds uuid, created and updated columns to each of ten listed tables. For every table, uuid is
 * added as nullable, fillUuids gives each existing row a random UUID, and then the column is made
 * NOT NULL. created goes through the same add, fill and constrain order, using one shared
 * timestamp. updated is added without values. Filling each column before its NOT NULL step lets
 * the existing rows meet the constraint.
 */
package com.branolio.repository.hsqldb.migration;

import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class V2_07_0_4__Add_uuid_created_and_updated_fields_to_all_objects implements
		JdbcMigration {

	@Override
	public void migrate(Connection connection) throws Exception {
		String[] tables = new String[] {
				"business",
				"client",
				"invoice",
				"item",
				"payment",
				"project",
				"catalogitem",
				"tax",
				"taxgroup",
				"timeentry"
		};
		
		// Taken once, so every existing row in all ten tables gets the same created value.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		
		for (String tableName : tables) {
			
			// VARCHAR(36) holds UUID.toString() exactly: 32 hex digits plus 4 hyphens.
			PreparedStatement addUUIDColumn = connection.prepareStatement("ALTER TABLE "+tableName+" ADD uuid VARCHAR(36)");
			try {
				addUUIDColumn.executeUpdate();
			} finally {
				addUUIDColumn.close();
			}
			
			fillUuids(connection, tableName);
			
			PreparedStatement setUUIDColumnNotNull = connection.prepareStatement("ALTER TABLE "+tableName+" ALTER COLUMN uuid SET NOT NULL");
			try {
				setUUIDColumnNotNull.executeUpdate();
			} finally {
				setUUIDColumnNotNull.close();
			}
			
			PreparedStatement addCreatedColumn = connection.prepareStatement("ALTER TABLE "+tableName+" ADD created TIMESTAMP");
			try {
				addCreatedColumn.executeUpdate();
			} finally {
				addCreatedColumn.close();
			}
			
			PreparedStatement fillCreatedColumn = connection.prepareStatement("UPDATE "+tableName+" SET created = ?");
			fillCreatedColumn.setTimestamp(1, now);
			try {
				fillCreatedColumn.executeUpdate();
			} finally {
				fillCreatedColumn.close();
			}
			
			PreparedStatement setCreatedColumnNotNull = connection.prepareStatement("ALTER TABLE "+tableName+" ALTER COLUMN created SET NOT NULL");
			try {
				setCreatedColumnNotNull.executeUpdate();
			} finally {
				setCreatedColumnNotNull.close();
			}
			
			// updated gets no NOT NULL step, so existing rows keep it null.
			PreparedStatement addUpdatedColumn = connection.prepareStatement("ALTER TABLE "+tableName+" ADD updated TIMESTAMP");
			try {
				addUpdatedColumn.executeUpdate();
			} finally {
				addUpdatedColumn.close();
			}
		}
	}

	/**
	 * Expects each table's key column to be the table name plus id, e.g. invoiceid for invoice.
	 * All ids are read and the query is closed before any update runs, and each row gets its own
	 * fresh UUID.
	 */
	private static void fillUuids(Connection connection, String tableName) throws Exception {
		List<Long> identifiers = new ArrayList<Long>();

		Statement st = connection.createStatement();
		ResultSet resultSet = st.executeQuery("SELECT "+tableName+"id FROM "+tableName);
		while (resultSet.next()) {
			Long businessId = resultSet.getLong(1);
			identifiers.add(businessId);
		}
		st.close();
		resultSet.close();
		
		for (Long identifier : identifiers) {
			PreparedStatement ps = connection.prepareStatement("UPDATE "+tableName+" SET uuid = ? WHERE "+tableName+"id = ?");
			ps.setString(1, UUID.randomUUID().toString());
			ps.setLong(2, identifier);
			try {
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		}
	}

}
