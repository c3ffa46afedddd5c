/*
 * Shows the time entries of one business in a filterable table, with a row of filter controls
 * above and a row of action buttons and totals below. setBusiness restores the saved filter
 * choices, binds the table with a combined filter built from them, and attaches listeners so that
 * any later filter change rebuilds the table filter and stores the choices in Settings. Selection
 * changes drive which buttons are enabled, and model or column changes refresh the totals label. A
 * business listener shows or hides the billing-related filters when the business's billing flag
 * changes. release undoes the table binding and the business listener registration made in
 * setBusiness.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.ChoiceLinkPanel;
import com.bric.plaf.TexturedButtonUI;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.filter.SearchList;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.BusinessView;
import com.branolio.ui.ToolbarActions;
import com.branolio.util.FilterRegistry;
import com.branolio.util.widgets.DateRangeChooser;
import com.branolio.util.widgets.FilterMenuButton;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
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
 * A panel for managing the list of time entries.
 */
public class TimeEntryPanel extends JPanel implements BusinessView {

  /**
   * Created with the panel, so it exists before any filter or button is built; every other part
   * reads its model, selection or columns.
   */
  protected TimeEntryTable table = new TimeEntryTable();

  protected JButton exportButton;
  protected JButton newButton;
  protected JButton copyButton;
  protected JButton tagsButton;
  protected JButton moveButton;
  protected JButton editButton;
  protected JButton deleteButton;

  private JLabel totalLabel;
  
  private FilterMenuButton filterGroup;
  private DateRangeChooser dateRangePicker;
  private ChoiceLinkPanel clientFilter;
  private ChoiceLinkPanel projectFilter;
  private ChoiceLinkPanel taskFilter;
  private JLabel billingLabel;
  private ChoiceLinkPanel billingFilter;
  private JLabel invoicedLabel;
  private ChoiceLinkPanel serviceFilter;
  private SearchField searchField;
  
  /**
   * Added to the business DAO in setBusiness and removed again in release, so the two calls must
   * come in pairs.
   */
  private BusinessDAOListener businessListener;

  private static final SearchField.SearchItem descriptionOption = new SearchField.SearchItem(I18nSupport.getString("timeentry.description"), "description");
  private static final SearchField.SearchItem tagsOption = new SearchField.SearchItem(I18nSupport.getString("timeentry.tags"), "tags");
  /**
   * The label joins the client, project and task words with ";", the same separator filterByTask
   * uses when it fills in the search text.
   */
  private static final SearchField.SearchItem taskOption = new SearchField.SearchItem(I18nSupport.getString("client") + ";" + I18nSupport.getString("project") + ";" + I18nSupport.getString("task"), "task");
  private static final SearchField.SearchItem invoiceOption = new SearchField.SearchItem(I18nSupport.getString("invoice"), "invoice");
  
  public TimeEntryPanel() {
    table.setEditAction(ActionManager.getInstance().getAction(ActionKeys.TIME_ENTRY_EDIT));
    table.setDeleteAction(ActionManager.getInstance().getAction(ActionKeys.TIME_ENTRY_DELETE));
    // Totals are shown only for visible time columns, so adding or removing a column must
    // recompute the label.
    table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

      public void columnMoved(TableColumnModelEvent e) {
      }

      public void columnMarginChanged(ChangeEvent e) {
      }

      public void columnRemoved(TableColumnModelEvent e) {
        updateTotals();
      }

      public void columnSelectionChanged(ListSelectionEvent e) {
      }

      public void columnAdded(TableColumnModelEvent e) {
        updateTotals();
      }
    });

    // Each selection change re-evaluates which buttons apply to the selected rows.
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent e) {
        updateButtonStates();
      }
    });

    businessListener = new BusinessDAOListener() {

      public void businessChanged(BusinessDAOEvent e) {
        // Only acts when the billing filter's visibility disagrees with the business flag, so
        // unrelated business changes leave the filters and search options untouched. It relies on
        // createFilterPanel having already created billingFilter in the constructor.
        if (billingFilter.isVisible() != e.getBusiness().isBillingEnabled()) {
          updateBillingVisibility(e.getBusiness());
        }
      }
    };

    JScrollPane scroll = StripedTable.createStripedScrollPane(table);
    scroll.setBorder(BorderFactory.createMatteBorder( 1, 0, 1, 0, StripedTable.BORDER_COLOR));
    
    setOpaque(true);
    setBackground(Color.WHITE);
    // Rows: filter bar, the table (the only growing row), a 6dlu gap, the button bar, then a 4dlu
    // bottom margin; the filter bar and table span all three columns, while the button bar sits
    // inside the 4dlu side margins.
    setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu", "fill:pref, fill:pref:grow, 6dlu, fill:pref, 4dlu"));
    CellConstraints cc = new CellConstraints();
    add(createFilterPanel(), cc.xyw(1,1,3));
    add(scroll, cc.xyw(1, 2, 3));
    add(createButtonPanel(), cc.xy(2, 4));
  }


  private JComponent createButtonPanel() {
    final JPanel panel = new JPanel();
    panel.setOpaque(false);

    // The WindowDragger is created on the first mouse move over the bar, and the listener then
    // removes itself so only one dragger is ever made.
    if (SystemUtils.IS_OS_MAC_OSX) {
      // Lets the area beside the buttons be dragged to move the window.
      panel.addMouseMotionListener(new MouseMotionAdapter() {

        @Override
        public void mouseMoved(MouseEvent e) {
          new WindowDragger(WindowManager.getInstance().getFrame(ToolbarActions.secondary), panel);
          panel.removeMouseMotionListener(this);
        }
      });
    }

    newButton = new JButton(I18nSupport.getString("common.action.new"));
    newButton.addActionListener(new AbstractAction() {

      public void actionPerformed(ActionEvent e) {
        // Picks the new entry's start date from the selected range: today if the range contains
        // it, otherwise the range's start, otherwise its stop, otherwise today. For example, with
        // LAST_MONTH selected the entry starts on the first day of that range.
        DateRange dateRange = dateRangePicker.getSelectedRange();
        Date startDate = new Date();
        if (dateRange.contains(new Date())) {
          startDate = new Date();
        } else if (dateRange.getStartDate() != null) {
          startDate = dateRange.getStartDate();
        } else if (dateRange.getStopDate() != null) {
          startDate = dateRange.getStopDate();
        }

        // The new entry is handed to the add action as its only argument instead of being stored
        // here.
        TimeEntry newTimeEntry = new TimeEntry(startDate, 0, 0, "");
        BaseAction action = ActionManager.getInstance().getAction(ActionKeys.TIME_ENTRY_ADD);
        action.setArguments(new Object[] {newTimeEntry});
        action.actionPerformed(e);
      }
    });
    // The client properties group the buttons into one segmented strip; the segment positions
    // (first, middle, last, only) must match where each button is placed in the layout below.
    newButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    newButton.putClientProperty("JButton.segmentPosition", "first");
    newButton.putClientProperty("JComponent.sizeVariant", "small");
    newButton.setUI(new TexturedButtonUI() {

      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });

    copyButton = new JButton(I18nSupport.getString("common.action.copy"));
    // The table turns the copy action into the button's listener; updateButtonStates keeps the
    // button enabled only when exactly one row is selected.
    copyButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.TIME_ENTRY_COPY)));
    copyButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    copyButton.putClientProperty("JButton.segmentPosition", "middle");
    copyButton.putClientProperty("JComponent.sizeVariant", "small");
    copyButton.setUI(new TexturedButtonUI() {

      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });

    editButton = new JButton(I18nSupport.getString("common.action.edit"));
    editButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.TIME_ENTRY_EDIT)));
    editButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    editButton.putClientProperty("JButton.segmentPosition", "middle");
    editButton.putClientProperty("JComponent.sizeVariant", "small");
    editButton.setUI(new TexturedButtonUI() {

      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });

    tagsButton = new JButton(I18nSupport.getString("timeentry.tags"));
    tagsButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.TIME_ENTRY_EDIT_TAGS)));
    tagsButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    // Tags sits alone in its own layout column, so it is a standalone segment rather than part of
    // the new-to-delete strip.
    tagsButton.putClientProperty("JButton.segmentPosition", "only");
    tagsButton.putClientProperty("JComponent.sizeVariant", "small");
    tagsButton.setUI(new TexturedButtonUI() {

      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });

    moveButton = new JButton(I18nSupport.getString("common.action.move"));
    moveButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.TIME_ENTRY_MOVE)));
    moveButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    moveButton.putClientProperty("JButton.segmentPosition", "middle");
    moveButton.putClientProperty("JComponent.sizeVariant", "small");
    moveButton.setUI(new TexturedButtonUI() {

      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });

    deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
    deleteButton.addActionListener(table.createRowValueAction(ActionManager.getInstance().getAction(ActionKeys.TIME_ENTRY_DELETE)));
    deleteButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    // Delete closes the segmented strip that starts with the new button.
    deleteButton.putClientProperty("JButton.segmentPosition", "last");
    deleteButton.putClientProperty("JComponent.sizeVariant", "small");
    deleteButton.setUI(new TexturedButtonUI() {

      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });

    exportButton = new JButton(I18nSupport.getString("table.action.export"));
    exportButton.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent actionEvent) {
        // The export action is looked up on every click with the table as its argument and run
        // with a null event.
        ActionManager.getInstance().
            getAction(ActionKeys.TIME_ENTRIES_EXPORT, new Object[] {table}).
            actionPerformed(null);
      }
    });
    exportButton.putClientProperty("JButton.buttonType", "segmentedTextured");
    exportButton.putClientProperty("JButton.segmentPosition", "only");
    exportButton.putClientProperty("JComponent.sizeVariant", "small");
    exportButton.setUI(new TexturedButtonUI() {

      public int getFocusPainting(AbstractButton b) {
        return 0;
      }
    });

    totalLabel = BottomBarPanel.createSmallLabel();

    // Both calls must come after all buttons and totalLabel exist, since they set every button's
    // state and the label's text; at this point no business is bound yet.
    updateButtonStates();
    updateTotals();
    
    // Columns 1 to 5 hold the adjacent segmented buttons, 7 holds tags and 9 holds export
    // (separated by 4dlu gaps), and the growing gap in column 10 pushes the totals label to the
    // right edge in column 11.
    panel.setLayout(new FormLayout(
        "left:pref, left:pref, left:pref, left:pref, left:pref, 4dlu, left:pref, 4dlu," +
        " left:pref, 4dlu:grow, right:pref",
        "center:pref:grow"));
    CellConstraints cc = new CellConstraints();
    panel.add(newButton, cc.xy(1, 1));
    panel.add(copyButton, cc.xy(2, 1));
    panel.add(editButton, cc.xy(3, 1));
    panel.add(moveButton, cc.xy(4, 1));
    panel.add(deleteButton, cc.xy(5, 1));
    panel.add(tagsButton, cc.xy(7, 1));
    panel.add(exportButton, cc.xy(9, 1));
    panel.add(totalLabel, cc.xy(11, 1));
    return panel;
  }

  @Override
  public void requestFocus() {
    table.requestFocus();
  }

  @Override
  public JComponent getComponent() {
    return this;
  }

  @Override
  public void release() {
    table.unbind();

    Repository repository = Repository.getInstance();
    repository.getDAOAccess().getBusinessDAO().removeBusinessDAOListener(businessListener);
  }

  private JPanel createFilterPanel() {
    // Every choice, including Filter.ANY, is cast to Filter2 here and again in
    // buildTimeEntryFilter, so the choice lists must hold only Filter2 values.
    ChoiceLinkPanel.LabelFormatter labelFormatter = new ChoiceLinkPanel.LabelFormatter() {
      public String format(Object object) {
        return ((Filter2) object).getLabel();
      }
    };

    clientFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY,
        FilterRegistry.clientNameFilter,
        FilterRegistry.activeClientFilter),
        labelFormatter);
    clientFilter.setName("client.filter");
    // Each choice panel starts on Filter.ANY; setBusiness later replaces these with the saved
    // selections.
    clientFilter.setSelectedObject(Filter.ANY);
    projectFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY,
        FilterRegistry.projectNameSearch,
        FilterRegistry.activeProjectFilter),
        labelFormatter);
    projectFilter.setName("project.filter");
    projectFilter.setSelectedObject(Filter.ANY);
    taskFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY,
        FilterRegistry.taskNameFilter,
        FilterRegistry.taskProjectActiveFilter),
        labelFormatter);
    taskFilter.setName("task.filter");
    taskFilter.setSelectedObject(Filter.ANY);
    billingLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.billing"));
    billingFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY, 
        FilterRegistry.timeEntryBillableFilter, 
        FilterRegistry.nonBillableTimeEntryFilter), 
        labelFormatter);
    billingFilter.setName("billing.filter");
    billingFilter.setSelectedObject(Filter.ANY);
    invoicedLabel = new JLabel(I18nSupport.getStringWithColon("timeentry.invoicedstatus.invoiced"));
    serviceFilter = new ChoiceLinkPanel(Arrays.asList(Filter.ANY, 
        FilterRegistry.invoicedTimeEntryFilter, 
        FilterRegistry.timeEntryUninvoicedFilter), 
        labelFormatter);
    serviceFilter.setName("service.filter");
    serviceFilter.setSelectedObject(Filter.ANY);
    dateRangePicker = new DateRangeChooser();
    dateRangePicker.setName("dateRangePicker.filter");
    dateRangePicker.setRanges(Arrays.asList(DateRange.ALL_DATES,
        null,
        DateRange.TODAY,
        DateRange.THIS_WEEK,
        DateRange.THIS_MONTH,
        DateRange.THIS_YEAR,
        DateRange.YESTERDAY,
        DateRange.LAST_WEEK,
        DateRange.LAST_MONTH,
        DateRange.LAST_YEAR));

    searchField = new SearchField();
    searchField.setName("searchField.filter");
    searchField.setColumns(25);
    searchField.setOptions(Arrays.asList(descriptionOption,
        tagsOption,
        taskOption,
        invoiceOption));

    // The menu button receives every filter control so that it can capture and restore a whole
    // filter configuration.
    filterGroup = new FilterMenuButton(new ArrayList<JComponent>(Arrays.asList(
        clientFilter,
        projectFilter,
        taskFilter,
        billingFilter,
        serviceFilter,
        searchField,
        dateRangePicker
    )));
    // Unlike saveFilterState, this listener also calls Settings.save, so named filter
    // configurations are written out as soon as they change.
    filterGroup.addPropertyChangeListener("filters", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent event) {
        SearchList filters = filterGroup.getFilterStore();
        Settings.getInstance().setValue(PreferenceKeys.timeentryFilterConfigurations, new SearchList(filters));
        Settings.getInstance().save();
      }
    });

    JPanel panel = StripedTable.createFiltersPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    // The fourteen components occupy odd columns 1 to 27, with 4dlu gaps in the even columns. The
    // only growing gap, column 24, lies between the service filter (23) and the search field (25),
    // so the search field and filter menu stay at the right edge.
    panel.setLayout(new FormLayout(
        "left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu," +
        " left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu," +
        " left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu," +
        " left:pref, 4dlu, left:pref, 4dlu:grow, left:pref, 4dlu," +
        " left:pref",
        "center:19dlu:grow"));
    CellConstraints cc = new CellConstraints();
    // c advances by 2 after each component to step over the gap column that follows it.
    int c = 1;
    panel.add(new JLabel(I18nSupport.getStringWithColon("client")), cc.xy(c, 1)); c = c + 2;
    panel.add(clientFilter, cc.xy(c, 1)); c = c + 2;
    panel.add(new JLabel(I18nSupport.getStringWithColon("project")), cc.xy(c, 1)); c = c + 2;
    panel.add(projectFilter, cc.xy(c, 1)); c = c + 2;
    panel.add(new JLabel(I18nSupport.getStringWithColon("task")), cc.xy(c, 1)); c = c + 2;
    panel.add(taskFilter, cc.xy(c, 1)); c = c + 2;
    panel.add(new JLabel(I18nSupport.getStringWithColon("timeentry.date")), cc.xy(c, 1)); c = c + 2;
    panel.add(dateRangePicker, cc.xy(c, 1)); c = c + 2;
    panel.add(billingLabel, cc.xy(c, 1)); c = c + 2;
    panel.add(billingFilter, cc.xy(c, 1)); c = c + 2;
    panel.add(invoicedLabel, cc.xy(c, 1)); c = c + 2;
    panel.add(serviceFilter, cc.xy(c, 1)); c = c + 2;
    panel.add(searchField, cc.xy(c, 1)); c = c + 2;
    panel.add(filterGroup, cc.xy(c, 1));

    // Applies the small size variant to every control in the bar at once, after all have been
    // added.
    ComponentUtils.setSizeVariant(panel, "small");
    return panel;
  }

  /**
   * Shortcut for displaying only time entries for a selected task.  Set the filters accordingly.
   *
   * @param task the task for the time entries
   */
  public void filterByTask(Task task) {
    // The task must have a project and the project a client, or these calls throw a
    // NullPointerException.
    Project project = task.getProject();
    Client client = project.getClient();

    String clientName = client.getName();
    String projectName = project.getName();
    String taskName = task.getName();

    // reset the filters and search by client;project;task
    clientFilter.setSelectedObject(Filter.ANY);
    // Every other filter is widened to ANY and the date range to all dates, so only the task
    // search narrows the list.
    projectFilter.setSelectedObject(Filter.ANY);
    taskFilter.setSelectedObject(Filter.ANY);
    billingFilter.setSelectedObject(Filter.ANY);
    serviceFilter.setSelectedObject(Filter.ANY);
    dateRangePicker.setSelectedRange(DateRange.ALL_DATES);
    searchField.setSelectedOption(taskOption);
    // The text uses the same "client;project;task" form as the task search option's label.
    searchField.setText(clientName + ";" + projectName + ";" + taskName);
    searchField.requestFocus();
  }

  @Override
  public void setBusiness(Business business) {
    // Restores the saved choices before the save listeners below are attached, so on the first
    // call restoring does not write the values back.
    clientFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterTimeentryClientStatus));
    projectFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterTimeentryProjectStatus));
    taskFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterTimeentryTaskStatus));
    billingFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterTimeentryBillingStatus));
    serviceFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterTimeentryServiceStatus));
    dateRangePicker.setSelectedRange((DateRange) Settings.getInstance().getObject(PreferenceKeys.timeentryDaterange));
    searchField.setSelectedKey(Settings.getInstance().getString(PreferenceKeys.timeentrySearchType));
    searchField.setText(Settings.getInstance().getString(PreferenceKeys.timeentrySearchText));
    filterGroup.setFilterStore(Settings.getInstance().getDimension(PreferenceKeys.timeentryFilterConfigurations));

    Repository repository = Repository.getInstance();
    repository.getDAOAccess().getBusinessDAO().addBusinessDAOListener(businessListener);

    // Runs before the table is bound, so when billing is off the billing and service filters are
    // already reset to ANY when buildTimeEntryFilter reads them.
    updateBillingVisibility(business);

    table.bind(business, buildTimeEntryFilter());
    // Any model change, such as a filter or data update, recomputes the totals from the rows the
    // model now holds.
    table.getModel().addTableModelListener(new TableModelListener() {

      public void tableChanged(TableModelEvent event) {
        updateTotals();
      }
    });
    updateTotals();

    // One listener serves all choice panels and the date picker, and each change rebuilds the
    // table filter and stores the choices.
    PropertyChangeListener listener = new PropertyChangeListener() {

      public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        saveFilterState();
      }
    };

    clientFilter.addPropertyChangeListener("object", listener);
    projectFilter.addPropertyChangeListener("object", listener);
    taskFilter.addPropertyChangeListener("object", listener);
    billingFilter.addPropertyChangeListener("object", listener);
    serviceFilter.addPropertyChangeListener("object", listener);
    dateRangePicker.addPropertyChangeListener("dateRange", listener);
    // The search field reports through its own search listener rather than a property change, so
    // it is wired separately.
    searchField.addSearchListener(new ActionListener() {
      public void actionPerformed(ActionEvent actionEvent) {
        saveFilterState();
      }
    });
  }

  private void updateBillingVisibility(Business business) {
    // A filter that is about to be hidden is reset to ANY first, so it cannot keep narrowing the
    // list unseen; the service filter below follows the same rule.
    if (!business.isBillingEnabled()) {
      billingFilter.setSelectedObject(Filter.ANY);
    }
    billingFilter.setVisible(business.isBillingEnabled());
    billingLabel.setVisible(business.isBillingEnabled());
    if (!business.isBillingEnabled()) {
      serviceFilter.setSelectedObject(Filter.ANY);
    }
    serviceFilter.setVisible(business.isBillingEnabled());
    invoicedLabel.setVisible(business.isBillingEnabled());

    // The selected option is read before setOptions replaces the list, so it can be restored
    // afterwards.
    SearchField.SearchItem previousOption = searchField.getSelectedOption();
    if (business.isBillingEnabled()) {
      searchField.setOptions(Arrays.asList(descriptionOption,
          tagsOption,
          taskOption,
          invoiceOption));

    } else {
      searchField.setOptions(Arrays.asList(descriptionOption,
          tagsOption,
          taskOption));
      // When billing is turned off while the invoice search is selected, the search falls back to
      // description, because the invoice option is no longer offered. For example, invoice
      // selected and billing disabled gives options description, tags and task, with description
      // selected.
      if (previousOption.getKey().equals(invoiceOption.getKey())) {
        previousOption = descriptionOption;
      }
    }
    searchField.setSelectedOption(previousOption);
  }

  private void saveFilterState() {
    // The table filter is rebuilt first so the list reflects the change; the values below are only
    // set in Settings and are not saved to disk here.
    table.setTableFilter(buildTimeEntryFilter());
    Settings.getInstance().setValue(PreferenceKeys.filterTimeentryClientStatus, clientFilter.getSelectedObject());
    Settings.getInstance().setValue(PreferenceKeys.filterTimeentryProjectStatus, projectFilter.getSelectedObject());
    Settings.getInstance().setValue(PreferenceKeys.filterTimeentryTaskStatus, taskFilter.getSelectedObject());
    Settings.getInstance().setValue(PreferenceKeys.filterTimeentryBillingStatus, billingFilter.getSelectedObject());
    Settings.getInstance().setValue(PreferenceKeys.filterTimeentryServiceStatus, serviceFilter.getSelectedObject());
    // The search type is stored by key, which setBusiness reads back through setSelectedKey.
    Settings.getInstance().setValue(PreferenceKeys.timeentrySearchType, searchField.getSelectedOption().getKey());
    Settings.getInstance().setValue(PreferenceKeys.timeentrySearchText, searchField.getText());
    Settings.getInstance().setValue(PreferenceKeys.timeentryDaterange, dateRangePicker.getSelectedRange());
  }

  private Filter2 buildTimeEntryFilter() {
    Filter2 clientFilterChoice = (Filter2) clientFilter.getSelectedObject();
    Filter2 projectFilterChoice = (Filter2) projectFilter.getSelectedObject();
    Filter2 taskFilterChoice = (Filter2) taskFilter.getSelectedObject();
    Filter2 billingFilterChoice = (Filter2) billingFilter.getSelectedObject();
    Filter2 serviceFilterChoice = (Filter2) serviceFilter.getSelectedObject();

    // The date and search filters are shared FilterRegistry instances that are configured in place
    // with setValues, so each call overwrites the values set by the previous call.
    Filter2 timeEntryInPeriodFilter = FilterRegistry.timeEntryDateRangeFilter;
    Object[] dateRange = new Object[] {dateRangePicker.getSelectedRange()};
    timeEntryInPeriodFilter.setValues(dateRange);

    // Defaults to the description filter, which remains in use if the selected option matches none
    // of the four known options.
    Filter2 searchFilter = FilterRegistry.timeEntryDescriptionFilter;
    SearchField.SearchItem selectedSearchOption = searchField.getSelectedOption();
    if (selectedSearchOption.equals(descriptionOption)) {
      searchFilter = FilterRegistry.timeEntryDescriptionFilter;
    } else if (selectedSearchOption.equals(tagsOption)) {
      searchFilter = FilterRegistry.tagTimeEntryFilter;
    } else if (selectedSearchOption.equals(taskOption)) {
      searchFilter = FilterRegistry.timeEntryClientProjectTaskFilter;
    } else if (selectedSearchOption.equals(invoiceOption)) {
      searchFilter = FilterRegistry.timeEntryInvoiceNumberFilter;
    }
    Object[] searchText = new Object[] {searchField.getText()};
    searchFilter.setValues(searchText);
    // The result combines all seven filters with AndFilter: the five choice panels, the date range
    // and the search text.
    return new AndFilter(Arrays.<Filter2>asList(
        clientFilterChoice,
        projectFilterChoice,
        taskFilterChoice,
        billingFilterChoice,
        serviceFilterChoice,
        timeEntryInPeriodFilter,
        searchFilter));
  }

  private void updateTotals() {
    // Adds a part for each visible time column, each prefixed with a space. With both columns
    // visible the text is " <time label> <hours> <decimal label> <decimal hours>"; with neither
    // visible the label is empty.
    StringBuffer totals = new StringBuffer();
    if (table.isVisibleColumn("timeentry.time")) {
      // The totals cover every object in the table model, which holds the rows left after
      // filtering.
      String hours = TimeEntry.getElapsedTimeAsHour(((TimeEntryTableModel) table.getModel()).getObjects());
      totals.append(" ");
      totals.append(I18nSupport.getStringWithColon("timeentry.time") + " " + hours);
    }
    if (table.isVisibleColumn("timeentry.time.decimal")) {
      BigDecimal decimalHours = TimeEntry.getElapsedTimeAsDecimal(((TimeEntryTableModel) table.getModel()).getObjects());
      totals.append(" ");
      totals.append(I18nSupport.getStringWithColon("timeentry.time.decimal") + " " + decimalHours);
    }
    totalLabel.setText(totals.toString());
  }


  private void updateButtonStates() {
    // The button states follow the selected entries rather than row indexes, as read through the
    // table.
    List rowTimeEntries = table.getRowValues(table.getSelectedRows());

    // Editing, moving and deleting are blocked if any selected entry is invoiced.
    boolean allowEdit = !TimeEntry.hasInvoiced(rowTimeEntries);

    newButton.setEnabled(true);
    // Copy and edit need exactly one selected row; move, delete and tags accept any non-empty
    // selection, and new is always enabled. For example, with three rows selected and one of them
    // invoiced, only new and tags stay enabled.
    copyButton.setEnabled(rowTimeEntries.size() == 1);
    editButton.setEnabled(allowEdit && rowTimeEntries.size() == 1);
    moveButton.setEnabled(allowEdit && !rowTimeEntries.isEmpty());
    deleteButton.setEnabled(allowEdit && !rowTimeEntries.isEmpty());
    tagsButton.setEnabled(!rowTimeEntries.isEmpty());
  }
}
