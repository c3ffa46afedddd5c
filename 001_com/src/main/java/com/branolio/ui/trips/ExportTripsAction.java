/*
 * Exports all trips in the repository data through TripExportAction. Each call builds a fresh
 * StripedTable that is never shown, backed by a BusinessTripsTableModel. It applies the same
 * column visibility rules as the trips view, sorts the rows by date, and hands the table to the
 * exporter with the localised action title.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.repository.Repository;
import com.branolio.ui.RunMode;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

public class ExportTripsAction extends BaseAction {

	
	public ExportTripsAction() {
		super(I18nSupport.getStringWithEllipsis("trips.action.export"));
		// No icon for this action
		putValue(Action.SMALL_ICON, null);
	}

	@Override
	public void actionPerformed(ActionEvent theEvent) {
		StripedTable table = createExportTable();
		TripExportAction.exportTrips(table, I18nSupport.getString("trips.action.export"));
	}
	
	private static StripedTable createExportTable() {
		StripedTable result = new StripedTable();
		// Filter2.ANY is passed where the trips view passes its own trip filter.
		BusinessTripsTableModel model = new BusinessTripsTableModel(Repository.getInstance().getData(), Filter2.ANY);
		result.setModel(model);
		ColumnVisibilityManager columnBinder = new ColumnVisibilityManager(result);
		columnBinder.hideColumns(model.getHiddenByDefaultColumnIds());
		columnBinder.setColumnsShown(model.getBillingColumnIds(), Repository.getInstance().getData().isBillingEnabled());
		// Billing columns follow the data's billing setting; creator columns are shown in every
		// run mode except STANDALONE.
		columnBinder.setColumnsShown(model.getCreatorColumnIds(), !AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));
		// Sort by trip date (ascending)
		int modelIndex = result.getColumn("trip.date").getModelIndex();
		result.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(modelIndex, SortOrder.ASCENDING)));
		return result;
	}
}
