/*
 * Builds the task list for one project: a row of filter controls above a striped TaskTable, with a
 * button bar and a totals label below. The constructor only builds components, and setProject must
 * follow it. setProject binds the table to a project, restores saved filter choices from Settings,
 * and refreshes the buttons, the totals and billing-filter visibility. Every filter change goes
 * through applyFilters, which sets one AndFilter on the table and saves the choices back to
 * Settings. Table selection drives which buttons are enabled, and model or column changes redraw
 * the totals.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.ChoiceLinkPanel;
import com.bric.plaf.TexturedButtonUI;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.action.ActionKeys;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.action.BaseAction;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.ToolbarActions;
import com.branolio.util.FilterRegistry;
import com.branolio.util.widgets.DateRangeChooser;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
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

public class TaskPanel extends JPanel {
    /**
     * The buttons are kept as fields so updateButtonStates can enable or disable them; all six are
     * created in createButtonBar.
     */
    private JButton newButton;
    private JButton deleteButton;
    private JButton copyButton;
    private JButton moveButton;
    private JButton editButton;
    private JButton newEntryButton;
    private TaskTable table;
    private JLabel summaryLabel;
    /**
     * Null until setProject runs; it is passed as the argument to the new-task action.
     */
    private Project project;
    /**
     * The filter controls are created in createFilterPanel, read by applyFilters and restored by
     * setProject.
     */
    private DateRangeChooser dueDateFilter;
    /**
     * The billing and invoiced labels are fields so updateBillingVisibility can hide them together
     * with their filters.
     */
    private JLabel billingLabel;
    private ChoiceLinkPanel billingFilter;
    private JLabel invoicedLabel;
    private ChoiceLinkPanel serviceFilter;
    private ChoiceLinkPanel statusFilter;
    private SearchField searchField;
    /**
     * Search targets offered by searchField. applyFilters matches the selected one by equals to
     * pick a filter, and saves its key, such as "name", to Settings.
     */
    private static final SearchField.SearchItem NAME_COLUMN = new SearchField.SearchItem(I18nSupport.getString(
                "task.name"), "name");
    private static final SearchField.SearchItem REFERENCE_COLUMN = new SearchField.SearchItem(I18nSupport.getString(
                "task.reference"), "reference");
    private static final SearchField.SearchItem DESCRIPTION_COLUMN = new SearchField.SearchItem(I18nSupport.getString(
                "task.description"), "description");
    private static final SearchField.SearchItem CATEGORY_COLUMN = new SearchField.SearchItem(I18nSupport.getString(
                "task.category"), "category");
    private static final SearchField.SearchItem TAGS_COLUMN = new SearchField.SearchItem(I18nSupport.getString(
                "task.tags"), "tags");

    public TaskPanel() {
        initTable();
    }

    /**
     * The project must have a client with a business, since updateBillingVisibility reads
     * project.getClient().getBusiness() at the end.
     */
    public void setProject(Project project) {
        this.project = project;
        table.setProject(project);

        // The listener goes on the model the table has after setProject, so inserts, deletes and
        // updates there recompute the totals.
        table.getModel().addTableModelListener(new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    updateSummary();
                }
            });

        // These are the values applyFilters saved earlier. The casts expect a DateRange and Filter
        // objects under those keys.
        String searchType = Settings.getInstance()
                                                .getString(PreferenceKeys.projectTaskSearchType);
        DateRange dueDateRange = (DateRange) Settings.getInstance().getObject(PreferenceKeys.projectTaskDuedaterange);
        Filter billingFilter = (Filter) Settings.getInstance()
                                                   .getObject(PreferenceKeys.filterProjectTaskBilling);
        Filter statusFilter = (Filter) Settings.getInstance().getObject(PreferenceKeys.filterProjectTaskCompleted);
        Filter serviceFilter = (Filter) Settings.getInstance()
                                                   .getObject(PreferenceKeys.filterProjectTaskItemStatus);

        searchField.setSelectedKey(searchType);
        dueDateFilter.setSelectedRange(dueDateRange);
        this.billingFilter.setSelectedObject(billingFilter);
        this.statusFilter.setSelectedObject(statusFilter);
        this.serviceFilter.setSelectedObject(serviceFilter);

        // Called after the restore so the buttons and totals reflect the new project's rows.
        updateButtonStates();
        updateSummary();
        updateBillingVisibility(project.getClient().getBusiness());
    }

    /**
     * Only delegates to table.clearListeners; filters, buttons and the summary are left as they
     * are.
     */
    public void refresh() {
        table.clearListeners();
    }

    /**
     * The table is created before the filter panel and button bar, because the button bar takes
     * row actions from it and the listeners below refer to it.
     */
    private void initTable() {
        // table
        table = new TaskTable();
        table.setEditAction(ActionManager.getInstance().getAction(ActionKeys.TASK_EDIT));
        // Only column add and remove matter here. The summary shows totals only for visible
        // columns, so showing or hiding a column recomputes it.
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
                public void columnSelectionChanged(ListSelectionEvent e) {
                }

                public void columnMoved(TableColumnModelEvent e) {
                }

                public void columnMarginChanged(ChangeEvent e) {
                }

                public void columnRemoved(TableColumnModelEvent e) {
                    updateSummary();
                }

                public void columnAdded(TableColumnModelEvent e) {
                    updateSummary();
                }
            });

        // Each selection change re-enables buttons, since copy and edit need exactly one row, and
        // move and delete need a non-empty selection with nothing invoiced.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateButtonStates();
                }
            });

        JScrollPane scrollPane = StripedTable.createStripedScrollPane(table);
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1,
                StripedTable.BORDER_COLOR));

        // panel
        setOpaque(true);
        setBackground(Color.WHITE);
        // One column and four rows: filters, then the table, which takes spare height, then a 6dlu
        // gap, then the button bar. That is why the components go in rows 1, 2 and 4.
        setLayout(new FormLayout("min:grow", "pref, fill:pref:grow, 6dlu, pref"));
        CellConstraints cc = new CellConstraints();
        add(createFilterPanel(), cc.xy(1, 1));
        add(scrollPane, cc.xy(1, 2));
        add(createButtonBar(), cc.xy(1, 4));
    }

    /**
     * Each row-based button wraps its shared action with table.createRowValueAction so it acts on
     * the selected rows. Only the new-task button sets its argument itself.
     */
    private JComponent createButtonBar() {
        JPanel bar = new JPanel();
        bar.setOpaque(false);

        // On Mac OS X the bar can also drag the secondary window. The WindowDragger is made on the
        // first mouse move over the bar, and the listener then removes itself, so only one dragger
        // is created.
        if (SystemUtils.IS_OS_MAC_OSX) {
            bar.addMouseMotionListener(new MouseMotionAdapter() {
                    public void mouseMoved(MouseEvent e) {
                        new WindowDragger(WindowManager.getInstance()
                                                           .getFrame(ToolbarActions.secondary),
                                bar);

                        // Now that we've set the WindowDragger up, stop listening for mouse events.
                        bar.removeMouseMotionListener(this);
                    }
                });
        }

        newEntryButton = new JButton(I18nSupport.getString("timeentry.action.new"));
        newEntryButton.addActionListener(table.createRowValueAction(
                ActionManager.getInstance().getAction(ActionKeys.TIME_ENTRY_ADD)));
        // "only" makes the new-entry button a standalone segment, apart from the joined group of
        // five that follows.
        newEntryButton.putClientProperty("JButton.buttonType",
            "segmentedTextured");
        newEntryButton.putClientProperty("JButton.segmentPosition",
            "only");
        newEntryButton.putClientProperty("JComponent.sizeVariant",
            "small");
        newEntryButton.setUI(new TexturedButtonUI() {
                public int getFocusPainting(AbstractButton b) {
                    return 0; // never paint a focus halo
                }
            });

        newButton = new JButton(I18nSupport.getString("common.action.new"));
        // New-task needs no selection, so the current project is set as the action's argument
        // right before the shared action runs.
        newButton.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    BaseAction action = ActionManager.getInstance()
                                                         .getAction(ActionKeys.TASK_NEW);
                    action.setArguments(new Object[] { project });
                    action.actionPerformed(e);
                }
            });
        newButton.putClientProperty("JButton.buttonType",
            "segmentedTextured");
        // Positions first, middle, middle, middle and last join newButton through deleteButton
        // into one segmented group.
        newButton.putClientProperty("JButton.segmentPosition",
            "first");
        newButton.putClientProperty("JComponent.sizeVariant",
            "small");
        newButton.setUI(new TexturedButtonUI() {
                public int getFocusPainting(AbstractButton b) {
                    return 0; // never paint a focus halo
                }
            });

        copyButton = new JButton(I18nSupport.getString("common.action.copy"));
        copyButton.addActionListener(table.createRowValueAction(
                ActionManager.getInstance().getAction(ActionKeys.TASK_COPY)));
        copyButton.putClientProperty("JButton.buttonType",
            "segmentedTextured");
        copyButton.putClientProperty("JButton.segmentPosition",
            "middle");
        copyButton.putClientProperty("JComponent.sizeVariant",
            "small");
        copyButton.setUI(new TexturedButtonUI() {
                public int getFocusPainting(AbstractButton b) {
                    return 0; // never paint a focus halo
                }
            });

        editButton = new JButton(I18nSupport.getString("common.action.edit"));
        editButton.addActionListener(table.createRowValueAction(
                ActionManager.getInstance().getAction(ActionKeys.TASK_EDIT)));
        editButton.putClientProperty("JButton.buttonType",
            "segmentedTextured");
        editButton.putClientProperty("JButton.segmentPosition",
            "middle");
        editButton.putClientProperty("JComponent.sizeVariant",
            "small");
        editButton.setUI(new TexturedButtonUI() {
                public int getFocusPainting(AbstractButton b) {
                    return 0; // never paint a focus halo
                }
            });

        moveButton = new JButton(I18nSupport.getString("common.action.move"));
        moveButton.addActionListener(table.createRowValueAction(
                ActionManager.getInstance().getAction(ActionKeys.TASK_MOVE)));
        moveButton.putClientProperty("JButton.buttonType",
            "segmentedTextured");
        moveButton.putClientProperty("JButton.segmentPosition",
            "middle");
        moveButton.putClientProperty("JComponent.sizeVariant",
            "small");
        moveButton.setUI(new TexturedButtonUI() {
                public int getFocusPainting(AbstractButton b) {
                    return 0; // never paint a focus halo
                }
            });

        deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
        deleteButton.addActionListener(table.createRowValueAction(
                ActionManager.getInstance().getAction(ActionKeys.TASK_DELETE)));
        deleteButton.putClientProperty("JButton.buttonType",
            "segmentedTextured");
        deleteButton.putClientProperty("JButton.segmentPosition",
            "last");
        deleteButton.putClientProperty("JComponent.sizeVariant",
            "small");
        deleteButton.setUI(new TexturedButtonUI() {
                public int getFocusPainting(AbstractButton b) {
                    return 0; // never paint a focus halo
                }
            });
        // Runs only after all six buttons exist, because it sets each of them.
        updateButtonStates();

        summaryLabel = BottomBarPanel.createSmallLabel();
        // summaryLabel must exist before updateSummary, which writes into it.
        updateSummary();

        // Column 1 holds the new-entry button, column 2 is a 4dlu gap, and columns 3 to 7 hold the
        // group. The growing gap in column 8 pushes the summary in column 9 to the right edge.
        bar.setLayout(new FormLayout(
                "left:pref, 4dlu, left:pref, left:pref, left:pref, left:pref, " +
                "left:pref, 4dlu:grow, right:pref", "center:pref:grow"));
        CellConstraints cc = new CellConstraints();
        bar.add(newEntryButton, cc.xy(1, 1));
        bar.add(newButton, cc.xy(3, 1));
        bar.add(copyButton, cc.xy(4, 1));
        bar.add(editButton, cc.xy(5, 1));
        bar.add(moveButton, cc.xy(6, 1));
        bar.add(deleteButton, cc.xy(7, 1));
        bar.add(summaryLabel, cc.xy(9, 1));

        return bar;
    }

    private JPanel createFilterPanel() {
        // Each choice is labelled with Filter2.getLabel, so every ChoiceLinkPanel list below must
        // hold only Filter2 objects.
        ChoiceLinkPanel.LabelFormatter formatter = new ChoiceLinkPanel.LabelFormatter() {
                public String format(Object object) {
                    Filter2 filter = (Filter2) object;

                    return filter.getLabel();
                }
            };
        // One listener is shared by the status, billing, invoiced and due-date controls, so any of
        // them reapplies the whole filter set.
        PropertyChangeListener changeListener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    applyFilters();
                }
            };

        // billing filter
        billingLabel = new JLabel(I18nSupport.getStringWithColon(
                    "task.billing"));
        // Filter.ANY comes first and is selected, so the billing filter starts unrestricted until
        // setProject restores a saved choice.
        billingFilter = new ChoiceLinkPanel(Arrays.asList(new Filter2[] {
                    Filter.ANY, FilterRegistry.billableTaskFilter,
                    FilterRegistry.taskNonBillableFilter
                }), formatter);
        billingFilter.setName("billing.filter");
        billingFilter.setSelectedObject(Filter.ANY);
        billingFilter.addPropertyChangeListener("object", changeListener);

        // billing item status filter
        invoicedLabel = new JLabel(I18nSupport.getStringWithColon(
                    "task.invoicedstatus.invoiced"));
        serviceFilter = new ChoiceLinkPanel(Arrays.asList(new Object[] {
                    Filter.ANY, FilterRegistry.invoicedTaskFilter,
                    FilterRegistry.taskUninvoicedFilter
                }), formatter);
        serviceFilter.setName("service.filter");
        serviceFilter.setSelectedObject(Filter.ANY);
        serviceFilter.addPropertyChangeListener("object", changeListener);

        // status filter
        statusFilter = new ChoiceLinkPanel(Arrays.asList(new Filter2[] {
                    Filter.ANY, FilterRegistry.taskNotCompletedFilter,
                    FilterRegistry.taskCompletedFilter,
                    FilterRegistry.overdueTaskFilter
                }), formatter);
        statusFilter.setName("status.filter");
        statusFilter.setSelectedObject(Filter.ANY);
        statusFilter.addPropertyChangeListener("object", changeListener);

        // due date filter
        dueDateFilter = new DateRangeChooser();
        dueDateFilter.setName("dueDateRangePicker.filter");
        dueDateFilter.setRanges(Arrays.asList(new DateRange[] {
                    DateRange.ALL_DATES, null, DateRange.TODAY,
                    DateRange.THIS_WEEK, DateRange.THIS_MONTH,
                    DateRange.THIS_YEAR, DateRange.YESTERDAY,
                    DateRange.LAST_WEEK, DateRange.LAST_MONTH,
                    DateRange.LAST_YEAR
                }));
        // The due-date chooser reports changes on "dateRange", while the choice panels use
        // "object".
        dueDateFilter.addPropertyChangeListener("dateRange", changeListener);

        // search field
        searchField = new SearchField();
        searchField.setName("searchField.filter");
        searchField.setColumns(25);
        // This order is the menu order. applyFilters maps each item back to a registry filter.
        searchField.setOptions(Arrays.asList(new SearchField.SearchItem[] {
                    NAME_COLUMN, REFERENCE_COLUMN, DESCRIPTION_COLUMN,
                    CATEGORY_COLUMN, TAGS_COLUMN
                }));

        // Search text triggers filtering through its own search listener, not the property
        // listener.
        searchField.addSearchListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    applyFilters();
                }
            });

        // layout
        JPanel filterPanel = StripedTable.createFiltersPanel();
        filterPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 1, 0, 1,
                    StripedTable.BORDER_COLOR),
                BorderFactory.createEmptyBorder(0, 5, 0, 5)));
        // There are seventeen columns. Odd columns hold a label or control and even columns are
        // 4dlu gaps. Column 16 grows, so the search field in column 17 sits at the right edge.
        filterPanel.setLayout(new FormLayout(
                "left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, " +
                "4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, " +
                "left:pref, 4dlu:grow, left:pref", "center:19dlu:grow"));
        filterPanel.add(new JLabel(I18nSupport.getStringWithColon("task.status")),
            new CellConstraints(1, 1));
        filterPanel.add(statusFilter, new CellConstraints(3, 1));

        filterPanel.add(new JLabel(I18nSupport.getStringWithColon(
                    "task.duedate")), new CellConstraints(5, 1));
        filterPanel.add(dueDateFilter, new CellConstraints(7, 1));
        filterPanel.add(billingLabel, new CellConstraints(9, 1));
        filterPanel.add(billingFilter, new CellConstraints(11, 1));
        filterPanel.add(invoicedLabel, new CellConstraints(13, 1));
        filterPanel.add(serviceFilter, new CellConstraints(15, 1));
        filterPanel.add(searchField, new CellConstraints(17, 1));
        ComponentUtils.setSizeVariant(filterPanel, "small");

        return filterPanel;
    }

    /**
     * Hiding leaves the hidden filters' choices in place, and applyFilters still reads both of
     * them.
     */
    private void updateBillingVisibility(Business org) {
        billingFilter.setVisible(org.isBillingEnabled());
        billingLabel.setVisible(org.isBillingEnabled());
        serviceFilter.setVisible(org.isBillingEnabled());
        invoicedLabel.setVisible(org.isBillingEnabled());
    }

    /**
     * Builds one AndFilter from five filters and sets it on the table, then stores the choices so
     * setProject can restore them.
     */
    private void applyFilters() {
        Filter2 billingType = (Filter2) billingFilter.getSelectedObject();
        Filter2 statusFilter = (Filter2) this.statusFilter.getSelectedObject();
        Filter2 serviceFilter = (Filter2) this.serviceFilter.getSelectedObject();

        // create the filter for the search
        Filter2 searchFilter = FilterRegistry.taskDescriptionFilter;
        SearchField.SearchItem searchColumn = searchField.getSelectedOption();

        if (searchColumn.equals(NAME_COLUMN)) {
            searchFilter = FilterRegistry.taskNameFilter;
        } else if (searchColumn.equals(REFERENCE_COLUMN)) {
            searchFilter = FilterRegistry.taskReferenceSearch;
        } else if (searchColumn.equals(DESCRIPTION_COLUMN)) {
            searchFilter = FilterRegistry.taskDescriptionFilter;
        } else if (searchColumn.equals(CATEGORY_COLUMN)) {
            searchFilter = FilterRegistry.taskCategoryFilter;
        } else if (searchColumn.equals(TAGS_COLUMN)) {
            searchFilter = FilterRegistry.taskTagFilter;
        }

        // setValues is called on the registry's own filter object, so the search text stays stored
        // there until the next call.
        searchFilter.setValues(new Object[] { searchField.getText() });

        // create the filter for the due date
        Filter2 dueDateFilter = FilterRegistry.taskDueDateFilter;
        // The due-date filter is the registry's shared instance as well, set here to the chooser's
        // current range.
        dueDateFilter.setValues(new Object[] {
                this.dueDateFilter.getSelectedRange()
            });

        // apply the filter to the table
        table.setTableFilter(new AndFilter(Arrays.asList(new Filter2[] {
                        statusFilter, billingType, serviceFilter, dueDateFilter,
                        searchFilter
                    })));

        // commit the filter settings
        Settings.getInstance().setValue(PreferenceKeys.filterProjectTaskBilling,
            billingType);
        Settings.getInstance().setValue(PreferenceKeys.filterProjectTaskItemStatus,
            serviceFilter);
        Settings.getInstance().setValue(PreferenceKeys.filterProjectTaskCompleted,
            statusFilter);
        Settings.getInstance().setValue(PreferenceKeys.projectTaskSearchType,
            searchColumn.getKey());
        Settings.getInstance().setValue(PreferenceKeys.projectTaskDuedaterange,
            this.dueDateFilter.getSelectedRange());
    }

    public Task getSelectedTask() {
        // The cast expects the table's row values to be Task objects.
        return (Task) table.getSelectedRowValue();
    }

    /**
     * The totals come from table.getTotalRowsValues and appear only for visible columns, in fixed
     * order, each after a space. With only task.time and task.total visible, the text is a space,
     * the task.time caption, the hours, a space, the task.total caption and the amount.
     */
    private void updateSummary() {
        StringBuffer summaryText = new StringBuffer();
        List tasks = table.getTotalRowsValues();

        if (table.isColumnVisible("task.estimatedTime")) {
            String value = Task.getEstimatedTimeAsHour(tasks);
            summaryText.append(" ");
            summaryText.append(I18nSupport.getStringWithColon(
                    "task.estimatedTime") + " " + value);
        }

        if (table.isColumnVisible("task.time")) {
            String value = Task.getElapsedTimeAsHour(tasks);
            summaryText.append(" ");
            summaryText.append(I18nSupport.getStringWithColon("task.time") +
                " " + value);
        }

        if (table.isColumnVisible("task.remainingTime")) {
            String value = Task.getRemainingTimeAsHour(tasks);
            summaryText.append(" ");
            summaryText.append(I18nSupport.getStringWithColon(
                    "task.remainingTime") + " " + value);
        }

        if (table.isColumnVisible("task.progress")) {
            String value = Task.getProgress(tasks);
            summaryText.append(" ");
            summaryText.append(I18nSupport.getStringWithColon(
                    "task.progress") + " " + value);
        }

        // Column keys and caption keys differ here. The uninvoiced-time column is captioned
        // task.billabletime and the invoiced-time column task.billedtime; the money totals below
        // follow the same pattern.
        if (table.isColumnVisible("task.uninvoicedtime")) {
            String value = Task.getUninvoicedTimeAsHour(tasks);
            summaryText.append(" ");
            summaryText.append(I18nSupport.getStringWithColon(
                    "task.billabletime") + " " + value);
        }

        if (table.isColumnVisible("task.invoicedtime")) {
            String value = Task.getInvoicedTimeAsHour(tasks);
            summaryText.append(" ");
            summaryText.append(I18nSupport.getStringWithColon(
                    "task.billedtime") + " " + value);
        }

        if (table.isColumnVisible("task.uninvoicedtotal")) {
            MoneyBag value = Task.getUninvoicedTotal(tasks);
            summaryText.append(" ");
            summaryText.append(I18nSupport.getStringWithColon(
                    "task.billabletotal") + " " + value);
        }

        if (table.isColumnVisible("task.invoicedtotal")) {
            MoneyBag value = Task.getInvoicedTotal(tasks);
            summaryText.append(" ");
            summaryText.append(I18nSupport.getStringWithColon(
                    "task.billedtotal") + " " + value);
        }

        if (table.isColumnVisible("task.total")) {
            MoneyBag value = Task.getTotal(tasks);
            summaryText.append(" ");
            summaryText.append(I18nSupport.getStringWithColon("task.total") +
                " " + value);
        }

        // The text is empty when no total column is visible.
        summaryLabel.setText(summaryText.toString());
    }

    /**
     * One selected uninvoiced task enables all six buttons. Two uninvoiced tasks disable copy and
     * edit but keep move and delete. An invoiced task anywhere in the selection disables move and
     * delete. With no selection, only new and new-entry stay enabled.
     */
    private void updateButtonStates() {
        List tasks = this.table.getRowValues(this.table.getSelectedRows());
        final boolean nothingInvoiced = !Task.hasInvoiced(tasks);

        this.newEntryButton.setEnabled(true);
        this.newButton.setEnabled(true);
        this.copyButton.setEnabled(tasks.size() == 1);
        this.editButton.setEnabled(tasks.size() == 1);
        this.moveButton.setEnabled(nothingInvoiced && !tasks.isEmpty());
        this.deleteButton.setEnabled(nothingInvoiced && !tasks.isEmpty());
    }
}
