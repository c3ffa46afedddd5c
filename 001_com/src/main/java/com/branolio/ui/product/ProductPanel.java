/*
 * Panel listing one project's products. A filter bar with a date range and an invoice status sits
 * above a striped table, and a toolbar with an add button and a summary label sits below.
 * initComponents builds everything; setProject then binds the table, restores the last saved
 * filter values and refreshes the summary. Each picker change goes through onFilterChanged, which
 * applies an AND of both filters to the table and saves them. The summary is recomputed on model
 * changes, column additions or removals, and selection changes.
 */
package com.branolio.ui.product;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.config.AppSettings;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.FilterMenuPanel;
import com.branolio.common.swing.PaddedIcon;
import com.branolio.common.swing.SolidBorder;
import com.branolio.common.swing.table.EdtTableModelListener;
import com.branolio.common.swing.table.MultiRowSelectionListener;
import com.branolio.data.DateRange;
import com.branolio.data.Product;
import com.branolio.data.Project;
import com.branolio.ui.DialogKeys;
import com.branolio.util.dialogs.DateRangeSelector;
import com.branolio.util.dialogs.SwingUtils;
import com.branolio.util.FilterRegistry;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;

import org.apache.commons.lang.SystemUtils;

public class ProductPanel extends JPanel {
  private JButton addButton;
  private ProductTable productTable;
  private JLabel summaryLabel;

  /**
   * Read when the new-product actions fire, so they use whichever project was set last.
   */
  private Project project;

  private DateRangeSelector dateRangePicker;
  private FilterMenuPanel invoiceStatusPicker;

  public ProductPanel() {
    initComponents();
  }

  /**
   * Requires initComponents to have run, since it uses the table and both pickers.
   */
  public void setProject(Project project) {
    this.project = project;
    productTable.setProject(project);
    productTable.getModel().addTableModelListener(new EdtTableModelListener() {
      @Override
      public void onTableModelChanged(TableModelEvent e) {
        updateSummary();
      }
    });

    // These are the same settings keys onFilterChanged writes, so the previous date range and
    // invoice status come back for the next project.
    DateRange dateRange = (DateRange) com.branolio.common.settings.AppSettings.getInstance().getRawValue(
        AppSettings.projectProductDateRange);
    Filter2 filter = (Filter2) com.branolio.common.settings.AppSettings.getInstance().getRawValue(
        AppSettings.projectProductItemStatus);

    dateRangePicker.setDateRange(dateRange);
    invoiceStatusPicker.setFilter(filter);

    updateSummary();
  }

  public void refresh() {
    productTable.release();
  }

  private void initComponents() {
    productTable = new ProductTable();
    // product actions
    productTable.setNewAction(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        BaseAction action = ActionManager.getInstance().getAction(ActionIds.PRODUCT_NEW);
        action.setArguments(new Object[] { project });
        action.actionPerformed(e);
      }
    });
    productTable.setEditAction(ActionManager.getInstance().getAction(ActionIds.PRODUCT_EDIT));
    productTable.setDeleteAction(ActionManager.getInstance().getAction(ActionIds.PRODUCT_DELETE));
    // table listeners
    productTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
      @Override
      public void columnSelectionChanged(ListSelectionEvent e) {
      }

      @Override
      public void columnMoved(TableColumnModelEvent e) {
      }

      @Override
      public void columnMarginChanged(ChangeEvent e) {
      }

      @Override
      public void columnRemoved(TableColumnModelEvent e) {
        updateSummary();
      }

      @Override
      public void columnAdded(TableColumnModelEvent e) {
        updateSummary();
      }
    });
    productTable.getSelectionModel().addListSelectionListener(
        new MultiRowSelectionListener(productTable) {
          @Override
          protected void onMultiRowSelectionChanged(ListSelectionEvent e) {
            updateSummary();
          }
        });

    JScrollPane scrollPane = StripedTable.createStripedScrollPane(productTable);
    scrollPane.setBorder(new SolidBorder(1, 1, 1, 1));

    setOpaque(false);
    // A single growing column with four rows: filter bar, stretching table, 6dlu gap, then the
    // toolbar.
    setLayout(new FormLayout("min:grow", // columns
        "pref, fill:pref:grow, 6dlu, pref")); // rows

    CellConstraints cc = new CellConstraints();

    add(createFilterPanel(), cc.xy(1, 1));
    add(scrollPane, cc.xy(1, 2));
    add(createButtonPanel(), cc.xy(1, 4));
  }

  private JPanel createFilterPanel() {
    PropertyChangeListener propertyListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        onFilterChanged();
      }
    };

    // date range picker
    dateRangePicker = new DateRangeSelector();
    dateRangePicker.setName("dateRangePicker.filter");
    dateRangePicker.setRanges(Arrays.asList(new DateRange[] { DateRange.ALL_DATES, null,
        DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH, DateRange.THIS_YEAR, null,
        DateRange.YESTERDAY, DateRange.LAST_WEEK, DateRange.LAST_MONTH, DateRange.LAST_YEAR }));
    dateRangePicker.addPropertyChangeListener("dateRange", propertyListener);

    // invoice status picker
    final List items = Arrays.asList(new Filter2[] { Filter2.ANY,
        FilterRegistry.invoicedProductFilter, FilterRegistry.productUninvoicedFilter });
    invoiceStatusPicker = new FilterMenuPanel(items);
    invoiceStatusPicker.setFilter(Filter2.ANY);
    invoiceStatusPicker.addPropertyChangeListener("filter", propertyListener);

    JPanel panel = new JPanel();
    panel.setOpaque(true);
    panel.setBorder(BorderFactory.createCompoundBorder(new SolidBorder(0, 1, 0, 1),
        BorderFactory.createEmptyBorder(0, 5, 0, 5)));
    panel.setLayout(new FormLayout("left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref",
        "center:19dlu:grow"));

    CellConstraints cc = new CellConstraints();

    panel.add(new JLabel(I18nSupport.getStringWithColon("product.date")), cc.xy(1, 1));
    panel.add(dateRangePicker, cc.xy(3, 1));
    panel.add(new JLabel(I18nSupport.getStringWithColon("product.status.invoiced")), cc.xy(5, 1));
    panel.add(invoiceStatusPicker, cc.xy(7, 1));

    ComponentUtils.setSizeVariant(panel, "small");

    return panel;
  }

  private JComponent createButtonPanel() {
    final JComponent panel = SwingUtils.createToolBar();
    if (SystemUtils.IS_OS_MAC_OSX) {
      // make the button area draggable (only first time)
      panel.addMouseMotionListener(new MouseMotionAdapter() {
        @Override
        public void mouseMoved(MouseEvent e) {
          // The frame is looked up on the first mouse move rather than at construction. The
          // listener then removes itself, so only one dragger is ever created.
          new WindowDragger(WindowManager.getInstance().findFrame(DialogKeys.dialogKey),
              panel);
          panel.removeMouseMotionListener(this);
        }
      });
    }

    addButton = SwingUtils.createToolButton(null, new PaddedIcon(MacIcons.PLUS, 20, 16),
        new AbstractAction() {
          @Override
          public void actionPerformed(ActionEvent e) {
            BaseAction action = ActionManager.getInstance().getAction(ActionIds.PRODUCT_NEW);
            action.setArguments(new Object[] { project });
            action.actionPerformed(e);
          }
        });

    summaryLabel = BottomBarPanel.createSmallLabel();
    // productTable already exists here because initComponents creates it before building this
    // panel.
    updateSummary();

    panel.setLayout(new FormLayout("left:pref, 4dlu:grow, right:pref", "center:pref:grow"));

    CellConstraints cc = new CellConstraints();
    panel.add(addButton, cc.xy(1, 1));
    panel.add(summaryLabel, cc.xy(3, 1));
    return panel;
  }

  private void onFilterChanged() {
    // setValues changes the shared filter object held in FilterRegistry, so every holder of
    // productDateFilter sees the new range.
    Filter2 dateFilter = FilterRegistry.productDateFilter;
    dateFilter.setValues(new Object[] { dateRangePicker.getDateRange() });
    Filter2 invoiceStatusFilter = invoiceStatusPicker.getFilter();

    // Both filters are combined into one AndFilter that replaces the table's previous filter.
    Filter2 filter = new AndFilter(Arrays
        .asList(new Filter2[] { dateFilter, invoiceStatusFilter }));

    productTable.setTableFilter(filter);

    // Every filter change is saved at once, which is what setProject reads back for the next
    // project.
    com.branolio.common.settings.AppSettings.getInstance().setValue(AppSettings.projectProductItemStatus, invoiceStatusFilter);
    com.branolio.common.settings.AppSettings.getInstance().setValue(AppSettings.projectProductDateRange,
        dateRangePicker.getDateRange());
  }

  private void updateSummary() {
    StringBuffer sb = new StringBuffer();
    // Builds text of the form "<products label> 3", then appends ", <total label> <sum>" when the
    // table allows the total row. The sum comes from Product.getTotal over all rows' values as a
    // MoneyBag.
    sb.append(I18nSupport.getStringWithColon("products") + " " + productTable.getTotalRowsCount());

    List items = productTable.getTotalRowsValues();
    if (productTable.isRowAllowed("product.total")) {
      MoneyBag total = Product.getTotal(items);
      sb.append(", ");
      sb.append(I18nSupport.getStringWithColon("product.total") + " " + total);
    }

    summaryLabel.setText(sb.toString());
  }
}
