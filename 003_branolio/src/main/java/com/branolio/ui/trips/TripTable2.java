/*
 * Shows one project's trips in a striped, multi-select table and keeps it in step with the trip
 * data store. load builds the trips model for a project, registers a listener with the trip DAO,
 * restores the saved sort and column layout, and persists later column changes. dispose removes
 * that listener and the column manager, so each load should be paired with a dispose. Renderers
 * format durations, distances, booleans and trip rates, invoiced rows are drawn gray, and
 * right-clicks open a trip popup menu for the selection. The total getters return empty values
 * until a project has been loaded.
 */
package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceTotal;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.widgets.TableSortSync;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.joda.time.Duration;

public class TripTable2 extends StripedTable
{
    private ProjectTripsModel model;
    private ProjectTripListener tripListener;
    private TableColumnManager columnFilter;

    public TripTable2()
    {
        // The viewport width is the saved window width minus the saved client tree width minus a
        // fixed 48 pixels; for example, a 1200-pixel window with a 250-pixel tree gives 1200 - 250
        // - 48 = 902 pixels, at a preferred height of 100.
        int registrationWidth = (int) Settings.getInstance().getRectangle(PreferenceKeys.uiWindowBounds).getWidth();
        int tree = Settings.getInstance().getInt(PreferenceKeys.uiClientsWidth);
        int modifier = 48;
        int tableWidth = registrationWidth - tree - modifier;
        setPreferredScrollableViewportSize(new Dimension(tableWidth, 100));
        setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        registerRenderers2();
        registerPopupMenu();
    }

    /**
     * Registers cell renderers for various classes.
     */
    private void registerRenderers2()
    {
        // Renderers are installed per column class, so each applies to every column whose model
        // reports that class; durations are shown as a clock string built from whole seconds and
        // right-aligned like the distances below.
        setDefaultRenderer(Duration.class, new DefaultTableCellRenderer()
        {
            @Override
            protected void setValue(Object object)
            {
                if (object != null)
                {
                    setText(DurationFormat.formatClock(((Duration) object).getStandardSeconds(), false));
                    setHorizontalAlignment(SwingConstants.RIGHT);
                }
            }
        });

        setDefaultRenderer(Distance.class, new DefaultTableCellRenderer()
        {
            @Override
            protected void setValue(Object object)
            {
                if (object != null)
                {
                    setText(object.toString());
                    setHorizontalAlignment(SwingConstants.RIGHT);
                }
            }
        });

        setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer()
        {
            @Override
            protected void setValue(Object object)
            {
                // Null shows as an empty cell; true and false map to the localized yes and no
                // texts, centered.
                setText(object == null ? "" : yesNoText(((Boolean) object).booleanValue()));
                setHorizontalAlignment(SwingConstants.CENTER);
            }

            private String yesNoText(boolean value)
            {
                return (value ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no"));
            }
        });

        setDefaultRenderer(TripRate.class, new DefaultTableCellRenderer()
        {
            @Override
            protected void setValue(Object object)
            {
                TripRate tripRate = (TripRate) object;
                if (tripRate != null)
                {
                    Money price = tripRate.getPrice();
                    // Setting both the minimum and the maximum to three fixes the price at exactly
                    // three decimals; the label is the rate name followed by the price per
                    // distance unit code in parentheses.
                    price.setMinimumFractionDigits(3);
                    price.setMaximumFractionDigits(3);
                    setText(tripRate.getName() + " (" + price + " / " + tripRate.getDistanceUnit().getCode() + ")");
                }
                else
                {
                    // The text is cleared explicitly for a null rate, because the renderer
                    // component is reused across cells and would otherwise keep the previous
                    // cell's label.
                    setText("");
                }
                setHorizontalAlignment(SwingConstants.LEFT);
            }
        });
    }

    @Override
    protected void showPopup(Component component, int x, int y)
    {
        List<Object> trips = getSelectedRowValues();
        // An empty selection shows no menu; when several rows are selected, they are handed to the
        // menu as a list without changing the selection.
        if (trips.size() == 1)
        {
            // if only one trip is selected,
            // also make that trip the selection the user right-clicked over
            int row = rowAtPoint(new Point(x, y));
            getSelectionModel().setSelectionInterval(row, row);
            Trip trip = (Trip)getSelectedRowValue();
            // getSelectedRowValue can yield null, and then no menu appears.
            if (trip != null)
            {
                new TripPopupMenu(trip).show(component, x, y);
            }
        }
        else if (trips.size() > 1)
        {
            new TripPopupMenu(trips).show(component, x, y);
        }
    }

    public void dispose()
    {
        // Both fields are set to null after release, so calling dispose twice, or before load,
        // does nothing further.
        if (columnFilter != null)
        {
            columnFilter.uninstall();
            columnFilter = null;
        }

        if (tripListener != null)
        {
            Repository.getInstance().getDAOAccess().getTripDAO().removeTripDAOListener(tripListener);
            tripListener = null;
        }
    }

    public void load(Project project)
    {
        // The model is installed before the listener is created because the listener is handed
        // both this table and the model.
        model = new ProjectTripsModel(project);
        setModel(model);
        tripListener = new ProjectTripListener(this, model);
        Repository.getInstance().getDAOAccess().getTripDAO().addTripDAOListener(tripListener);
        // Sort state is restored before the sort listener is bound, so only later sorting by the
        // user reaches the sort preference keys.
        TableSortSync.restoreSortState(this, PreferenceKeys.uiProjectTripSortingColumn, PreferenceKeys.uiProjectTripSortingOrder);
        TableSortSync.bindSortListener(this, PreferenceKeys.uiProjectTripSortingColumn, PreferenceKeys.uiProjectTripSortingOrder);
        columnFilter = new TableColumnManager(this);
        // Summary columns are shown only when the project's business has billing enabled;
        // resetToDefault and then loadSettings apply the saved column layout on top of the
        // defaults.
        columnFilter.setColumnsVisible(model.getSummaryColumnIds(), project.getClient().getBusiness().isBillingEnabled());
        columnFilter.resetToDefault();
        columnFilter.loadSettings(Settings.getInstance().getString(PreferenceKeys.uiProjectTripColumnsSettings));
        // The change listener is added last, so applying the saved layout above is not written
        // straight back; after that, each column change stores the manager's settings string.
        columnFilter.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                Settings.getInstance().setValue(PreferenceKeys.uiProjectTripColumnsSettings, columnFilter.saveSettings());
            }
        });
    }

    public boolean matchesFilter(Object columnIdentifier)
    {
        // Before load there is no column manager, so every column counts as not matching.
        if (columnFilter != null)
        {
            return columnFilter.isColumnVisible(columnIdentifier);
        }
        return false;
    }

    public DistanceTotal getTotals()
    {
        // Until load has created a model, the three total getters return an empty distance total,
        // a zero duration and an empty money bag.
        if (model != null)
        {
            return model.getTotalDistance();
        }
        return new DistanceTotal();
    }

    public Duration getTotalDuration()
    {
        if (model != null)
        {
            return model.getTotalDuration();
        }
        return new Duration(0);
    }

    public MoneyBag getTotalMoney()
    {
        if (model != null)
        {
            return model.getTotalMoney();
        }
        return new MoneyBag();
    }

    @Override
    protected Color getRowColor(int row, Color defaultColor)
    {
        // A row of -1 means no row and keeps the default color; other rows are looked up as trips,
        // and invoiced trips are drawn gray.
        if (row == -1)
        {
            return defaultColor;
        }
        Trip trip = (Trip) getRowValue(row);
        return trip.isInvoiced() ? Color.GRAY : defaultColor;
    }
}
