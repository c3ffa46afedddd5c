/*
 * Lists invoices in an InvoiceTable, with a filter bar above and a button bar with running totals
 * below. setBusiness restores the filter choices from Settings, loads the table through
 * buildFilter and then wires the filter controls so every change runs applyFilters. applyFilters
 * reshapes the filter bar, re-filters the table and saves the choices back. Selection changes
 * drive which buttons are enabled, and table model or column changes rebuild the totals label. A
 * settings listener shows or hides the email button, and release detaches it.
 */
package com.branolio.ui.invoice;

import com.bric.plaf.TexturedButtonUI;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.event.ValueEvent;
import com.branolio.common.event.ValueListener;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.mail.Mailer;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.FilterRadioPanel;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.SearchField.SearchItem;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.Invoice;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.BusinessView;
import com.branolio.ui.ToolbarActions;
import com.branolio.util.FilterRegistry;
import com.branolio.util.widgets.DateRangeChooser;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.lang.SystemUtils;

/**
 * Panel listing the invoices, with filters, action buttons and totals.
 */
public class InvoicePanel extends JPanel implements BusinessView {

  /**
   * Created before the button panel, because every row button is wired through
   * table.createRowValueAction.
   */
  protected InvoiceTable table;

  protected JButton exportTableButton;
  protected JButton exportButton;
  protected JButton emailButton;
  protected JButton newButton;
  protected JButton editButton;
  protected JButton deleteButton;
  protected JButton viewButton;
  protected JButton newPaymentButton;
  protected JButton cancelButton;
  
  private FilterRadioPanel statusFilter;
  private FilterRadioPanel paidDateFilter;
  private DateRangeChooser dateFilter;
  private DateRangeChooser cancelledDateFilter;
  private SearchField searchFilter;

  /**
   * Static search options; buildFilter compares the selected option against these instances to
   * pick the search filter.
   */
  private static final SearchItem clientOption = new SearchItem(I18nSupport.getString("client"), "client");
  private static final SearchItem numberOption = new SearchItem(I18nSupport.getString("invoice.number"), "number");
  private static final SearchItem referenceOption = new SearchItem(I18nSupport.getString("invoice.reference"), "reference");
  
  private JLabel totalsLabel;
    
  /**
   * Kept in a field so release can remove the same instance from Settings.
   */
  private ValueListener dataChangeListener;


  /**
   * Creates a new <code>InvoicePanel</code>.
   */
  public InvoicePanel() {
    super();
    
    // Must exist before createButtonPanel runs, because that method places it at the right end of
    // the button bar.
    totalsLabel = BottomBarPanel.createSmallLabel();
    
    this.table = new InvoiceTable();
    
    BaseAction action = ActionManager.getInstance().getAction(ActionKeys.INVOICE_VIEW);
    // The table's edit action is the view action, so the table's own edit gesture opens the
    // invoice for viewing.
    table.setEditAction(action);

    action = ActionManager.getInstance().getAction(ActionKeys.INVOICE_DELETE);
    table.setDeleteAction(action);
    
    // The totals only cover visible money columns, so adding or removing a column recomputes the
    // label.
    table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
      
      public void columnSelectionChanged(ListSelectionEvent e) {}
      
      public void columnMoved(TableColumnModelEvent e) {}
      
      public void columnMarginChanged(ChangeEvent e) {}
      
      public void columnRemoved(TableColumnModelEvent e) {
        updateTotals();
      }
      
      public void columnAdded(TableColumnModelEvent e) {
        updateTotals();
      }
    });
    
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {    
      public void valueChanged(ListSelectionEvent e) {
        updateButtonStates();
      }
    });

    this.dataChangeListener = new ValueListener() {
      public void valueChanged(ValueEvent event) {
        // Only changes to the emailEnabled setting matter here; other setting changes are ignored.
        if (event.getOwner().equals(PreferenceKeys.emailEnabled)) {
          updateEmailVisibility();
        }
      }
    };
    Settings.getInstance().addSettingListener(dataChangeListener);

    JScrollPane pane = StripedTable.createStripedScrollPane(table);
    pane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, StripedTable.BORDER_COLOR));
    
    setOpaque(true);
    setBackground(Color.WHITE);

    // The two 4dlu columns are side margins. The rows hold the filter bar, the growing table, a
    // gap, the button bar and a bottom gap. The filter bar and table span all three columns, while
    // the buttons sit inside the margins.
    setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu", "fill:pref, fill:pref:grow, 6dlu, fill:pref, 4dlu"));
    CellConstraints cc = new CellConstraints();

    add(createFilterPanel(), cc.xyw(1, 1, 3));
    add(pane, cc.xyw(1, 2, 3));
    add(createButtonPanel(), cc.xy(2, 4));
  }
  
  
  /**
   * @see com.branolio.ui.BusinessView#getComponent()
   */
  public JComponent getComponent() {
    return this;
  }
  

  /**
   * Builds every action button as a small segmented textured button. Row actions are wrapped by
   * table.createRowValueAction, and the button states and email visibility are set once all
   * buttons exist.
   */
  private JComponent createButtonPanel() {
    final JPanel buttonPanel = new JPanel();
    buttonPanel.setOpaque(false);
    
    // On macOS the first mouse move over the bar installs a WindowDragger for the secondary frame.
    // The listener then removes itself, so the dragger is created only once.
    if (SystemUtils.IS_OS_MAC_OSX) {
      buttonPanel.addMouseMotionListener(new MouseMotionAdapter() {
        public void mouseMoved(MouseEvent e) {
          new WindowDragger(WindowManager.getInstance().getFrame(ToolbarActions.secondary), buttonPanel);
          buttonPanel.removeMouseMotionListener(this);
        }
      });
    }
    
    this.newPaymentButton = new JButton(I18nSupport.getString("payment.action.new"));
    newPaymentButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.PAYMENT_NEW)));

    // Segment positions group buttons visually: first, middle and last join into one control, and
    // only stands alone.
    newPaymentButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    newPaymentButton.putClientProperty("JButton.segmentPosition", "first");
    newPaymentButton.putClientProperty("JComponent.sizeVariant", "small");
    newPaymentButton.setUI(new TexturedButtonUI() {
      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });
    
    this.cancelButton = new JButton(I18nSupport.getString("invoice.action.cancel.short"));
    cancelButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.INVOICE_CANCEL)));

    cancelButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    cancelButton.putClientProperty("JButton.segmentPosition", "last");
    cancelButton.putClientProperty("JComponent.sizeVariant", "small");
    cancelButton.setUI(new TexturedButtonUI() {
      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });
    
    this.newButton = new JButton(I18nSupport.getString("common.action.new"));
    newButton.addActionListener(ActionManager.getInstance().getAction(ActionKeys.INVOICE_NEW));
    
    newButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    newButton.putClientProperty("JButton.segmentPosition", "first");
    newButton.putClientProperty("JComponent.sizeVariant", "small");
    newButton.setUI(new TexturedButtonUI() {
      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });
    
    this.editButton = new JButton(I18nSupport.getString("common.action.edit"));
    editButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.INVOICE_EDIT)));
    
    editButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    editButton.putClientProperty("JButton.segmentPosition", "middle");
    editButton.putClientProperty("JComponent.sizeVariant", "small");
    editButton.setUI(new TexturedButtonUI() {
      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });
    
    deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
    deleteButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.INVOICE_DELETE)));
    
    deleteButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    deleteButton.putClientProperty("JButton.segmentPosition", "last");
    deleteButton.putClientProperty("JComponent.sizeVariant", "small");
    deleteButton.setUI(new TexturedButtonUI() {
      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });

    
    this.viewButton = new JButton(I18nSupport.getString("common.action.view"));
    viewButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.INVOICE_VIEW)));
    
    viewButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    viewButton.putClientProperty("JButton.segmentPosition", "first");
    viewButton.putClientProperty("JComponent.sizeVariant", "small");
    viewButton.setUI(new TexturedButtonUI() {
      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });
    
    this.emailButton = new JButton(I18nSupport.getString("email"));
    emailButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.INVOICE_EMAIL)));
    
    emailButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    emailButton.putClientProperty("JButton.segmentPosition", "middle");
    emailButton.putClientProperty("JComponent.sizeVariant", "small");
    emailButton.setUI(new TexturedButtonUI() {
      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });
    
    this.exportButton = new JButton(I18nSupport.getString("common.action.export"));
    exportButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.INVOICE_EXPORT)));
    
    exportButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    exportButton.putClientProperty("JButton.segmentPosition", "last");
    exportButton.putClientProperty("JComponent.sizeVariant", "small");
    exportButton.setUI(new TexturedButtonUI() {
      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });
    
    this.exportTableButton = new JButton(I18nSupport.getString("table.action.export"));
    exportTableButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        // The whole-table export takes the table as an action argument and is invoked directly
        // with a null event, unlike the row buttons.
        Action action = ActionManager.getInstance().getAction(ActionKeys.INVOICES_EXPORT, new Object[] { table });
        action.actionPerformed(null);
      }
    });
    
    exportTableButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    exportTableButton.putClientProperty("JButton.segmentPosition", "only");
    exportTableButton.putClientProperty("JComponent.sizeVariant", "small");
    exportTableButton.setUI(new TexturedButtonUI() {
      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });

    // Run after all buttons are built, since both methods touch them. With no selection yet, every
    // row button starts disabled.
    updateButtonStates();
    updateEmailVisibility();

    // The buttons sit in four groups with 5px gaps: new, edit and delete; view, email and export;
    // payment and cancel; then table export. The 4dlu:grow column pushes the totals label to the
    // far right.
    buttonPanel.setLayout(new FormLayout("pref, pref, pref, 5px, pref, pref, pref, 5px, pref, pref, 5px, pref, 4dlu:grow, pref", "center:pref:grow"));
    
    buttonPanel.add(newButton, new CellConstraints(1, 1));
    buttonPanel.add(editButton, new CellConstraints(2, 1));
    buttonPanel.add(deleteButton, new CellConstraints(3, 1));

    buttonPanel.add(viewButton, new CellConstraints(5, 1));
    buttonPanel.add(emailButton, new CellConstraints(6, 1));
    buttonPanel.add(exportButton, new CellConstraints(7, 1));

    buttonPanel.add(newPaymentButton, new CellConstraints(9, 1));
    buttonPanel.add(cancelButton, new CellConstraints(10, 1));

    buttonPanel.add(exportTableButton, new CellConstraints(12, 1));
    buttonPanel.add(totalsLabel, new CellConstraints(14, 1));

    return buttonPanel;
  }

  
  /**
   * @see javax.swing.JComponent#requestFocus()
   */
  public void requestFocus() {
    table.requestFocus();
  }


  /**
   * @see com.branolio.ui.BusinessView#release()
   */
  public void release() {
    table.release();
    // Without this removal Settings would keep calling back into a released panel.
    Settings.getInstance().removeSettingListener(this.dataChangeListener);
  }
  
  
  private void updateEmailVisibility() {
    Settings settings = Settings.getInstance();
    // The email button shows only when Mailer reports itself available and the emailEnabled
    // preference is true.
    if (Mailer.isAvailable() && settings.getBoolean(PreferenceKeys.emailEnabled)) {
      emailButton.setVisible(true);
    } else {
      emailButton.setVisible(false);
    }    
  }
  
  
  private JPanel createFilterPanel() {    
    // Status choices for the invoices; the one chosen here also decides which secondary filter
    // buildFilter adds and which columns updateColumnLayout shows.
    statusFilter = new FilterRadioPanel(Arrays.asList(new Filter2[] {
        Filter.ANY,
        FilterRegistry.invoicePaidFilter,
        FilterRegistry.invoiceCancelledFilter,
        FilterRegistry.invoiceOverdueFilter}));
    statusFilter.setFilter(Filter.ANY);

    // Secondary choices that buildFilter applies only when the status is cancelled or overdue.
    paidDateFilter = new FilterRadioPanel(Arrays.asList(new Filter2[] {
        Filter.ANY,
        FilterRegistry.ON_TIME_PAYMENT,
        FilterRegistry.unpaidInvoiceFilter}));
    paidDateFilter.setFilter(Filter.ANY);

    dateFilter = new DateRangeChooser();
    dateFilter.setRanges(Arrays.asList(new DateRange[] {
        DateRange.ALL_DATES,
        null,
        DateRange.THIS_MONTH,
        DateRange.THIS_YEAR,
        DateRange.THIS_FINANCIAL_YEAR,
        DateRange.LAST_MONTH,
        DateRange.LAST_YEAR,
        DateRange.LAST_FINANCIAL_YEAR}));

    // Range chooser shown under the cancelled label, which buildFilter turns into the payment-date
    // filter only when the status is paid.
    cancelledDateFilter = new DateRangeChooser();
    cancelledDateFilter.setRanges(Arrays.asList(new DateRange[] {
        DateRange.ALL_DATES,
        null,
        DateRange.THIS_MONTH,
        DateRange.THIS_YEAR,
        DateRange.THIS_FINANCIAL_YEAR,
        DateRange.LAST_MONTH,
        DateRange.LAST_YEAR,
        DateRange.LAST_FINANCIAL_YEAR}));

    searchFilter = new SearchField();
    searchFilter.setOptions(Arrays.asList(new SearchItem[] { numberOption, clientOption, referenceOption }));
    
    JPanel searchPanel = StripedTable.createFiltersPanel();
    searchPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    
    // Label and control pairs take the odd columns from 1 to 15, separated by 4dlu gaps. Column 16
    // grows so the search field sits at the far right in 17. Columns 8-11 and 12-15 are the ones
    // updateColumnLayout resizes.
    searchPanel.setLayout(new FormLayout("left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, " +
        "4dlu, left:pref, 4dlu:grow, left:pref", "center:19dlu:grow"));
    
    searchPanel.add(new JLabel(I18nSupport.getStringWithColon("invoice.date")), new CellConstraints(1, 1));
    searchPanel.add(dateFilter, new CellConstraints(3, 1));

    searchPanel.add(new JLabel(I18nSupport.getStringWithColon("invoice.status")), new CellConstraints(5, 1));
    searchPanel.add(statusFilter, new CellConstraints(7, 1));

    searchPanel.add(new JLabel(I18nSupport.getStringWithColon("invoice.status.cancelled")), new CellConstraints(9, 1));
    searchPanel.add(cancelledDateFilter, new CellConstraints(11, 1));

    searchPanel.add(new JLabel(I18nSupport.getStringWithColon("invoice.paiddate")), new CellConstraints(13, 1));
    searchPanel.add(paidDateFilter, new CellConstraints(15, 1));

    searchPanel.add(searchFilter, new CellConstraints(17, 1));
    
    ComponentUtils.setSizeVariant(searchPanel, "small");
    return searchPanel;
  }
  
  
  /**
   * Selects in this panel's view the specified invoice.
   * 
   * @param invoice  the invoice to select
   */
  public void selectInvoice(Invoice invoice) {
    // Every row is checked and each match is selected as a single-row interval, so with several
    // equal rows the last one wins. No match leaves the selection unchanged.
    for (int i = 0; i < table.getRowCount(); i++) {
      if (table.getRowValue(i).equals(invoice)) {
        table.setRowSelectionInterval(i, i);
      }
    }
  }
  
  

  /**
   * @see com.branolio.ui.BusinessView#setBusiness(com.branolio.data.Business)
   */
  public void setBusiness(Business business) {
    // Filter values are restored before any property listeners are attached, so restoring them
    // neither triggers applyFilters nor writes the same values back to Settings.
    statusFilter.setFilter((Filter2) Settings.getInstance().getObject(PreferenceKeys.filterInvoiceStatus));
    // Reads the key that applyFilters also uses to save this control, so the choice round-trips;
    // the cancelled-date chooser is not restored here.
    paidDateFilter.setFilter((Filter2) Settings.getInstance().getObject(PreferenceKeys.filterInvoiceCancelled));
    searchFilter.setSelectedKey(Settings.getInstance().getString(PreferenceKeys.invoiceSearchType));
    searchFilter.setText(Settings.getInstance().getString(PreferenceKeys.invoiceSearchText));
    dateFilter.setSelectedRange((DateRange) Settings.getInstance().getObject(PreferenceKeys.invoiceDaterange));
    
    // The table is loaded with the filter built from the restored choices.
    table.setBusiness(business, buildFilter());
    
    // Any change to the table model, such as re-filtering or edited data, recomputes the totals.
    table.getModel().addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        updateTotals();
      }
    });
    
    updateTotals();
    
    // One listener serves all four filter controls; the search field reports through its own
    // search listener below.
    PropertyChangeListener listener = 
      new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent arg0) {
          applyFilters();
        }
    };

    statusFilter.addPropertyChangeListener("filter", listener);
    paidDateFilter.addPropertyChangeListener("filter", listener);
    dateFilter.addPropertyChangeListener("dateRange", listener);
    cancelledDateFilter.addPropertyChangeListener("dateRange", listener);

    searchFilter.addSearchListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        applyFilters();
      }
    });
    
    // applyFilters has not run yet, so the filter bar is shaped here to match the restored status.
    updateColumnLayout();
  }
  

  private void updateButtonStates() {
    // All row buttons first follow whether a row is selected; the invoice itself then narrows
    // payment and cancel.
    boolean selected = table.hasSelectedRow();
    
    viewButton.setEnabled(selected);
    editButton.setEnabled(selected);
    deleteButton.setEnabled(selected);
    exportButton.setEnabled(selected);
    emailButton.setEnabled(selected);
    newPaymentButton.setEnabled(selected);
    cancelButton.setEnabled(selected);

    Invoice invoice = (Invoice) table.getSelectedRowValue();
    // For a selected paid invoice, view, edit, delete, export and email stay enabled while new
    // payment and cancel are disabled. For an unpaid cancelled invoice only cancel is disabled.
    if (invoice != null) {
      newPaymentButton.setEnabled(!invoice.isPaid());
      cancelButton.setEnabled(!invoice.isPaid() && !invoice.isCancelled());
    }
  }
  
  
  private void updateTotals() {
    // Each visible money column adds a segment of a leading space, a localized label with colon
    // and its MoneyBag total. The order is balance, total, tax, grand total, profit. With none of
    // them visible the label becomes empty.
    StringBuffer text = new StringBuffer();
    if (table.isColumnVisible("invoice.balance")) {
      // getTotalRowsValues is fetched again for each visible column rather than once for all of
      // them.
      MoneyBag total = Invoice.getBalance((List<Invoice>) table.getTotalRowsValues());
      text.append(" " + I18nSupport.getStringWithColon("invoice.balance") + " " + total);
    }

    if (table.isColumnVisible("invoice.total")) {
      MoneyBag total = Invoice.getTotal((List<Invoice>) table.getTotalRowsValues());
      text.append(" " + I18nSupport.getStringWithColon("invoice.total") + " " + total);
    }
    
    if (table.isColumnVisible("invoice.taxtotal")) {
      MoneyBag total = Invoice.getTaxesTotal((List<Invoice>) table.getTotalRowsValues());
      text.append(" " + I18nSupport.getStringWithColon("invoice.taxtotal") + " " + total);
    }

    if (table.isColumnVisible("invoice.grandtotal")) {
      MoneyBag total = Invoice.getGrandTotal((List<Invoice>) table.getTotalRowsValues());
      text.append(" " + I18nSupport.getStringWithColon("invoice.grandtotal") + " " + total);
    }

    if (table.isColumnVisible("invoice.profit")) {
      MoneyBag total = Invoice.getProfit((List<Invoice>) table.getTotalRowsValues());
      text.append(" " + I18nSupport.getStringWithColon("invoice.profit") + " " + total);
    }
    
    totalsLabel.setText(text.toString());
  }
  
  
  private void applyFilters() {
    // The layout is updated first, so the visible secondary controls match the filter that is
    // about to be applied.
    updateColumnLayout();
    
    table.setTableFilter(buildFilter());
    
    Settings.getInstance().setValue(PreferenceKeys.filterInvoiceStatus, statusFilter.getFilter());
    // The paid-date radio panel is saved under the filterInvoiceCancelled key, the same key
    // setBusiness reads; the cancelled-date range is not saved.
    Settings.getInstance().setValue(PreferenceKeys.filterInvoiceCancelled, paidDateFilter.getFilter());
    Settings.getInstance().setValue(PreferenceKeys.invoiceSearchType, searchFilter.getSelectedOption().getKey());
    Settings.getInstance().setValue(PreferenceKeys.invoiceSearchText, searchFilter.getText());
    Settings.getInstance().setValue(PreferenceKeys.invoiceDaterange, dateFilter.getSelectedRange());
  }


  private void updateColumnLayout() {
    // shows the secondary filter columns that belong to the selected status:
    // paid shows columns 8-11, cancelled or overdue shows columns 12-15
    Filter2 filter = statusFilter.getFilter();
    // The layout belongs to the filter bar, found through paidDateFilter's parent, so this relies
    // on that control being added straight into the bar.
    FormLayout layout = (FormLayout) paidDateFilter.getParent().getLayout();
    // The columns shown here must stay in step with buildFilter: each control is visible exactly
    // when its filter is part of the combined filter. ZERO collapses a label or control, while
    // gaps return as DLUX4 and fields as PREFERRED.
    if (filter.equals(FilterRegistry.invoicePaidFilter)) {
      // show columns 8-11
      layout.setColumnSpec(8, new ColumnSpec(Sizes.DLUX4));
      layout.setColumnSpec(9, new ColumnSpec(Sizes.PREFERRED));
      layout.setColumnSpec(10, new ColumnSpec(Sizes.DLUX4));
      layout.setColumnSpec(11, new ColumnSpec(Sizes.PREFERRED));
      layout.setColumnSpec(12, new ColumnSpec(Sizes.ZERO));
      layout.setColumnSpec(13, new ColumnSpec(Sizes.ZERO));
      layout.setColumnSpec(14, new ColumnSpec(Sizes.ZERO));
      layout.setColumnSpec(15, new ColumnSpec(Sizes.ZERO));
    } else if (filter.equals(FilterRegistry.invoiceCancelledFilter) ||
        filter.equals(FilterRegistry.invoiceOverdueFilter)) {
      // show columns 12-15
      layout.setColumnSpec(8, new ColumnSpec(Sizes.ZERO));
      layout.setColumnSpec(9, new ColumnSpec(Sizes.ZERO));
      layout.setColumnSpec(10, new ColumnSpec(Sizes.ZERO));
      layout.setColumnSpec(11, new ColumnSpec(Sizes.ZERO));
      layout.setColumnSpec(12, new ColumnSpec(Sizes.DLUX4));
      layout.setColumnSpec(13, new ColumnSpec(Sizes.PREFERRED));
      layout.setColumnSpec(14, new ColumnSpec(Sizes.DLUX4));
      layout.setColumnSpec(15, new ColumnSpec(Sizes.PREFERRED));
    } else {
      // hide all
      layout.setColumnSpec(8, new ColumnSpec(Sizes.ZERO));
      layout.setColumnSpec(9, new ColumnSpec(Sizes.ZERO));
      layout.setColumnSpec(10, new ColumnSpec(Sizes.ZERO));
      layout.setColumnSpec(11, new ColumnSpec(Sizes.ZERO));
      layout.setColumnSpec(12, new ColumnSpec(Sizes.ZERO));
      layout.setColumnSpec(13, new ColumnSpec(Sizes.ZERO));
      layout.setColumnSpec(14, new ColumnSpec(Sizes.ZERO));
      layout.setColumnSpec(15, new ColumnSpec(Sizes.ZERO));
    }
  }
  
  
  private Filter2 buildFilter() {
    // The status, date and search filters are always combined; the branches below add at most one
    // status-dependent filter.
    Filter2 status = statusFilter.getFilter();
    Filter2 paidFilter = paidDateFilter.getFilter();
    
    // The date, payment-date and search filters are shared FilterRegistry objects whose values are
    // overwritten in place on every call.
    Filter2 dateFilterObj = FilterRegistry.invoiceDateFilter;
    dateFilterObj.setValues(new Object[] { this.dateFilter.getSelectedRange()});
  
    Filter2 cancelledDateFilterObj = FilterRegistry.invoicePaymentDateFilter;
    cancelledDateFilterObj.setValues(new Object[] { this.cancelledDateFilter.getSelectedRange()});
    
    // Client name is the default search. For example, choosing the number option with the text 42
    // yields the number filter with value 42.
    Filter2 searchFilterObj = FilterRegistry.invoiceClientNameFilter;
    SearchItem option = searchFilter.getSelectedOption();
    if (option.equals(numberOption)) {
      searchFilterObj = FilterRegistry.invoiceNumberFilter;  
    } else if (option.equals(referenceOption)) {
      searchFilterObj = FilterRegistry.invoiceReferenceSearch;  
    }
    searchFilterObj.setValues(new Object[] { searchFilter.getText() });
    
    List filters = new ArrayList();
    filters.add(status);
    filters.add(dateFilterObj);
    filters.add(searchFilterObj);
    // With status paid the result is status AND invoice date AND search AND payment date from the
    // cancelled-date chooser. With cancelled or overdue the paid-date radio filter is added
    // instead, and with ANY nothing extra is added.
    if (status.equals(FilterRegistry.invoicePaidFilter)) {
      filters.add(cancelledDateFilterObj);
    }
    if (status.equals(FilterRegistry.invoiceCancelledFilter) ||
        status.equals(FilterRegistry.invoiceOverdueFilter)) {
      filters.add(paidFilter);
    }
    return new AndFilter(filters);
  }
}
