package com.branolio.ui.trips;

import com.branolio.common.filter.Filter;
import com.branolio.common.lang.Distance;
import com.branolio.common.lang.DistanceTotal;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.common.I18nSupport;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Trip;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.widgets.TableSortSync;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.joda.time.Duration;

/**
 * The table present main information of the trips of a business.
 * 
 * 
 */
@SuppressWarnings("serial")
class TripTable extends StripedTable {

  /**
   * Null until loadBusiness runs; the totals then fall back to empty values.
   */
  private BusinessTripsModel tripModel;

  private TripsListener tripListener;

  private TableColumnManager columnController;

  public TripTable() {
    // The viewport width follows the saved main window width less 20 pixels: a 1000 wide window
    // gives 980. The height is a fixed 100.
    int width = (int) Settings.getInstance().getRectangle(PreferenceKeys.uiWindowBounds)
        .getWidth() - 20;

    setPreferredScrollableViewportSize(new Dimension(width, 100));

    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

    // install cell renderers
    installRenderers();

    // add popup menu
    registerPopupMenu();
  }

  /**
   * Renderers are chosen by column class, so each one covers every column of that model type.
   * Missing clients and projects show N/A.
   */
  private void installRenderers() {
    // the renderer for clients
    setDefaultRenderer(Client.class, new DefaultTableCellRenderer() {

      @Override
      protected void setValue(Object value) {
        setText(value == null ? "N/A" : ((Client) value).getName());
      }

    });

    // the renderer for projects
    setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {

      @Override
      protected void setValue(Object value) {
        setText(value == null ? "N/A" : ((Project) value).getName());
      }

    });

    // the renderer for duration
    setDefaultRenderer(Duration.class, new DefaultTableCellRenderer() {

      @Override
      protected void setValue(Object value) {
        if (value != null) {
          setText(DurationFormat.formatClock(((Duration) value).getStandardSeconds(), false));
          setHorizontalAlignment(JLabel.RIGHT);
        }
      }

    });

    // the renderer for distance
    setDefaultRenderer(Distance.class, new DefaultTableCellRenderer() {

      @Override
      protected void setValue(Object value) {
        if (value != null) {
          setText(value.toString());
          setHorizontalAlignment(JLabel.RIGHT);
        }
      }

    });

    // the boolean renderer
    setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {

      @Override
      protected void setValue(Object value) {
        setText(value == null ? "" : booleanText(((Boolean) value).booleanValue()));
        setHorizontalAlignment(JLabel.CENTER);
      }

      private String booleanText(boolean value) {
        return value ? I18nSupport.getString("common.action.yes") : I18nSupport
            .getString("common.action.no");
      }

    });
  }

  @Override
  protected void showPopup(Component invoker, int x, int y) {
    // show a popup menu for the single selected item
    List selectedValues = getSelectedRowValues();

    // With exactly one row selected, the selection moves to the clicked row and the menu is built
    // for that trip. With several, the menu covers all of them and the selection is kept. With
    // none, no menu is shown.
    if (selectedValues.size() == 1) {
      // set the selection on the clicked item
      int row = rowAtPoint(new Point(x, y));
      getSelectionModel().setSelectionInterval(row, row);

      Trip trip = (Trip) getSelectedRowValue();
      if (trip != null) {
        new TripPopupMenu(trip).show(invoker, x, y);
      }
    }
    // show a popup menu for multiple selected items
    else if (selectedValues.size() > 1) {
      new TripPopupMenu(selectedValues).show(invoker, x, y);
    }

  }

  /**
   * Loads trips data for the given business.
   * 
   * @param theBusiness the business
   * @param filter the trip filter
   */
  public void loadBusiness(Business theBusiness, Filter filter) {
    // Drops the previous business's column manager and DAO listeners first, so switching
    // businesses never leaves two listener sets attached.
    unbindListeners();

    tripModel = new BusinessTripsModel(theBusiness, filter);
    setModel(tripModel);

    // create the column manager
    columnController = new TableColumnManager(this);
    // hide summary columns if billing is not enabled
    columnController
        .setColumnsVisible(tripModel.getSummaryColumnIds(), theBusiness.isBillingEnabled());
    // Saved column settings are loaded after the defaults, so the user's layout is what shows.
    columnController.resetToDefault();
    // load column settings
    columnController.loadSettings(Settings.getInstance().getString(
        PreferenceKeys.uiTripsColumnsSettings));

    // Every column change is written straight back to the settings.
    columnController.addChangeListener(new ChangeListener() {

      @Override
      public void stateChanged(ChangeEvent e) {
        Settings.getInstance().setValue(PreferenceKeys.uiTripsColumnsSettings,
            columnController.saveSettings());
      }

    });

    // listen to updates in the trips
    tripListener = new TripsListener(this, tripModel, columnController);
    // install listener
    DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
    // unbindListeners must detach from these same four DAOs.
    daoAccess.getBusinessDAO().addBusinessDAOListener(tripListener);
    daoAccess.getClientDAO().addClientDAOListener(tripListener);
    daoAccess.getProjectDAO().addProjectDAOListener(tripListener);
    daoAccess.getTripDAO().addTripDAOListener(tripListener);

    // restore sort status
    TableSortSync.restoreSortState(this, PreferenceKeys.uiTripsSortingColumn,
        PreferenceKeys.uiTripsSortingOrder2);
    // Bound after the restore, so the restore itself is not reported to this listener.
    TableSortSync.bindSortListener(this, PreferenceKeys.uiTripsSortingColumn,
        PreferenceKeys.uiTripsSortingOrder2);
  }

  /*
   * Un-binds all listeners so that other business's trip changes won't affect
   * this table.
   */
  public void unbindListeners() {
    // Can run any number of times: each part is detached once and its field cleared, so a second
    // call does nothing.
    if (columnController != null) {
      columnController.uninstall();
      columnController = null;
    }

    if (tripListener != null) {
      // remove listener
      DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
      daoAccess.getBusinessDAO().removeBusinessDAOListener(tripListener);
      daoAccess.getClientDAO().removeClientDAOListener(tripListener);
      daoAccess.getProjectDAO().removeProjectDAOListener(tripListener);
      daoAccess.getTripDAO().removeTripDAOListener(tripListener);
      tripListener = null;
    }
  }

  /**
   * Checks if the given item is contained in the table.
   * 
   * @param item the item
   * @return true if the given item is contained in the table; false, otherwise.
   */
  public boolean containsItem(Object item) {
    if (columnController != null) {
      return columnController.isColumnVisible(item);
    }
    return false;
  }

  /**
   * Gets total traveled distance.
   * 
   * @return total traveled distance.
   */
  public DistanceTotal getTotalDistance() {
    // Before any business is loaded, these totals are empty values, not null.
    if (tripModel != null) {
      return tripModel.getTotalDistance();
    }
    return new DistanceTotal();
  }

  /**
   * Gets total trip duration.
   * 
   * @return total trip duration.
   */
  public Duration getTotalDuration() {
    if (tripModel != null) {
      return tripModel.getTotalDuration();
    }
    return new Duration(0L);
  }

  /**
   * Gets total trips' values summed up.
   * 
   * @return trips values summed up
   */
  public MoneyBag getTotalMoney() {
    if (tripModel != null) {
      return tripModel.getTotalMoney();
    }
    return new MoneyBag();
  }

  /*
   * The row color to show invoiced trips in gray.
   */
  @Override
  protected Color getRowColor(int row, Color rowColor) {
    // Row -1 has no trip behind it and keeps the stripe color.
    if (row == -1) {
      return rowColor;
    }
    Trip trip = (Trip) getRowValue(row);
    return trip.isInvoiced() ? Color.GRAY : rowColor;
  }
}
