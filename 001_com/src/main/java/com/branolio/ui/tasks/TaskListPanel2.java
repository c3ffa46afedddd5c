/*
 * Task list view: a filter row of choice links, two date range pickers, a search field and a
 * saved-filter bar sits above a task table, with a toolbar below holding an add button and a
 * totals label. The constructor only builds components; init(Business) must then restore the
 * filter state from AppSettings, register the business listener, bind the table and attach the
 * filter listeners, and dispose removes those listeners. Every filter change goes through
 * applyFilters, which rebuilds one combined filter from all controls and writes each control value
 * back to AppSettings. updateTotals rebuilds the label whenever the model, the column set or a
 * multi-row selection changes.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.util.dialogs.SwingUtils;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.filter.FilterConfiguration;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.PaddedIcon;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.SearchField.SearchItem;
import com.branolio.common.swing.SolidBorder;
import com.branolio.common.swing.table.EdtTableModelListener;
import com.branolio.common.swing.table.MultiRowSelectionListener;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.Permissions;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.ui.View;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.RunMode;
import com.branolio.util.FilterRegistry;
import com.branolio.util.dialogs.DateRangeSelector;
import com.branolio.util.dialogs.FilterBar;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/**
 * List panel for display and management of a {@link Task} collection
 * 
 * 
 */
public class TaskListPanel2 extends JPanel implements View {

  private JButton addButton;
  private TaskTable2 taskTable;
  private JLabel totalsLabel;
  private FilterBar filterBar;
  private ChoiceLinkPanel clientFilter;
  private ChoiceLinkPanel projectFilter;
  private DateRangeSelector startDatePicker;
  private DateRangeSelector dueDatePicker;
  private JLabel billingLabel;
  private ChoiceLinkPanel billingFilter;
  private JLabel invoicedLabel;
  private ChoiceLinkPanel serviceFilter;
  private ChoiceLinkPanel statusFilter;
  private SearchField searchField;

  /**
   * Created in initLayout, registered in init and removed in dispose; the same instance must be
   * kept so the removal matches the registration.
   */
  private BusinessDAOListener businessListener;

  /**
   * Each search item pairs a display label with a key. applyFilters stores the key under
   * taskSearchType, and init restores the selection through setSelectedKey, so these keys double
   * as saved setting values.
   */
  private static final SearchItem NAME_COLUMN = new SearchItem(
      I18nSupport.getString("task.name"), "name");
  private static final SearchItem CREATOR_COLUMN = new SearchItem(
      I18nSupport.getString("task.creator"), "creator");
  private static final SearchItem ASSIGNEES_COLUMN = new SearchItem(
      I18nSupport.getString("task.assignment.assignees"), "assignees");
  private static final SearchItem REFERENCE_COLUMN = new SearchItem(
      I18nSupport.getString("task.reference"), "reference");
  private static final SearchItem DESCRIPTION_COLUMN = new SearchItem(
      I18nSupport.getString("task.description"), "description");
  private static final SearchItem CATEGORY_COLUMN = new SearchItem(
      I18nSupport.getString("task.category"), "category");
  private static final SearchItem TAGS_COLUMN = new SearchItem(
      I18nSupport.getString("task.tags"), "tags");
  /**
   * The label joins the client and project texts with a semicolon because this item searches both.
   */
  private static final SearchItem PROJECT_COLUMN = new SearchItem(
      I18nSupport.getString("client") + ";" + I18nSupport.getString("project"), "project");

  /**
   * Returns six items in STANDALONE mode and eight in any other mode, where creator and assignees
   * are appended last; in those modes they are searchable.
   */
  private static List<SearchItem> getColumns(RunMode runMode) {
    List<SearchItem> columns = new ArrayList<SearchItem>();

    columns.add(NAME_COLUMN);
    columns.add(REFERENCE_COLUMN);
    columns.add(DESCRIPTION_COLUMN);
    columns.add(CATEGORY_COLUMN);
    columns.add(TAGS_COLUMN);
    columns.add(PROJECT_COLUMN);
    if (!runMode.equals(RunMode.STANDALONE)) {
      columns.add(CREATOR_COLUMN);
      columns.add(ASSIGNEES_COLUMN);
    }

    return columns;
  }

  /**
   * Creates the panel.
   */
  public TaskListPanel2() {
    initLayout();
  }

  /**
   * Control values are restored before any listener is attached, so restoring does not trigger
   * applyFilters or write the same values back to AppSettings.
   */
  @Override
public void init(Business business) {
    searchField.setSelectedKey(AppSettings.getInstance()
        .getString(com.branolio.config.AppSettings.taskSearchType));
    searchField.setText(AppSettings.getInstance().getString(
        com.branolio.config.AppSettings.taskSearchText));
    clientFilter.setValue(AppSettings.getInstance().getRawValue(
        com.branolio.config.AppSettings.taskClientStatusFilter));
    projectFilter.setValue(AppSettings.getInstance().getRawValue(
        com.branolio.config.AppSettings.taskProjectStatusFilter));
    // The raw settings values for the date ranges are cast to DateRange, so these settings must
    // hold DateRange objects.
    startDatePicker.setDateRange((DateRange) AppSettings.getInstance()
        .getRawValue(com.branolio.config.AppSettings.taskStartDateRange));
    dueDatePicker.setDateRange((DateRange) AppSettings.getInstance()
        .getRawValue(com.branolio.config.AppSettings.taskDueDateRange));
    billingFilter.setValue(AppSettings.getInstance().getRawValue(
        com.branolio.config.AppSettings.taskBillingFilter));
    statusFilter.setValue(AppSettings.getInstance().getRawValue(
        com.branolio.config.AppSettings.taskCompletedFilter));
    serviceFilter.setValue(AppSettings.getInstance().getRawValue(
        com.branolio.config.AppSettings.taskItemStatusFilter));
    filterBar.setSavedFilters(AppSettings.getInstance().getValueCopy(
        com.branolio.config.AppSettings.taskFilterConfigurations));

    Repository.getInstance().getDAOAccess().getBusinessDAO()
        .addBusinessDAOListener(businessListener);

    // Runs before setBusiness because it may reset the billing and invoiced filters to ANY, and
    // createTableFilter reads those controls to build the table's first filter.
    updateBillingVisibility(business);
    taskTable.setBusiness(business, createTableFilter());
    // Any model change recomputes the totals, because the counts and sums come from the table's
    // rows.
    taskTable.getModel().addTableModelListener(
        new EdtTableModelListener() {
          @Override
          public void onTableModelChanged(TableModelEvent e) {
            updateTotals();
          }
        });

    // Fills the label once for the freshly bound data, since no model event may follow
    // setBusiness.
    updateTotals();

    // One listener is shared by all seven filter controls; whichever control changes, the whole
    // filter is rebuilt from every control.
    PropertyChangeListener filterChangeListener = new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent e) {
        applyFilters();
      }
    };
    clientFilter.addPropertyChangeListener("object",
        filterChangeListener);
    projectFilter.addPropertyChangeListener("object",
        filterChangeListener);
    billingFilter.addPropertyChangeListener("object",
        filterChangeListener);
    serviceFilter.addPropertyChangeListener("object",
        filterChangeListener);
    statusFilter.addPropertyChangeListener("object",
        filterChangeListener);
    startDatePicker.addPropertyChangeListener(
        "dateRange", filterChangeListener);
    dueDatePicker.addPropertyChangeListener(
        "dateRange", filterChangeListener);
    // The search field reports through its own search listener rather than a property change, but
    // it ends in the same applyFilters call.
    searchField.addSearchListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        applyFilters();
      }
    });
  }

  /**
   * With billing disabled, the billing and invoiced filters are first reset to ANY and then hidden
   * along with their labels, so a hidden control can no longer restrict rows. With billing
   * enabled, both controls are shown with their current values.
   */
  private void updateBillingVisibility(final Business business) {
    if (!business.isBillingEnabled()) {
      billingFilter.setValue(Filter2.ANY);
    }
    billingFilter.setVisible(business.isBillingEnabled());
    billingLabel.setVisible(business.isBillingEnabled());
    if (!business.isBillingEnabled()) {
      serviceFilter.setValue(Filter2.ANY);
    }
    serviceFilter.setVisible(business.isBillingEnabled());
    invoicedLabel.setVisible(business.isBillingEnabled());
  }

  /**
   * Builds the table, its listeners and the business listener, then lays out the filter panel, the
   * scroll pane and the toolbar.
   */
  private void initLayout() {
    // prepare the objects
    taskTable = new TaskTable2();
    // New, edit and delete actions are attached to the table only when the user may create tasks;
    // otherwise the table gets none of the three.
    if (Permissions.isAllowedToCreate(Task.class)) {
      taskTable.setNewAction(ActionManager.getInstance().getAction(
          ActionIds.TASK_NEW));
      taskTable.setEditAction(ActionManager.getInstance().getAction(
          ActionIds.TASK_EDIT));
      taskTable.setDeleteAction(ActionManager.getInstance().getAction(
          ActionIds.TASK_DELETE));
    }
    // Only column additions and removals matter, because updateTotals appends a figure only for
    // columns that are visible.
    taskTable.getColumnModel()
        .addColumnModelListener(new TableColumnModelListener() {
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
            updateTotals();
          }

          @Override
          public void columnAdded(TableColumnModelEvent e) {
            updateTotals();
          }
        });

    // set selection listener
    taskTable.getSelectionModel().addListSelectionListener(
        new MultiRowSelectionListener(taskTable) {
          @Override
          protected void onMultiRowSelectionChanged(ListSelectionEvent e) {
            updateTotals();
          }
        });

    // Reacts only when the billing flag differs from the current visibility of the billing filter,
    // that is, when billing was switched on or off; other business changes leave the controls
    // alone.
    businessListener = new BusinessDAOListener() {
      @Override
      public void businessChanged(BusinessDAOEvent e) {
        // update ui components if billing settings have changed
        if (billingFilter.isVisible() != e.getBusiness().isBillingEnabled()) {
          updateBillingVisibility(e.getBusiness());
        }
      }
    };

    JScrollPane scrollPane = StripedTable
        .createStripedScrollPane(taskTable);
    scrollPane.setBorder(new SolidBorder(1, 0, 1, 0));
    setOpaque(false);
    // Three columns with 4dlu margins. The rows hold the filter panel, the growing table, a 6dlu
    // gap, the toolbar and a 4dlu bottom margin. The filter panel and the table span all three
    // columns, while the toolbar sits in the middle column.
    setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu", // cols
        "fill:pref, fill:pref:grow, 6dlu, fill:pref, 4dlu")); // rows
    CellConstraints cc = new CellConstraints();
    add(createFilterPanel(), cc.xyw(1, 1, 3));
    add(scrollPane, cc.xyw(1, 2, 3));
    add(createToolbar(), cc.xy(2, 4));
  }

  private JComponent createToolbar() {
    JComponent toolbar = SwingUtils.createToolBar();

    // On macOS the toolbar also acts as a handle for dragging the window. The dragger is bound on
    // the first mouse movement, when WindowManager is asked for the frame, and the listener then
    // removes itself so it runs once.
    if (SystemUtils.IS_OS_MAC_OSX) {
      toolbar.addMouseMotionListener(new MouseMotionAdapter() {
        @Override
        public void mouseMoved(MouseEvent e) {
          // create and bind the window dragger
          new WindowDragger(WindowManager.getInstance().findFrame(
              DialogKeys.dialogKey), toolbar);
          // the dragger only needs to be installed once
          toolbar.removeMouseMotionListener(this);
        }
      });
    }

    // prepare the objects
    addButton = SwingUtils.createToolButton(null, new PaddedIcon(
        MacIcons.PLUS, 20, 16), ActionManager.getInstance().getAction(
        ActionIds.TASK_NEW));
    // The label must exist before updateTotals runs, because updateTotals writes its text.
    totalsLabel = BottomBarPanel.createSmallLabel();
    updateTotals();

    toolbar.setLayout(new FormLayout(
        "left:pref, 4dlu:grow, right:pref", // cols
        "center:max(22px;pref):grow")); // rows
    CellConstraints cc = new CellConstraints();
    toolbar.add(addButton, cc.xy(1, 1));
    toolbar.add(totalsLabel, cc.xy(3, 1));

    // Only users allowed to create tasks see the add button; the action stays attached either way.
    addButton.setVisible(Permissions.isAllowedToCreate(Task.class));
    return toolbar;
  }

  @Override
public void requestFocus() {
    taskTable.requestFocus();
  }

  @Override
public JComponent getComponent() {
    return this;
  }

  @Override
public void dispose() {
    // Undoes both registrations made for this view so the DAO no longer calls into a disposed
    // panel.
    taskTable.detachListeners();
    Repository.getInstance().getDAOAccess().getBusinessDAO()
        .removeBusinessDAOListener(businessListener);
  }

  /**
   * Every ChoiceLinkPanel lists Filter2.ANY first and starts on it. The shared formatter casts
   * each value to Filter2 for its label, so each choice list may hold only Filter2 values.
   */
  private JPanel createFilterPanel() {
    ChoiceLinkPanel.LabelFormatter labelFormatter = new ChoiceLinkPanel.LabelFormatter() {
      @Override
      public String format(Object value) {
        return ((Filter2) value).getLabel();
      }
    };

    // initialize ui components
    clientFilter = new ChoiceLinkPanel(Arrays.asList(Filter2.ANY,
        FilterRegistry.taskActiveClientFilter, FilterRegistry.taskClientNotActiveFilter), labelFormatter);
    clientFilter.setName("client.filter");
    clientFilter.setValue(Filter2.ANY);
    projectFilter = new ChoiceLinkPanel(Arrays.asList(Filter2.ANY,
        FilterRegistry.taskProjectCancelledFilter, FilterRegistry.taskProjectSuspendedFilter,
        FilterRegistry.taskProjectFinishedFilter, FilterRegistry.taskProjectActiveFilter), labelFormatter);
    projectFilter.setName("project.filter");
    projectFilter.setValue(Filter2.ANY);
    billingLabel = new JLabel(I18nSupport.getStringWithColon("task.billing"));
    billingFilter = new ChoiceLinkPanel(Arrays.asList(Filter2.ANY,
        FilterRegistry.billableTaskFilter, FilterRegistry.taskNonBillableFilter),
        labelFormatter);
    billingFilter.setName("billing.filter");
    billingFilter.setValue(Filter2.ANY);
    invoicedLabel = new JLabel(I18nSupport.getStringWithColon("task.invoicedstatus.invoiced"));
    serviceFilter = new ChoiceLinkPanel(Arrays.asList(new Object[] { Filter2.ANY,
        FilterRegistry.invoicedTaskFilter, FilterRegistry.taskUninvoicedFilter }), labelFormatter);
    serviceFilter.setName("service.filter");
    serviceFilter.setValue(Filter2.ANY);
    statusFilter = new ChoiceLinkPanel(Arrays.asList(Filter2.ANY,
        FilterRegistry.taskNotCompletedFilter, FilterRegistry.overdueTaskFilter,
        FilterRegistry.taskCompletedFilter), labelFormatter);
    statusFilter.setName("status.filter");
    statusFilter.setValue(Filter2.ANY);
    startDatePicker = new DateRangeSelector();
    startDatePicker.setName("startDateRangePicker.filter");
    // Both pickers get the same list of ranges, null entries included.
    startDatePicker.setRanges(Arrays.asList(DateRange.ALL_DATES, null,
        DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH,
        DateRange.THIS_YEAR, null, DateRange.YESTERDAY, DateRange.LAST_WEEK,
        DateRange.LAST_MONTH, DateRange.LAST_YEAR));
    dueDatePicker = new DateRangeSelector();
    dueDatePicker.setName("dueDateRangePicker.filter");
    dueDatePicker.setRanges(Arrays.asList(DateRange.ALL_DATES, null,
        DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH,
        DateRange.THIS_YEAR, null, DateRange.YESTERDAY, DateRange.LAST_WEEK,
        DateRange.LAST_MONTH, DateRange.LAST_YEAR));
    searchField = new SearchField();
    searchField.setName("searchField.filter");
    searchField.setColumns(25);
    searchField.setDefaultItem(NAME_COLUMN);
    // The application mode setting decides whether the creator and assignee search items are
    // offered.
    searchField.setItems(getColumns((RunMode) AppSettings.getInstance()
        .getRawValue(com.branolio.config.AppSettings.applicationMode)));
    // The filter bar receives all eight controls, whose values make up a saved filter
    // configuration.
    filterBar = new FilterBar(new ArrayList<JComponent>(Arrays.asList(clientFilter,
        projectFilter, billingFilter, serviceFilter, statusFilter,
        startDatePicker, dueDatePicker, searchField)));
    // A change to the saved filters is stored at once as a new FilterConfiguration built from the
    // bar's, and AppSettings.save is called right away.
    filterBar.addPropertyChangeListener("filters",
        new PropertyChangeListener() {
          @Override
          public void propertyChange(PropertyChangeEvent e) {
            final FilterConfiguration filterConfiguration = filterBar
                .getSavedFilters();

            AppSettings.getInstance().setValue(
                com.branolio.config.AppSettings.taskFilterConfigurations,
                new FilterConfiguration(filterConfiguration));
            AppSettings.getInstance().save();
          }
        });

    // create layout
    JPanel filterPanel = new JPanel();
    filterPanel.setOpaque(true);
    filterPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    // Each filter takes a label column and a control column, each followed by a 4dlu gap, giving
    // 28 columns for seven filters. The search field sits in column 29, and the growing gap in
    // column 30 pushes the filter bar in column 31 to the right.
    filterPanel.setLayout(new FormLayout("left:pref, 4dlu, left:pref, 4dlu, " // client
        + "left:pref, 4dlu, left:pref, 4dlu, " // project
        + "left:pref, 4dlu, left:pref, 4dlu, " // status
        + "left:pref, 4dlu, left:pref, 4dlu, " // start date
        + "left:pref, 4dlu, left:pref, 4dlu, " // due date
        + "left:pref, 4dlu, left:pref, 4dlu, " // billing
        + "left:pref, 4dlu, left:pref, 4dlu, " // service
        + "left:pref, 4dlu:grow, left:pref, 4dlu, left:pref", // search field, filter bar
        "center:19dlu:grow"));
    // client
    filterPanel.add(new JLabel(I18nSupport.getStringWithColon("client")), new CellConstraints(1, 1));
    filterPanel.add(clientFilter, new CellConstraints(3, 1));
    // project
    filterPanel.add(new JLabel(I18nSupport.getStringWithColon("project")), new CellConstraints(5, 1));
    filterPanel.add(projectFilter, new CellConstraints(7, 1));
    // status
    filterPanel.add(new JLabel(I18nSupport.getStringWithColon("task.status")), new CellConstraints(9, 1));
    filterPanel.add(statusFilter, new CellConstraints(11, 1));
    // start date
    filterPanel.add(new JLabel(I18nSupport.getStringWithColon("task.startdate")),
        new CellConstraints(13, 1));
    filterPanel.add(startDatePicker, new CellConstraints(15, 1));
    // due date
    filterPanel.add(new JLabel(I18nSupport.getStringWithColon("task.duedate")),
        new CellConstraints(17, 1));
    filterPanel.add(dueDatePicker, new CellConstraints(19, 1));
    // billing
    filterPanel.add(billingLabel, new CellConstraints(21, 1));
    filterPanel.add(billingFilter, new CellConstraints(23, 1));
    // service
    filterPanel.add(invoicedLabel, new CellConstraints(25, 1));
    filterPanel.add(serviceFilter, new CellConstraints(27, 1));
    // search field
    filterPanel.add(searchField, new CellConstraints(29, 1));
    // filter bar
    filterPanel.add(filterBar, new CellConstraints(31, 1));

    // Applied to the whole filter panel, which holds all the filter components.
    ComponentUtils.setSizeVariant(filterPanel, "small");

    return filterPanel;
  }

  /**
   * The table filter is replaced first, then every control value, including the search key, the
   * search text and both date ranges, is written to AppSettings so that init restores it next
   * time. Unlike the saved-filter listener, this method does not call AppSettings.save.
   */
  private void applyFilters() {
    taskTable.setTableFilter(createTableFilter());
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.taskBillingFilter,
        billingFilter.getValue());
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.taskItemStatusFilter,
        serviceFilter.getValue());
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.taskCompletedFilter,
        statusFilter.getValue());
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.taskClientStatusFilter,
        clientFilter.getValue());
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.taskProjectStatusFilter,
        projectFilter.getValue());
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.taskSearchType,
        searchField.getSelectedItem().getKey());
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.taskSearchText,
        searchField.getText());
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.taskStartDateRange,
        startDatePicker.getDateRange());
    AppSettings.getInstance().setValue(com.branolio.config.AppSettings.taskDueDateRange,
        dueDatePicker.getDateRange());
  }

  /**
   * The locals shadow the fields of the same name, so the fields are reached through
   * TaskListPanel2.this.
   */
  private Filter2 createTableFilter() {
    Filter2 clientFilter = (Filter2) TaskListPanel2.this.clientFilter.getValue();
    Filter2 projectFilter = (Filter2) TaskListPanel2.this.projectFilter.getValue();
    Filter2 billingFilter = (Filter2) TaskListPanel2.this.billingFilter.getValue();
    Filter2 statusFilter = (Filter2) TaskListPanel2.this.statusFilter.getValue();
    Filter2 serviceFilter = (Filter2) TaskListPanel2.this.serviceFilter.getValue();
    // Defaults to the description filter, so a selected item matching none of the branches
    // searches descriptions.
    Filter2 searchFilter = FilterRegistry.taskDescriptionFilter;
    SearchItem item = searchField.getSelectedItem();
    if (item.equals(NAME_COLUMN)) {
      searchFilter = FilterRegistry.taskNameFilter;
    } else if (item.equals(CREATOR_COLUMN)) {
      searchFilter = FilterRegistry.taskCreatorFilter;
    } else if (item.equals(ASSIGNEES_COLUMN)) {
      searchFilter = FilterRegistry.taskAssigneeFilter;
    } else if (item.equals(REFERENCE_COLUMN)) {
      searchFilter = FilterRegistry.taskReferenceSearch;
    } else if (item.equals(DESCRIPTION_COLUMN)) {
      searchFilter = FilterRegistry.taskDescriptionFilter;
    } else if (item.equals(CATEGORY_COLUMN)) {
      searchFilter = FilterRegistry.taskCategoryFilter;
    } else if (item.equals(TAGS_COLUMN)) {
      searchFilter = FilterRegistry.taskTagFilter;
    } else if (item.equals(PROJECT_COLUMN)) {
      searchFilter = FilterRegistry.taskClientProjectFilter;
    }
    // The FilterRegistry filters are shared objects whose values are overwritten on each call. For
    // example, with TAGS_COLUMN selected and the text "urgent", taskTagFilter receives {"urgent"}
    // and the same instance goes into the combined filter.
    searchFilter.setValues(new Object[] { searchField.getText() });
    Filter2 startDateFilter = FilterRegistry.taskStartDateFilter;
    startDateFilter.setValues(new Object[] { startDatePicker.getDateRange() });
    Filter2 dueDateFilter = FilterRegistry.taskDueDateFilter;
    dueDateFilter.setValues(new Object[] { dueDatePicker.getDateRange() });

    // Combines the five choice filters, both date filters and the search filter into one
    // AndFilter. A control left on Filter2.ANY is still passed in as a member.
    return new AndFilter(Arrays.asList(clientFilter, projectFilter,
        statusFilter, billingFilter, serviceFilter, startDateFilter,
        dueDateFilter, searchFilter));
  }

  /**
   * Casts the selected row value to Task, so the table must hold Task rows.
   */
  public Task getSelectedTask() {
    return (Task) taskTable.getSelectedRowValue();
  }

  /**
   * The label starts with the row count from getTotalRowsCount. For each total column that is
   * visible, a comma, two spaces, the column's label and an aggregate over getTotalRowsValues are
   * appended. For example, 12 rows with only the estimated time column visible give the tasks
   * label, then 12, then the estimated time label and Task.getEstimatedTimeAsHour of those rows.
   * Hiding a column drops its figure, which is why column additions and removals call this method
   * again.
   */
  private void updateTotals() {
    StringBuffer sb = new StringBuffer();
    sb.append(I18nSupport.getStringWithColon("tasks") + " " + taskTable.getTotalRowsCount());

    List tasks = taskTable.getTotalRowsValues();

    if (taskTable.isColumnVisible("task.estimatedTime")) {
      String time = Task.getEstimatedTimeAsHour(tasks);
      sb.append(",  ");
      sb.append(I18nSupport.getStringWithColon("task.estimatedTime") + " " + time);
    }

    if (taskTable.isColumnVisible("task.time")) {
      String time = Task.getElapsedTimeAsHour(tasks);
      sb.append(",  ");
      sb.append(I18nSupport.getStringWithColon("task.time") + " " + time);
    }

    if (taskTable.isColumnVisible("task.remainingTime")) {
      String time = Task.getRemainingTimeAsHour(tasks);
      sb.append(",  ");
      sb.append(I18nSupport.getStringWithColon("task.remainingTime") + " " + time);
    }

    if (taskTable.isColumnVisible("task.progress")) {
      String time = Task.getProgress(tasks);
      sb.append(",  ");
      sb.append(I18nSupport.getStringWithColon("task.progress") + " " + time);
    }

    if (taskTable.isColumnVisible("task.uninvoicedtime")) {
      String amount = Task.getUninvoicedTimeAsHour(tasks);
      sb.append(",  ");
      sb.append(I18nSupport.getStringWithColon("task.uninvoicedtime") + " " + amount);
    }

    if (taskTable.isColumnVisible("task.invoicedtime")) {
      String amount = Task.getInvoicedTimeAsHour(tasks);
      sb.append(",  ");
      sb.append(I18nSupport.getStringWithColon("task.invoicedtime") + " " + amount);
    }

    if (taskTable.isColumnVisible("timeentry.billabletime")) {
      String time = Task.getBillableTimeAsHour(tasks);
      sb.append(",  ");
      sb.append(I18nSupport.getStringWithColon("timeentry.billabletime") + " " + time);
    }

    // The money totals are appended as MoneyBag values through string concatenation, so their text
    // comes from MoneyBag's toString.
    if (taskTable.isColumnVisible("task.uninvoicedtotal")) {
      MoneyBag amount = Task.getUninvoicedTotal(tasks);
      sb.append(",  ");
      sb.append(I18nSupport.getStringWithColon("task.uninvoicedtotal") + " " + amount);
    }

    if (taskTable.isColumnVisible("task.invoicedtotal")) {
      MoneyBag amount = Task.getInvoicedTotal(tasks);
      sb.append(",  ");
      sb.append(I18nSupport.getStringWithColon("task.invoicedtotal") + " " + amount);
    }

    if (taskTable.isColumnVisible("task.total")) {
      MoneyBag amount = Task.getTotal(tasks);
      sb.append(",  ");
      sb.append(I18nSupport.getStringWithColon("task.total") + " " + amount);
    }

    if (taskTable.isColumnVisible("task.estimatedtotal")) {
      MoneyBag amount = Task.getEstimatedTotal(tasks);
      sb.append(",  ");
      sb.append(I18nSupport.getStringWithColon("task.estimatedtotal") + " " + amount);
    }

    // The label is replaced as a whole on each call rather than updated piece by piece.
    this.totalsLabel.setText(sb.toString());
  }
}
