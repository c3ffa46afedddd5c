package com.branolio.ui.trips;

import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.data.TripRate;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for trip rate table.
 *
 */
@SuppressWarnings("serial")
class TripRateTableModel extends FilteredTableModel {

  private List<TripRate> rates;

  /**
   * Constructor.
   *
   * @param rates rate list contained in trip rate table
   */
  public TripRateTableModel(List<TripRate> rates) {
    // The list is kept, not copied: add and remove write through to the caller's list.
    this.rates = rates;
    refresh();
  }

  @Override
  public void add(Object obj) {
    super.add(obj);
    rates.add((TripRate) obj);
  }

  @Override
  public void remove(Object obj) {
    super.remove(obj);
    rates.remove((TripRate) obj);
  }

  /**
   * Returns a copy, so callers cannot change the model's list through it.
   */
  @Override
  protected List getAllObjects() {
    // a copy of the rates in the order they were added
    return new ArrayList(rates);
  }

  @Override
  protected String[] createColumnNames() {
    return new String[] { I18nSupport.getString("trip.rate"),
        I18nSupport.getString("trip.rate.enabled") };
  }

  @Override
  protected Class<?>[] createColumnTypes() {
    return new Class<?>[] { TripRate.class, Boolean.class };
  }

  @Override
  protected Object[] getColumnValue(Object element) {
    TripRate rate = (TripRate) element;
    return new Object[] { rate, rate.getEnabled() };
  }

}
