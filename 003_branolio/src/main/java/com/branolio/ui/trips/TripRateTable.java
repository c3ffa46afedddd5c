package com.branolio.ui.trips;

import com.branolio.action.ExportTableAction;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.TripRate;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table to display all trip rates of a trip.
 *
 */
@SuppressWarnings("serial")
public class TripRateTable extends StripedTable {

  /**
   * Null until setRates runs. addRate and removeRate need setRates first, while getRates returns
   * an empty list before it.
   */
  private TripRateTableModel rateModel;

  /**
   * Constructor.
   */
  public TripRateTable() {
    setPreferredScrollableViewportSize(new Dimension(500, 100));
    installRenderers();
  }

  private void installRenderers() {
    setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {

      @Override
      protected void setValue(Object value) {
        setText(value == null ? "" : booleanText(((Boolean) value).booleanValue()));
        setHorizontalAlignment(CENTER);
      }

      private String booleanText(boolean value) {
        return value ? I18nSupport.getString("common.action.yes") : I18nSupport
            .getString("common.action.no");
      }

    });

    setDefaultRenderer(TripRate.class, new DefaultTableCellRenderer() {

      @Override
      protected void setValue(Object value) {
        setText(value == null ? "N/A" : value.toString());
      }
    });
  }

  /**
   * Sets trip rate list contained in the table.
   *
   * @param rates trip rate list contained in the table
   */
  public void setRates(List<TripRate> rates) {
    rateModel = new TripRateTableModel(rates);
    setModel(rateModel);
    // add column manager to add export rates table action
    new TableColumnManager(this, Arrays.asList(new Action[] { new ExportTableAction(this) }));
    // Columns are first fitted to their content, then the rate column takes the spare width.
    TableColumnManager.autoSizeAllColumns(this);
    TableColumnManager.stretchColumnAt(this, 0);
  }

  /**
   * Adds a trip rate to table. All the trip rates are sorted by the way they are added.
   *
   * @param rate a trip rate
   */
  public void addRate(TripRate rate) {
    // add to the end of table
    rateModel.add(rate);
  }

  public void removeRate(TripRate rate) {
    rateModel.remove(rate);
  }

  public List getRates() {

    // getAllObjects returns a copy, so changes to this list do not reach the table.
    return rateModel != null ? rateModel.getAllObjects() : new ArrayList();
  }
}
