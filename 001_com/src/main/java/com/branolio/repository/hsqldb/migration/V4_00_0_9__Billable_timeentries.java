/*
 * Reuses the V3_03_0_2 migration to add timeentry.billable, but calls it only when that column is
 * missing. Otherwise it logs that the earlier migration already did the work.
 */
package com.branolio.repository.hsqldb.migration;

import java.sql.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class V4_00_0_9__Billable_timeentries
		extends
		V3_03_0_2__Billable_timeentries {

	private static Logger logger = LoggerFactory
			.getLogger(V4_00_0_9__Billable_timeentries.class.getName());


	@Override
	public void migrate(Connection connection) throws Exception {
		if (!MigrationUtils.isColumnDefinedInTable(connection, "billable", "timeentry"))
			super.migrate(connection);				
		else
			logger.warn("There's nothing to migrate. The billable column was already added by "	+ V3_03_0_2__Billable_timeentries.class.getName() + ".");
	}

}
