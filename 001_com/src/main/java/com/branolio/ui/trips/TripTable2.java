/*
 * Shows the trips of one project as a striped table with several rows selectable at once.
 * setProject builds the model, registers a listener with the trip DAO, restores and binds the
 * saved sort order, and sets up column visibility from saved settings. releaseListeners undoes the
 * DAO registration and drops the column manager. Each setProject call replaces the stored listener
 * reference, so releaseListeners must run before the next setProject or before the table is
 * discarded, or the old listener stays registered. Custom renderers format distances, yes/no flags
 * and trip rates, and invoiced trips are drawn in gray.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.Distance;
import com.branolio.common.money.Money;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.ui.RunMode;
import com.branolio.util.dialogs.TableSortPersistence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

public class TripTable2 extends StripedTable {

    private ProjectTripsTableModel tableModel;
    private TripListAdapter tripListener;
    private ColumnVisibilityManager filterControl;

    public TripTable2() {
        super();

        // The preferred width is the saved window width minus the saved clients width minus a 48
        // pixel margin. For example, a 1200 pixel window with a 300 pixel clients width gives 852.
        int width = (int) AppSettings.getInstance().getRectangle(com.branolio.config.AppSettings.windowBounds).getWidth() - AppSettings.getInstance().getInt(com.branolio.config.AppSettings.clientsWidth) - 48;
        setPreferredScrollableViewportSize(new Dimension(width, 100));
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setupRenderers();
        registerPopupMenu();
    }

    private void setupRenderers() {
        // Distances are right-aligned using their own toString text.
        setDefaultRenderer(Distance.class, new DefaultTableCellRenderer() {

            protected void setValue(Object value) {
                if(null != value) {
                    setText(value.toString());
                    setHorizontalAlignment(RIGHT);
                }
            }
        });

        setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {

            protected void setValue(Object value) {

                // A null flag shows as an empty cell. Otherwise the cell shows the localized yes
                // or no word.
                setText(value == null ? "" : formatBoolean(((Boolean) value).booleanValue()));
                setHorizontalAlignment(CENTER);
            }

            private String formatBoolean(boolean value) {
                return (value) ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
            }
        });

        setDefaultRenderer(TripRate.class, new DefaultTableCellRenderer() {

            protected void setValue(Object value) {
                TripRate rate = (TripRate) value;
                if (rate != null) {
                    Money myMoney = rate.getPrice();
                    // The rate price is shown with exactly three fraction digits, so small
                    // per-unit prices are not rounded away.
                    myMoney.setMinimumFractionDigits((byte) 3);
                    myMoney.setMaximumFractionDigits((byte) 3);
                    // The text is the rate name followed by the price and the distance unit code
                    // in parentheses, separated by a slash.
                    setText(new StringBuilder().append(rate.getName()).append(" (").append(myMoney).append(" / ").append(rate.getDistanceUnit().getCode()).append(")").toString());
                } else {
                    setText("");
                }
                setHorizontalAlignment(LEFT);
            }
        });
    }

    /**
     * With at most one row selected, the selection first moves to the row under the pointer. With
     * several rows selected, the selection is kept and the menu acts on all of them.
     */
    protected void showPopup(Component component, int x, int y) {
        List<Trip> trips = (List<Trip>) getSelectedRowValues();
        if (trips.size() <= 1) {
            int row = rowAtPoint(new Point(x, y));
            // With one row or none selected, the right-clicked row becomes the only selection. The
            // menu is then built for that single trip, and no menu appears if no trip ends up
            // selected.
            getSelectionModel().setSelectionInterval(row, row);
            Trip trip = (Trip) getSelectedRowValue();
            if (trip != null) {
                new TripPopupMenu(trip, this).show(component, x, y);
            }
        } else if (trips.size() > 1) {
            new TripPopupMenu(trips, this).show(component, x, y);
        }
    }

    public void releaseListeners() {
        if (filterControl != null) {
            // Columns are rebuilt before the manager reference is dropped, and matchesFilter
            // returns false after that.
            filterControl.rebuildColumns();
            filterControl = null;
        }

        if(tripListener != null) {
            Repository.getInstance().getDAOAccess().getTripDAO().removeTripDAOListener(tripListener);
            tripListener = null;
        }
    }

    public void setProject(Project project) {
        // Each call builds a fresh model for the given project and installs it on the table.
        tableModel = new ProjectTripsTableModel(project);
        setModel(tableModel);

        // The listener gets both the table and the model, so DAO trip changes can reach this
        // model.
        tripListener = new TripListAdapter(this, tableModel);
        Repository.getInstance().getDAOAccess().getTripDAO().addTripDAOListener(tripListener);

        // The sort order is restored from the two settings keys first. The sort listener is then
        // bound so that later sort changes are written back to the same keys.
        TableSortPersistence.restoreSortState(this, com.branolio.config.AppSettings.projectTripSortingColumn, com.branolio.config.AppSettings.projectTripSortingOrder);
        TableSortPersistence.bindSortListener(this, com.branolio.config.AppSettings.projectTripSortingColumn, com.branolio.config.AppSettings.projectTripSortingOrder);

        filterControl = new ColumnVisibilityManager(this);
        // Billing columns are shown only when the project's business has billing enabled.
        filterControl.setColumnsShown(tableModel.getBillingColumnIds(), project.getClient().getBusiness().isBillingEnabled());
        // Creator columns are hidden when the saved application mode equals the standalone run
        // mode.
        filterControl.setColumnsShown(tableModel.getCreatorColumnIds(), !AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));

        // Defaults are applied first, so the saved column settings loaded next override them.
        filterControl.restoreDefaults();
        filterControl.loadSettings(AppSettings.getInstance().getString(com.branolio.config.AppSettings.projectTripColumnsSettings));
        filterControl.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                // Every column visibility change is saved to settings right away.
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTripColumnsSettings, filterControl.saveSettings());
            }
        });
    }

    public boolean matchesFilter(Object stateObject) {

        // Returns false until setProject has created the column manager, and again after
        // releaseListeners.
        if (filterControl != null) {
            return filterControl.isVisible(stateObject);
        }

        return false;
    }

    protected Color getRowColor(int row, Color color) {

        // A row of -1 means there is no row, so the base color is kept. Otherwise an invoiced
        // trip's row is drawn gray in place of the stripe color.
        if (row != -1) {
            Trip trip = (Trip) getRowValue(row);
            if (trip.isInvoiced()) {
                return Color.GRAY;
            }
        }

        return color;
    }
}
