/*
 * Ensures the recurringinvoice and recurringinvoiceitem tables exist, then brings them to the
 * version-4 layout: UUID columns become binary, and a creatorid column and a journalentryid column
 * are added to each. migrate runs these steps in a fixed order, because addJournalEntryIdColumn
 * reads uuid as bytes and so depends on the earlier binary conversion. Each journal entry id comes
 * from MigrationUtils.getNextJournalEntryId and is handed out one per existing row.
 */
package com.branolio.repository.hsqldb.migration;

import com.branolio.common.lang.UuidBytes;
import com.googlecode.flyway.core.api.migration.jdbc.JdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class V4_00_0_29__Add_recurring_invoices_to_clients implements
		JdbcMigration {

	/**
	 * Classpath location of the SQL that creates the recurring invoice tables; it is read through
	 * the system class loader.
	 */
	private static final String RECURRING_INVOICES_SCRIPT = "com/branolio/repository/hsqldb/migration/V3_04_0_1__Add_recurring_invoices_to_clients.sql";

	@Override
	public void migrate(Connection connection) throws Exception {
		// The import runs only when the table is absent; every later step runs either way.
		if (!MigrationUtils.isTableDefined(connection, "recurringinvoice"))
			MigrationUtils
					.importSQL(
							connection,
							ClassLoader
									.getSystemClassLoader()
									.getResourceAsStream(RECURRING_INVOICES_SCRIPT));

		// Must run before addJournalEntryIdColumn, which reads uuid with getBytes and decodes it
		// with UuidBytes.toUuid.
		V4_00_0_15__Convert_UUID_to_binary.convertUuidVarcharToBinary(connection,
				"recurringinvoice");
		V4_00_0_15__Convert_UUID_to_binary.convertUuidVarcharToBinary(connection,
				"recurringinvoiceitem");

		addCreatorIdColumn(connection, "recurringinvoice");
		addCreatorIdColumn(connection, "recurringinvoiceitem");

		addJournalEntryIdColumn(connection, "recurringinvoice");
		addJournalEntryIdColumn(connection, "recurringinvoiceitem");

	}

	/**
	 * Adds the column, then the foreign key to person(personid), then sets creatorid to 1 on every
	 * existing row; the constraint is added first, so the update only succeeds if a person with id
	 * 1 exists.
	 */
	private static void addCreatorIdColumn(Connection connection, String tableName)
			throws Exception {
		PreparedStatement statement = connection
				.prepareStatement("ALTER TABLE "
						+ tableName
						+ " ADD creatorid BIGINT");
		try {
			statement.executeUpdate();
		} finally {
			statement.close();
		}
		statement = connection
				.prepareStatement("ALTER TABLE "
						+ tableName
						+ " ADD CONSTRAINT fk_" + tableName + "_creatorid FOREIGN KEY(creatorid) REFERENCES person(personid)");
		try {
			statement.executeUpdate();
		} finally {
			statement.close();
		}		
		statement = connection.prepareStatement("UPDATE " + tableName	+ " SET creatorid=1");
		try {
			statement.executeUpdate();
		} finally {
			statement.close();
		}
	}

	/**
	 * Gives every existing row its own new journal entry of the table's type and stores that
	 * entry's id in the new journalentryid column; the counter is incremented before use, so with
	 * a next id of 10 and two rows the entries get 11 and 12.
	 */
	private static void addJournalEntryIdColumn(Connection connection,
			String tableName2) throws Exception {
		long nextJournalEntryId = MigrationUtils
				.getNextJournalEntryId(connection);

		PreparedStatement statement = connection
				.prepareStatement("ALTER TABLE "
						+ tableName2
						+ " ADD journalentryid BIGINT");
		try {
			statement.executeUpdate();
		} finally {
			statement.close();
		}

		// Row id to journal id pairs are collected first so the UPDATE pass runs after the SELECT
		// result set is closed.
		Map<Long, Long> ids = new HashMap<Long, Long>();

		Statement st = connection.createStatement();
		ResultSet rs = st.executeQuery("SELECT " + tableName2 + "id, uuid FROM "
				+ tableName2);

		PreparedStatement st3 = connection
				.prepareStatement("INSERT INTO journalentry(id,date,uuid,type,operation,oldvalue) VALUES (?,?,?,?,0,NULL)");

		while (rs.next()) {
			Long id = rs.getLong(1);
			byte[] uuid = rs.getBytes(2);

			// The bytes are decoded to a UUID and re-encoded, so the stored value goes through
			// UuidBytes in both directions.
			UUID uuidEntity = UuidBytes.toUuid(uuid);

			nextJournalEntryId++;

			st3.setLong(1, nextJournalEntryId);
			st3.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			st3.setBytes(3, UuidBytes.toBytes(uuidEntity));
			// The journal entry type is the table name itself, for example recurringinvoice.
			st3.setString(4, tableName2);
			st3.executeUpdate();

			ids.put(id, nextJournalEntryId);
		}

		st3.close();
		st.close();
		rs.close();

		PreparedStatement st2 = connection.prepareStatement("UPDATE "
				+ tableName2 + " SET journalentryid = ? WHERE " + tableName2
				+ "id = ?");
		for (Long id : ids.keySet()) {
			Long journalEntryId = ids.get(id);

			st2.setLong(1, journalEntryId);
			st2.setLong(2, id);
			st2.executeUpdate();
		}
		st2.close();
	}

}
