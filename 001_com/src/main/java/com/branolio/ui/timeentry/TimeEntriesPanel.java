/*
 * Shows a project's time entries in a table, with a filter bar above it and a bar below holding an
 * add button and a summary of totals. initComponents builds the table, the filter controls and the
 * bottom bar. setProject must then be called: it binds the table, restores the last filter choices
 * from the app settings and shows or hides the billing controls for the client's business. Every
 * filter change runs applyFilters, which joins all choices into one AndFilter on the table and
 * saves them back to the settings. updateSummary rebuilds the totals line when the model changes,
 * a column is added or removed, or the multi-row selection changes.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.lang.TimeFormats;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.PaddedIcon;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.SolidBorder;
import com.branolio.common.swing.table.EdtTableModelListener;
import com.branolio.common.swing.table.MultiRowSelectionListener;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.data.TimeEntry;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.RunMode;
import com.branolio.util.FilterRegistry;
import com.branolio.util.dialogs.DateRangeSelector;
import com.branolio.util.dialogs.SwingUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Duration;
import java.util.ArrayList;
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

public class TimeEntriesPanel extends JPanel {

  /**
   * Opens the add-entry action for the current project.
   */
  protected JButton addButton;
  protected ProjectTimeEntryTable table;
  private JLabel summaryLabel;
  /**
   * Null until setProject is called, so add actions run before that receive a null project.
   */
  private Project project;
  private DateRangeSelector dateRangePicker;
  private ChoiceLinkPanel taskFilter;
  private SearchField searchField;
  /**
   * The second argument of each item is the key saved to the settings and restored with
   * setSelectedKey; the items are static and so shared by all panels.
   */
  private static final SearchField.SearchItem creatorItem = new SearchField.SearchItem(I18nSupport.getString("timeentry.creator"), "creator");
  private static final SearchField.SearchItem descriptionItem = new SearchField.SearchItem(I18nSupport.getString("timeentry.description"), "description");
  private static final SearchField.SearchItem tagsItem = new SearchField.SearchItem(I18nSupport.getString("timeentry.tags"), "tags");
  private static final SearchField.SearchItem invoiceItem = new SearchField.SearchItem(I18nSupport.getString("invoice"), "invoice");
  /**
   * This label and the three billing and invoice controls below are shown or hidden together by
   * updateBillingVisibility.
   */
  private JLabel billingLabel;
  private ChoiceLinkPanel billingFilter;
  private JLabel invoicedStatusLabel;
  /**
   * Chooses among any, invoiced and uninvoiced entries.
   */
  private ChoiceLinkPanel serviceFilter;

  /**
   * Description and tags are always offered; invoice is added only when billing is enabled, and
   * creator only outside STANDALONE mode. For example, billing off in STANDALONE mode gives
   * description and tags only.
   */
  private static List<SearchField.SearchItem> buildSearchOptions(boolean billingEnabled, RunMode mode) {
    List<SearchField.SearchItem> items = new ArrayList<SearchField.SearchItem>();
    items.add(descriptionItem);
    items.add(tagsItem);
    if (billingEnabled) {
      items.add(invoiceItem);
    }
    if (!mode.equals(RunMode.STANDALONE)) {
      items.add(creatorItem);
    }
    return items;
  }

  public TimeEntriesPanel() {
    initComponents();
  }

  /**
   * Each call adds another model listener, and the saved settings use single keys, so every
   * project starts from the same last-used filters.
   */
  public void setProject(Project project) {
    this.project = project;
    table.bind(project);
    // Added after bind, so the summary follows the rows of the bound project.
    table.getModel().addTableModelListener(new EdtTableModelListener() {
      @Override
      public void onTableModelChanged(TableModelEvent e) {
        updateSummary();
      }
    });

    String searchType = AppSettings.getInstance().getString(com.branolio.config.AppSettings.projectTimeEntrySearchType);
    // Raw values are cast to the types that applyFilters stored under these keys.
    DateRange dateRange = (DateRange) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectTimeEntryDateRange);
    Filter2 billingStatus = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectTimeEntryBillingStatus);
    Filter2 serviceStatus = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectTimeEntryServiceStatus);
    Filter2 taskStatus = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectTimeEntryTaskStatus);

    // No direct call to applyFilters follows; the table filter changes only through the listeners
    // registered in buildFilterPanel.
    dateRangePicker.setDateRange(dateRange);
    searchField.setSelectedKey(searchType);
    billingFilter.setValue(billingStatus);
    serviceFilter.setValue(serviceStatus);
    taskFilter.setValue(taskStatus);

    // Recomputed after bind because the totals depend on the bound rows.
    updateSummary();
    // Needs the project's client, since billing visibility comes from that client's business.
    updateBillingVisibility(project.getClient().getBusiness());
  }

  /**
   * Only unbinds the table; setProject binds it again.
   */
  public void refresh() {
    table.unbind();
  }

  private void initComponents() {
    table = new ProjectTimeEntryTable();
    // Reads project when the action runs, so it always uses the project set last.
    table.setNewAction(new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        BaseAction action = ActionManager.getInstance().getAction(ActionIds.TIMEENTRY_ADD);
        // The shared action instance gets its arguments just before running, because it reads and
        // clears them on each run.
        action.setArguments(new Object[]{project});
        action.actionPerformed(e);
      }
    });
    table.setEditAction(ActionManager.getInstance().getAction(ActionIds.TIMEENTRY_EDIT));

    // Only adding and removing columns matter here, because each part of the summary depends on
    // whether its column is visible.
    table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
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
    // The summary is rebuilt whenever a selection of several rows changes.
    table.getSelectionModel().addListSelectionListener(new MultiRowSelectionListener(table) {
      @Override
      protected void onMultiRowSelectionChanged(ListSelectionEvent e) {
        updateSummary();
      }
    });
    JScrollPane scroll = StripedTable.createStripedScrollPane(table);
    scroll.setBorder(new SolidBorder(1, 1, 1, 1));

    setOpaque(false);
    // Rows: filter bar, table taking the spare height, a 6dlu gap, then the button bar.
    setLayout(new FormLayout("min:grow", "pref, fill:pref:grow, 6dlu, pref"));
    CellConstraints cc = new CellConstraints();
    add(buildFilterPanel(), cc.xy(1, 1));
    add(scroll, cc.xy(1, 2));
    add(buildButtonBar(), cc.xy(1, 4));
  }

  private JComponent buildButtonBar() {
    final JComponent buttonBar = SwingUtils.createToolBar();
    // On macOS the bar also works as a drag handle for the window.
    if (SystemUtils.IS_OS_MAC_OSX) {
      // On macOS the button bar also works as a drag handle for the window
      buttonBar.addMouseMotionListener(new MouseMotionAdapter() {
        @Override
        public void mouseMoved(MouseEvent e) {
          // The dialog frame is looked up on the first mouse move, and the listener then removes
          // itself so only one dragger is made.
          new WindowDragger(WindowManager.getInstance().findFrame(DialogKeys.dialogKey), buttonBar);
          buttonBar.removeMouseMotionListener(this);
        }
      });
    }
    addButton = SwingUtils.createToolButton("", new PaddedIcon(MacIcons.PLUS, 20, 16), new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        BaseAction action = ActionManager.getInstance().getAction(ActionIds.TIMEENTRY_ADD);
        action.setArguments(new Object[]{project});
        action.actionPerformed(e);
      }
    });
    summaryLabel = BottomBarPanel.createSmallLabel();
    // initComponents creates the table before this method runs, which updateSummary relies on.
    updateSummary();

    buttonBar.setLayout(new FormLayout("left:pref, 4dlu:grow, right:pref", "center:pref:grow"));
    CellConstraints cc = new CellConstraints();
    buttonBar.add(addButton, cc.xy(1, 1));
    buttonBar.add(summaryLabel, cc.xy(3, 1));
    return buttonBar;
  }

  private JPanel buildFilterPanel() {
    // Each choice is shown by the label of its Filter2.
    ChoiceLinkPanel.LabelFormatter labelFormatter = new ChoiceLinkPanel.LabelFormatter() {
      @Override
      public String format(Object value) {
        Filter2 filter = (Filter2) value;
        return filter.getLabel();
      }
    };
    // One listener shared by the task, date, billing and invoice controls.
    PropertyChangeListener stateChangeListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
        applyFilters();
      }
    };

    // Task choices are any, not completed and completed.
    taskFilter = new ChoiceLinkPanel(Arrays.asList(Filter2.ANY, FilterRegistry.timeEntryTaskNotCompletedFilter, FilterRegistry.timeEntryTaskCompletedFilter), labelFormatter);
    taskFilter.setName("task.filter");
    taskFilter.setValue(Filter2.ANY);
    taskFilter.addPropertyChangeListener("object", stateChangeListener);

    dateRangePicker = new DateRangeSelector();
    dateRangePicker.setName("dateRangePicker.filter");
    // The null entries sit between the groups of current and past ranges.
    dateRangePicker.setRanges(Arrays.asList(DateRange.ALL_DATES,
            null, DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH, DateRange.THIS_YEAR,
            null, DateRange.YESTERDAY, DateRange.LAST_WEEK, DateRange.LAST_MONTH, DateRange.LAST_YEAR));
    dateRangePicker.addPropertyChangeListener("dateRange", stateChangeListener);

    billingLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.billing"));
    billingFilter = new ChoiceLinkPanel(Arrays.asList(Filter2.ANY, FilterRegistry.timeEntryBillableFilter, FilterRegistry.nonBillableTimeEntryFilter), labelFormatter);
    billingFilter.setName("billing.filter");
    billingFilter.setValue(Filter2.ANY);
    billingFilter.addPropertyChangeListener("object", stateChangeListener);

    invoicedStatusLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.invoicedstatus.invoiced"));
    serviceFilter = new ChoiceLinkPanel(Arrays.asList(Filter2.ANY, FilterRegistry.invoicedTimeEntryFilter, FilterRegistry.timeEntryUninvoicedFilter), labelFormatter);
    serviceFilter.setName("service.filter");
    serviceFilter.setValue(Filter2.ANY);
    serviceFilter.addPropertyChangeListener("object", stateChangeListener);

    searchField = new SearchField();
    searchField.setName("searchField.filter");
    searchField.setColumns(25);
    searchField.setDefaultItem(descriptionItem);
    // Built first with billing on; updateBillingVisibility narrows the list once the project's
    // business is known.
    searchField.setItems(buildSearchOptions(true, (RunMode) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)));
    searchField.addSearchListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        applyFilters();
      }
    });

    JPanel filters = new JPanel();
    filters.setOpaque(true);
    filters.setBorder(BorderFactory.createCompoundBorder(new SolidBorder(0, 1, 0, 1), BorderFactory.createEmptyBorder(0, 5, 0, 5)));

    // Labels and controls take the odd columns with 4dlu gaps; the growing column 16 pushes the
    // search field to the right edge.
    filters.setLayout(new FormLayout("left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, left:pref", "center:19dlu:grow"));
    CellConstraints cc = new CellConstraints();
    filters.add(new JLabel(I18nSupport.getStringWithColon("task")), cc.xy(1, 1));
    filters.add(taskFilter, cc.xy(3, 1));
    filters.add(new JLabel(I18nSupport.getStringWithColon("timeentry.date")), cc.xy(5, 1));
    filters.add(dateRangePicker, cc.xy(7, 1));
    filters.add(billingLabel, cc.xy(9, 1));
    filters.add(billingFilter, cc.xy(11, 1));
    filters.add(invoicedStatusLabel, cc.xy(13, 1));
    filters.add(serviceFilter, cc.xy(15, 1));
    filters.add(searchField, cc.xy(17, 1));
    ComponentUtils.setSizeVariant(filters, "small");
    return filters;
  }

  /**
   * Hiding does not reset these controls, and applyFilters still includes their values when they
   * are hidden.
   */
  private void updateBillingVisibility(Business business) {
    billingFilter.setVisible(business.isBillingEnabled());
    billingLabel.setVisible(business.isBillingEnabled());
    serviceFilter.setVisible(business.isBillingEnabled());
    invoicedStatusLabel.setVisible(business.isBillingEnabled());
    searchField.setItems(buildSearchOptions(business.isBillingEnabled(), (RunMode) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)));
  }

  /**
   * The date and search filters are shared objects from FilterRegistry, and setValues changes them
   * for every holder of those objects.
   */
  private void applyFilters() {
    Filter2 dateRangeFilter = FilterRegistry.timeEntryDateRangeFilter;
    dateRangeFilter.setValues(new Object[]{dateRangePicker.getDateRange()});

    // Description is the default, so a selected item matching none of the four keeps the
    // description filter.
    Filter2 searchFieldFilter = FilterRegistry.timeEntryDescriptionFilter;
    SearchField.SearchItem searchType = searchField.getSelectedItem();
    if (searchType.equals(descriptionItem)) {
      searchFieldFilter = FilterRegistry.timeEntryDescriptionFilter;
    } else if (searchType.equals(creatorItem)) {
      searchFieldFilter = FilterRegistry.timeEntryCreatorFilter;
    } else if (searchType.equals(tagsItem)) {
      searchFieldFilter = FilterRegistry.tagTimeEntryFilter;
    } else if (searchType.equals(invoiceItem)) {
      searchFieldFilter = FilterRegistry.timeEntryInvoiceNumberFilter;
    }
    searchFieldFilter.setValues(new Object[]{searchField.getText()});

    Filter2 taskFilterValue = (Filter2) taskFilter.getValue();
    Filter2 billingFilterValue = (Filter2) billingFilter.getValue();
    Filter2 serviceFilterValue = (Filter2) serviceFilter.getValue();
    // An entry is shown only if all five filters accept it; a choice of Filter2.ANY is passed in
    // like any other choice.
    table.setTableFilter(new AndFilter(Arrays.asList(taskFilterValue, dateRangeFilter, billingFilterValue, serviceFilterValue, searchFieldFilter)));

    // Saved after applying, so setProject can restore these choices next time.
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTimeEntrySearchType, searchType.getKey());
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTimeEntryDateRange, dateRangePicker.getDateRange());
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTimeEntryBillingStatus, billingFilterValue);
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTimeEntryServiceStatus, serviceFilterValue);
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTimeEntryTaskStatus, taskFilterValue);
  }

  /**
   * Always starts with the row count, then adds one part for each visible column, joined by a
   * comma and two spaces. Decimal values are rounded to 2 places with HALF_EVEN, so 1.235 hours
   * becomes 1.24 and 1.225 becomes 1.22.
   */
  private void updateSummary() {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append(I18nSupport.getStringWithColon("timeentries") + " " + table.getTotalRowsCount());
    // The same rows feed every total below.
    List totalRows = table.getTotalRowsValues();
    if ((table.isVisibleColumn("timeentry.time"))) {
      String elapsedTime = TimeEntry.getElapsedTimeAsHour(totalRows);
      stringBuffer.append(",  ");
      stringBuffer.append(I18nSupport.getStringWithColon("timeentry.time") + " " + elapsedTime);
    }
    if ((table.isVisibleColumn("timeentry.time.decimal"))) {
      BigDecimal elapsedTimeAsDecimal = TimeEntry.getElapsedTimeAsDecimal(totalRows).setScale(2, RoundingMode.HALF_EVEN);
      stringBuffer.append(",  ");
      stringBuffer.append(I18nSupport.getStringWithColon("timeentry.time.decimal") + " " + elapsedTimeAsDecimal);
    }
    if (table.isVisibleColumn("timeentry.units")) {
      Integer units = TimeEntry.getUnits(totalRows);
      stringBuffer.append(",  ");
      stringBuffer.append(I18nSupport.getStringWithColon("timeentry.units") + " " + units);
    }
    if (table.isVisibleColumn("timeentry.units.perhour")) {
      BigDecimal perHour = TimeEntry.getUnitsPerHour(totalRows);
      stringBuffer.append(",  ");
      // A null rate, which the TimeEntry helper can return, shows as N/A.
      stringBuffer.append(I18nSupport.getStringWithColon("timeentry.units.perhour") + " " + (perHour != null ? perHour.setScale(2, RoundingMode.HALF_EVEN) : "N/A"));
    }
    if (table.isVisibleColumn("timeentry.units.unittime")) {
      Duration timePerUnit = TimeEntry.getTimePerUnit(totalRows);
      stringBuffer.append(",  ");
      // The time per unit is shown as a clock value built from its whole seconds, or N/A when
      // null.
      stringBuffer.append(I18nSupport.getStringWithColon("timeentry.units.unittime") + " " + (timePerUnit != null ? TimeFormats.formatClock(timePerUnit.getSeconds(), true) : "N/A"));
    }
    if ((table.isVisibleColumn("timeentry.billabletime"))) {
      String elapsedTime = TimeEntry.getBillableTimeAsHour(totalRows);
      stringBuffer.append(",  ");
      stringBuffer.append(I18nSupport.getStringWithColon("timeentry.billabletime") + " " + elapsedTime);
    }
    if ((table.isVisibleColumn("timeentry.billabletime.decimal"))) {
      BigDecimal elapsedTimeAsDecimal = TimeEntry.getBillableTimeAsDecimal(totalRows).setScale(2, RoundingMode.HALF_EVEN);
      stringBuffer.append(",  ");
      stringBuffer.append(I18nSupport.getStringWithColon("timeentry.billabletime.decimal") + " " + elapsedTimeAsDecimal);
    }
    if (table.isVisibleColumn("timeentry.total")) {
      MoneyBag total = TimeEntry.getTotal(totalRows);
      stringBuffer.append(",  ");
      // The money total is printed through the MoneyBag's string form.
      stringBuffer.append(I18nSupport.getStringWithColon("timeentry.total") + " " + total);
    }
    summaryLabel.setText(stringBuffer.toString());
  }
}
