/*
 * Swing table listing the trips of a business, with multi-row selection, a popup menu and invoiced
 * rows drawn in grey. bindBusiness creates the model, applies the saved column layout and sort,
 * and registers one listener with the business, client, project and trip DAOs. unbindBusiness
 * removes that listener, and bindBusiness calls it first, so rebinding to another business never
 * leaves the old listener registered. Column layout changes are written back to settings as they
 * happen.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.lang.Distance;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.RunMode;
import com.branolio.util.dialogs.TableSortPersistence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

class TripTable extends StripedTable {
	private BusinessTripsTableModel tripModel;
	/**
	 * Set only while bound; unbindBusiness uses it to unregister from the same four DAOs.
	 */
	private TripsDaoListener daoListener;
	/**
	 * Null before the first bind and after an unbind, and isColumnVisible then answers false.
	 */
	private ColumnVisibilityManager columnBinder;
	
	public TripTable() {
		super();
		// The initial width follows the saved window width minus 20 pixels; e.g. a 1200-pixel
		// window gives a 1180-pixel viewport.
		int viewportWidth = (int)AppSettings.getInstance().getRectangle(com.branolio.config.AppSettings.windowBounds).getWidth() - 20;
		setPreferredScrollableViewportSize(new Dimension(viewportWidth, 100));
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setupRenderers();
		registerPopupMenu();
	}
	
	private void setupRenderers() {		
		setDefaultRenderer(Client.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object theValue) {
				// Clients and projects are shown by name, with N/A for a missing value.
				setText(theValue == null ? "N/A" : ((Client)theValue).getName());
			}
		});
		setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object theValue) {
				setText(theValue == null ? "N/A" : ((Project)theValue).getName());
			}
		});
		setDefaultRenderer(Distance.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object theValue) {
				// Distances are right-aligned like numbers.
				if (theValue != null) {
					setText(theValue.toString());
					setHorizontalAlignment(SwingConstants.RIGHT);
				}
			}
		});
		setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
			@Override
			protected void setValue(Object theValue) {
				setText(theValue == null ? "" : toYesNo((Boolean)theValue));
				setHorizontalAlignment(SwingConstants.CENTER);
			}

			private String toYesNo(boolean theBoolean) {
				return theBoolean ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
			}
		});
	}
	
	@Override
	protected void showPopup(Component theInvoker, int x, int y) {
		List selectedTrips = getSelectedRowValues();
		// With at most one row selected, the popup acts on the row under the pointer. With several
		// selected, the whole selection is kept and passed to the menu.
		if (selectedTrips.size() <= 1) {
			int row = rowAtPoint(new Point(x, y));
			getSelectionModel().setSelectionInterval(row, row);
			Trip theTrip = (Trip)getSelectedRowValue(); // Fetch it again, the selection was just set to the clicked row
			// Null when no row ends up selected, and then no menu is shown.
			if (theTrip != null) {
				new TripPopupMenu(theTrip, this).show(theInvoker, x, y);
			}
		} else if (selectedTrips.size() > 1) {
			new TripPopupMenu(selectedTrips, this).show(theInvoker, x, y);		
		}
	}
	
	public void bindBusiness(Business theBusiness, Filter2 theTripFilter) {
		// Removing the previous listener first keeps a rebind from leaving duplicate registrations
		// on the DAOs.
		unbindBusiness();
		tripModel = new BusinessTripsTableModel(theBusiness, theTripFilter);
		setModel(tripModel);
		columnBinder = new ColumnVisibilityManager(this);
		// Billing columns follow the business's billing setting, and creator columns are hidden in
		// STANDALONE mode.
		columnBinder.setColumnsShown(tripModel.getBillingColumnIds(), theBusiness.isBillingEnabled());
		columnBinder.setColumnsShown(tripModel.getCreatorColumnIds(), !AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));
		// The defaults are set first and the saved layout is applied on top of them.
		columnBinder.restoreDefaults();
		columnBinder.loadSettings(AppSettings.getInstance().getString(com.branolio.config.AppSettings.tripsColumnsSettings));
		columnBinder.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Every column layout change rewrites the saved settings string.
				AppSettings.getInstance().setValue(com.branolio.config.AppSettings.tripsColumnsSettings, columnBinder.saveSettings());					
			}
		});
		// One listener serves all four DAOs and is given the model and the column manager.
		daoListener = new TripsDaoListener(this, tripModel, columnBinder);
		DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
		daoAccess.getBusinessDAO().addBusinessDAOListener(daoListener);
		daoAccess.getClientDAO().addClientDAOListener(daoListener);
		daoAccess.getProjectDAO().addProjectDAOListener(daoListener);
		daoAccess.getTripDAO().addTripDAOListener(daoListener);
		// The saved sort is applied first; after that, sort changes are stored under the same two
		// settings keys.
		TableSortPersistence.restoreSortState(this, com.branolio.config.AppSettings.tripsSortingColumn, com.branolio.config.AppSettings.tripsSortingOrder);
		TableSortPersistence.bindSortListener(this, com.branolio.config.AppSettings.tripsSortingColumn, com.branolio.config.AppSettings.tripsSortingOrder);		
	}
	
	public void unbindBusiness() {
		if (columnBinder != null) {
			// The column manager rebuilds the columns before it is dropped; a second unbind finds
			// both fields null and does nothing.
			columnBinder.rebuildColumns();
			columnBinder = null;
		}
		if (daoListener != null) {
			DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
			daoAccess.getBusinessDAO().removeBusinessDAOListener(daoListener);
			daoAccess.getClientDAO().removeClientDAOListener(daoListener);
			daoAccess.getProjectDAO().removeProjectDAOListener(daoListener);
			daoAccess.getTripDAO().removeTripDAOListener(daoListener);
			daoListener = null;
		}
	}
	
	public boolean isColumnVisible(Object theColumnId) {
		if (columnBinder != null)
			return columnBinder.isVisible(theColumnId);
		else
			return false;
	}
	
	@Override
	protected Color getRowColor(int rowIndex,
			Color defaultColor) {
		// -1 is guarded because it names no row; invoiced trips are drawn in grey and all other
		// rows keep the default colour.
		if (rowIndex != -1) {
			Trip trip = (Trip)getRowValue(rowIndex);
			if (trip.isInvoiced()) {
				return Color.GRAY;
			}
		}
		return defaultColor;
	}
	
}
