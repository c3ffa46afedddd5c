/*
 * Shows one project's tasks in a filterable table, with a filter bar above it and a bar with an
 * add button and a totals line below it. The constructor builds the components, but setProject
 * must be called before use. setProject binds the table, restores the saved filter choices from
 * AppSettings and hides the billing filters for businesses without billing. Every filter or search
 * change runs applyFilters, which combines the current choices into one AND filter on the table
 * and saves them back to AppSettings. updateTotals rebuilds the summary text whenever the table
 * model, its columns or its row selection change.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.table.EdtTableModelListener;
import com.branolio.common.swing.table.MultiRowSelectionListener;
import com.branolio.common.swing.toolbar.WindowManager;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.PaddedIcon;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.SolidBorder;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.Permissions;
import com.branolio.data.Project;
import com.branolio.data.Task;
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

public class TaskListPanel extends JPanel {

    /**
     * Shown only when the user may create tasks; it fires the same new-task action as the table's
     * own new action.
     */
    private JButton addButton;

    private TaskTable taskTable;

    private JLabel totalsLabel;

    /**
     * Read each time a new-task action fires, so the action uses whichever project was last set.
     */
    private Project project;

    private DateRangeSelector startDateFilter;

    private DateRangeSelector dueDateFilter;

    /**
     * The billing label, billing filter, invoiced label and service filter are kept as fields so
     * updateBillingVisibility can show or hide them together.
     */
    private JLabel billingLabel;

    private ChoiceLinkPanel billingFilter;

    private JLabel invoicedLabel;

    private ChoiceLinkPanel serviceFilter;

    private ChoiceLinkPanel statusFilter;

    private SearchField searchField;

    /**
     * Each search item pairs a localized label with a key; the key is what applyFilters saves and
     * setProject restores through setSelectedKey.
     */
    private static final SearchField.SearchItem NAME_COLUMN = new SearchField.SearchItem(I18nSupport.getString("task.name"), "name");

    private static final SearchField.SearchItem CREATOR_COLUMN = new SearchField.SearchItem(I18nSupport.getString("task.creator"), "creator");

    private static final SearchField.SearchItem ASSIGNEES_COLUMN = new SearchField.SearchItem(I18nSupport.getString("task.assignment.assignees"), "assignees");

    private static final SearchField.SearchItem REFERENCE_COLUMN = new SearchField.SearchItem(I18nSupport.getString("task.reference"), "reference");

    private static final SearchField.SearchItem DESCRIPTION_COLUMN = new SearchField.SearchItem(I18nSupport.getString("task.description"), "description");

    private static final SearchField.SearchItem CATEGORY_COLUMN = new SearchField.SearchItem(I18nSupport.getString("task.category"), "category");

    private static final SearchField.SearchItem TAGS_COLUMN = new SearchField.SearchItem(I18nSupport.getString("task.tags"), "tags");

    /**
     * Builds the search choices. Every mode gets name, reference, description, category and tags.
     * Any mode other than STANDALONE also gets creator and assignees, giving seven choices instead
     * of five.
     */
    private static List<SearchField.SearchItem> createColumns(RunMode mode) {
        List columns = new ArrayList();
        columns.add(NAME_COLUMN);
        columns.add(REFERENCE_COLUMN);
        columns.add(DESCRIPTION_COLUMN);
        columns.add(CATEGORY_COLUMN);
        columns.add(TAGS_COLUMN);
        if (!mode.equals(RunMode.STANDALONE)) {
            columns.add(CREATOR_COLUMN);
            columns.add(ASSIGNEES_COLUMN);
        }
        return columns;
    }

    public TaskListPanel() {
        initTable();
    }

    /**
     * Must run after the constructor, because it relies on the table and filter components built
     * there. It also needs project, its client and that client's business to be non-null.
     */
    public void setProject(Project project) {
        this.project = project;

        taskTable.setProject(project);
        // Listens on the model that the table holds after setProject, so the totals follow data
        // changes in that model.
        taskTable.getModel().addTableModelListener(new EdtTableModelListener() {
            @Override
            public void onTableModelChanged(TableModelEvent tableModelEvent) {
                updateTotals();
            }
        });

        // Restores the last saved search type, date ranges and the billing, completion and
        // invoice-status filter choices into the controls.
        String searchType = AppSettings.getInstance().getString(com.branolio.config.AppSettings.projectTaskSearchType);
        DateRange startDateRange = (DateRange) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectTaskStartDateRange);
        DateRange dueDateRange = (DateRange) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectTaskDueDateRange);
        Filter2 billingFilter = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectTaskBillingFilter);
        Filter2 statusFilter = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectTaskCompletedFilter);
        Filter2 serviceFilter = (Filter2) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.projectTaskItemStatusFilter);
        searchField.setSelectedKey(searchType);
        startDateFilter.setDateRange(startDateRange);
        dueDateFilter.setDateRange(dueDateRange);
        this.billingFilter.setValue(billingFilter);
        this.statusFilter.setValue(statusFilter);
        this.serviceFilter.setValue(serviceFilter);

        updateTotals();

        // Runs last, after the filter values are restored, so the billing controls match the
        // project's business.
        updateBillingVisibility(project.getClient().getBusiness());
    }

    /**
     * Calls clearListeners on the table; no filtering or totals update happens here.
     */
    public void refresh() {
        taskTable.clearListeners();
    }

    private void initTable() {
        taskTable = new TaskTable();
        // Both the new and the edit actions are tied to the create permission; without it the
        // table gets neither.
        if (Permissions.isAllowedToCreate(Task.class)) {
            taskTable.setNewAction(new AbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    BaseAction action = ActionManager.getInstance().getAction(ActionIds.TASK_NEW);
                    // The project is read when the action fires, not when it is built.
                    action.setValues(new Object[]{project});
                    action.actionPerformed(event);
                }
            });
            taskTable.setEditAction(ActionManager.getInstance().getAction(ActionIds.TASK_EDIT));
        }

        // Totals include only segments for visible columns, so adding or removing a column has to
        // rebuild them; other column changes are ignored.
        taskTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            public void columnSelectionChanged(ListSelectionEvent event) {
            }

            public void columnMoved(TableColumnModelEvent event) {
            }

            public void columnMarginChanged(ChangeEvent event) {
            }

            public void columnRemoved(TableColumnModelEvent event) {
                updateTotals();
            }

            public void columnAdded(TableColumnModelEvent event) {
                updateTotals();
            }
        });

        taskTable.getSelectionModel().addListSelectionListener(new MultiRowSelectionListener(taskTable) {
            @Override
            protected void onMultiRowSelectionChanged(ListSelectionEvent listSelectionEvent) {
                updateTotals();
            }
        });

        JScrollPane scroller = StripedTable.createStripedScrollPane(taskTable);
        scroller.setBorder(new SolidBorder(1, 1, 1, 1));

        setOpaque(false);
        // One column. Row 1 holds the filter bar, row 2 holds the table and takes the extra
        // height, row 3 is a 6dlu gap, and row 4 holds the button bar.
        setLayout(new FormLayout("min:grow", "pref, fill:pref:grow, 6dlu, pref"));
        CellConstraints cc = new CellConstraints();
        add(createFilterPanel(), cc.xy(1, 1));
        add(scroller, cc.xy(1, 2));
        add(createButtonBar(), cc.xy(1, 4));

    }

    private JComponent createButtonBar() {
        final JComponent buttonBar = SwingUtils.createToolBar();

        // On macOS the bar is made to drag the window. This is done on the first mouse move rather
        // than at build time, and the listener then removes itself so the dragger is created only
        // once.
        if (SystemUtils.IS_OS_MAC_OSX) {
            buttonBar.addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseMoved(MouseEvent event) {
                    new WindowDragger(WindowManager.getInstance().findFrame(DialogKeys.dialogKey), buttonBar);
                    buttonBar.removeMouseMotionListener(this);
                }
            });
        }
        addButton = SwingUtils.createToolButton(null, new PaddedIcon(MacIcons.PLUS, 20, 16), new AbstractAction() {
            public void actionPerformed(ActionEvent event) {
                BaseAction action = ActionManager.getInstance().getAction(ActionIds.TASK_NEW);
                action.setValues(new Object[]{project});
                action.actionPerformed(event);
            }
        });
        totalsLabel = BottomBarPanel.createSmallLabel();
        // Sets the label's first text as soon as it exists; later updates come from the listeners
        // registered in initTable and setProject.
        updateTotals();

        // The add button sits on the left and the totals on the right, with a growing gap between
        // them; the row is at least 22 pixels high.
        buttonBar.setLayout(new FormLayout("left:pref, 4dlu:grow, right:pref", "center:max(22px;pref):grow"));
        CellConstraints cc = new CellConstraints();
        buttonBar.add(addButton, cc.xy(1, 1));
        buttonBar.add(totalsLabel, cc.xy(3, 1));

        addButton.setVisible(Permissions.isAllowedToCreate(Task.class));

        return buttonBar;
    }

    private JPanel createFilterPanel() {
        // Shared by all three choice panels. It casts each choice to Filter2, so every entry in
        // their lists must be a Filter2.
        final ChoiceLinkPanel.LabelFormatter labelFormatter = new ChoiceLinkPanel.LabelFormatter() {
            @Override
            public String format(Object object) {
                return ((Filter2) object).getLabel();
            }
        };
        // One listener for every filter control; any change simply re-runs applyFilters over all
        // of them.
        PropertyChangeListener listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                applyFilters();
            }
        };

        billingLabel = new JLabel(I18nSupport.getStringWithColon("task.billing"));
        // Each choice panel starts at Filter2.ANY; setProject later replaces it with the saved
        // choice.
        billingFilter = new ChoiceLinkPanel(Arrays.asList(new Filter2[]{Filter2.ANY, FilterRegistry.billableTaskFilter, FilterRegistry.taskNonBillableFilter}), labelFormatter);
        billingFilter.setName("billing.filter");
        billingFilter.setValue(Filter2.ANY);
        billingFilter.addPropertyChangeListener("object", listener);

        invoicedLabel = new JLabel(I18nSupport.getStringWithColon("task.invoicedstatus.invoiced"));
        serviceFilter = new ChoiceLinkPanel(Arrays.asList(new Object[]{Filter2.ANY, FilterRegistry.invoicedTaskFilter, FilterRegistry.taskUninvoicedFilter}), labelFormatter);
        serviceFilter.setName("service.filter");
        serviceFilter.setValue(Filter2.ANY);
        serviceFilter.addPropertyChangeListener("object", listener);

        statusFilter = new ChoiceLinkPanel(Arrays.asList(new Filter2[]{Filter2.ANY, FilterRegistry.taskNotCompletedFilter, FilterRegistry.taskCompletedFilter, FilterRegistry.overdueTaskFilter}), labelFormatter);
        statusFilter.setName("status.filter");
        statusFilter.setValue(Filter2.ANY);
        statusFilter.addPropertyChangeListener("object", listener);

        startDateFilter = new DateRangeSelector();
        startDateFilter.setName("startDateRangePicker.filter");
        // Both date selectors get the same list of ranges, with null entries at the same places.
        startDateFilter.setRanges(Arrays.asList(new DateRange[]{
                DateRange.ALL_DATES, null, DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH,
                DateRange.THIS_YEAR, null, DateRange.YESTERDAY, DateRange.LAST_WEEK, DateRange.LAST_MONTH, DateRange.LAST_YEAR
        }));
        startDateFilter.addPropertyChangeListener("dateRange", listener);
        dueDateFilter = new DateRangeSelector();
        dueDateFilter.setName("dueDateRangePicker.filter");
        dueDateFilter.setRanges(Arrays.asList(new DateRange[]{
                DateRange.ALL_DATES, null, DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH,
                DateRange.THIS_YEAR, null, DateRange.YESTERDAY, DateRange.LAST_WEEK, DateRange.LAST_MONTH, DateRange.LAST_YEAR
        }));
        dueDateFilter.addPropertyChangeListener("dateRange", listener);

        searchField = new SearchField();
        searchField.setName("searchField.filter");
        searchField.setColumns(25);
        searchField.setDefaultItem(NAME_COLUMN);
        // The run mode from AppSettings decides whether creator and assignees are offered as
        // search choices.
        searchField.setItems(createColumns(((RunMode) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode))));
        searchField.addSearchListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                applyFilters();
            }
        });

        JPanel panel = new JPanel();
        panel.setOpaque(true);
        panel.setBorder(BorderFactory.createCompoundBorder(new SolidBorder(0, 1, 0, 1),
                BorderFactory.createEmptyBorder(0, 5, 0, 5)));
        // There are 21 columns: labels and controls sit on the odd columns 1 to 19 with 4dlu gaps
        // between them. The gap before column 21 grows, which pushes the search field to the right
        // edge.
        panel.setLayout(new FormLayout(
                "left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, left:pref",
                "center:19dlu:grow"));

        panel.add(new JLabel(I18nSupport.getStringWithColon("task.status")), new CellConstraints(1, 1));
        panel.add(statusFilter, new CellConstraints(3, 1));

        panel.add(new JLabel(I18nSupport.getStringWithColon("task.startdate")), new CellConstraints(5, 1));
        panel.add(startDateFilter, new CellConstraints(7, 1));

        panel.add(new JLabel(I18nSupport.getStringWithColon("task.duedate")), new CellConstraints(9, 1));
        panel.add(dueDateFilter, new CellConstraints(11, 1));

        panel.add(billingLabel, new CellConstraints(13, 1));
        panel.add(billingFilter, new CellConstraints(15, 1));

        panel.add(invoicedLabel, new CellConstraints(17, 1));
        panel.add(serviceFilter, new CellConstraints(19, 1));

        panel.add(searchField, new CellConstraints(21, 1));
        ComponentUtils.setSizeVariant(panel, "small");

        return panel;
    }

    /**
     * The four billing controls are hidden or shown together. Hiding them does not reset their
     * values, so a saved billing or invoice choice still filters the table.
     */
    private void updateBillingVisibility(Business business) {
        billingFilter.setVisible(business.isBillingEnabled());
        billingLabel.setVisible(business.isBillingEnabled());
        serviceFilter.setVisible(business.isBillingEnabled());
        invoicedLabel.setVisible(business.isBillingEnabled());
    }

    /**
     * Reads every control and combines them into one AND filter of six parts: completion, billing,
     * invoice status, start date, due date and text search.
     */
    private void applyFilters() {
        Filter2 billableFilter = (Filter2) billingFilter.getValue();
        Filter2 completeFilter = (Filter2) statusFilter.getValue();
        Filter2 itemStatusFilter = (Filter2) serviceFilter.getValue();

        // The default used when the selected item matches none of the seven constants below.
        Filter2 textSearchFilter = FilterRegistry.taskDescriptionFilter;
        SearchField.SearchItem searchItem = searchField.getSelectedItem();
        if (searchItem.equals(NAME_COLUMN)) {
            textSearchFilter = FilterRegistry.taskNameFilter;
        } else if (searchItem.equals(CREATOR_COLUMN)) {
            textSearchFilter = FilterRegistry.taskCreatorFilter;
        } else if (searchItem.equals(ASSIGNEES_COLUMN)) {
            textSearchFilter = FilterRegistry.taskAssigneeFilter;
        } else if (searchItem.equals(REFERENCE_COLUMN)) {
            textSearchFilter = FilterRegistry.taskReferenceSearch;
        } else if (searchItem.equals(DESCRIPTION_COLUMN)) {
            textSearchFilter = FilterRegistry.taskDescriptionFilter;
        } else if (searchItem.equals(CATEGORY_COLUMN)) {
            textSearchFilter = FilterRegistry.taskCategoryFilter;
        } else if (searchItem.equals(TAGS_COLUMN)) {
            textSearchFilter = FilterRegistry.taskTagFilter;
        }
        // setValues is called on the registry's own filter instance, and the same is done for the
        // two date filters below.
        textSearchFilter.setValues(new Object[]{searchField.getText()});

        Filter2 startDateFilter = FilterRegistry.taskStartDateFilter;
        startDateFilter.setValues(new Object[]{this.startDateFilter.getDateRange()});

        Filter2 dueDateFilter = FilterRegistry.taskDueDateFilter;
        dueDateFilter.setValues(new Object[]{this.dueDateFilter.getDateRange()});

        AndFilter andFilter = new AndFilter(Arrays.asList(new Filter2[]{completeFilter, billableFilter, itemStatusFilter, startDateFilter, dueDateFilter, textSearchFilter}));

        taskTable.setTableFilter(andFilter);

        // The search text itself is not saved; only which column it searches is stored, along with
        // the other choices.
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTaskBillingFilter, billableFilter);
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTaskItemStatusFilter, itemStatusFilter);
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTaskCompletedFilter, completeFilter);
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTaskSearchType, searchItem.getKey());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTaskStartDateRange, this.startDateFilter.getDateRange());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTaskDueDateRange, this.dueDateFilter.getDateRange());
    }

    public Task getSelectedTask() {
        return (Task) taskTable.getSelectedRowValue();
    }

    /**
     * Builds text in the form "label: value" joined by a comma and two spaces, starting with the
     * row count. For example, if only the estimated-time and time columns are visible, the text
     * has three segments: the task count, then the estimated time, then the elapsed time. Each
     * further segment is added only when its column is visible. The column identifiers checked
     * here double as the message keys for the labels.
     */
    private void updateTotals() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(I18nSupport.getStringWithColon("tasks") + " " + taskTable.getTotalRowsCount());

        // Every aggregate below is computed over this one list from getTotalRowsValues.
        List selectedTasks = taskTable.getTotalRowsValues();
        if (taskTable.isColumnVisible("task.estimatedTime")) {
            String s = Task.getEstimatedTimeAsHour(selectedTasks);
            buffer.append(",  ");
            buffer.append(I18nSupport.getStringWithColon("task.estimatedTime") + " " + s);
        }
        if (taskTable.isColumnVisible("task.time")) {
            String s = Task.getElapsedTimeAsHour(selectedTasks);
            buffer.append(",  ");
            buffer.append(I18nSupport.getStringWithColon("task.time") + " " + s);
        }
        if (taskTable.isColumnVisible("task.remainingTime")) {
            String s = Task.getRemainingTimeAsHour(selectedTasks);
            buffer.append(",  ");
            buffer.append(I18nSupport.getStringWithColon("task.remainingTime") + " " + s);
        }
        if (taskTable.isColumnVisible("task.progress")) {
            String s = Task.getProgress(selectedTasks);
            buffer.append(",  ");
            buffer.append(I18nSupport.getStringWithColon("task.progress") + " " + s);
        }
        if (taskTable.isColumnVisible("task.uninvoicedtime")) {
            String s = Task.getUninvoicedTimeAsHour(selectedTasks);
            buffer.append(",  ");
            buffer.append(I18nSupport.getStringWithColon("task.uninvoicedtime") + " " + s);
        }
        if (taskTable.isColumnVisible("task.invoicedtime")) {
            String s = Task.getInvoicedTimeAsHour(selectedTasks);
            buffer.append(",  ");
            buffer.append(I18nSupport.getStringWithColon("task.invoicedtime") + " " + s);
        }
        if (taskTable.isColumnVisible("timeentry.billabletime")) {
            String s = Task.getBillableTimeAsHour(selectedTasks);
            buffer.append(",  ");
            buffer.append(I18nSupport.getStringWithColon("timeentry.billabletime") + " " + s);
        }
        // Money totals are appended using MoneyBag's string form.
        if (taskTable.isColumnVisible("task.uninvoicedtotal")) {
            MoneyBag so = Task.getUninvoicedTotal(selectedTasks);
            buffer.append(",  ");
            buffer.append(I18nSupport.getStringWithColon("task.uninvoicedtotal") + " " + so);
        }
        if (taskTable.isColumnVisible("task.invoicedtotal")) {
            MoneyBag amount = Task.getInvoicedTotal(selectedTasks);
            buffer.append(",  ");
            buffer.append(I18nSupport.getStringWithColon("task.invoicedtotal") + " " + amount);
        }
        if (taskTable.isColumnVisible("task.total")) {
            MoneyBag total = Task.getTotal(selectedTasks);
            buffer.append(",  ");
            buffer.append(I18nSupport.getStringWithColon("task.total") + " " + total);
        }
        if (taskTable.isColumnVisible("task.estimatedtotal")) {
            MoneyBag estimatedtotal = Task.getEstimatedTotal(selectedTasks);
            buffer.append(",  ");
            buffer.append(I18nSupport.getStringWithColon("task.estimatedtotal") + " " + estimatedtotal);

        }

        totalsLabel.setText(buffer.toString());
    }
}
