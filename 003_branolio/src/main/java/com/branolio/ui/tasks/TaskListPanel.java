/*
 * Shows the task list of one business as a striped table, with a row of filter controls above it
 * and a bar of action buttons and totals below it. The constructor builds every component.
 * setBusiness then restores the saved filter choices from Settings, loads the table with the
 * combined filter from buildCriteria, and wires the listeners. After that, any filter or search
 * change goes through saveFilters, which refilters the table and writes the choices back to
 * Settings. Row selection drives the enabled state of the buttons, and table model or column
 * changes rebuild the summary text. release undoes the listener registrations made in setBusiness.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.ChoiceLinkPanel;
import com.branolio.common.swing.SearchField.SearchItem;
import com.bric.plaf.TexturedButtonUI;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AllFilter;
import com.branolio.common.filter.Filter;
import com.branolio.common.filter.SearchList;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.data.Task;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.event.BusinessDAOEvent;
import com.branolio.repository.dao.event.BusinessDAOListener;
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.BusinessView;
import com.branolio.ui.FrameKey;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

public class TaskListPanel extends JPanel implements BusinessView {

    protected JButton exportButton;
    private JButton newButton;
    private JButton deleteButton;
    private JButton copyButton;
    private JButton moveButton;
    private JButton editButton;
    protected JButton tagsButton;
    private JButton newTimeEntryButton;

    private TaskTable2 taskTable;
    private JLabel summaryLabel;

    private FilterMenuButton filterPanelGroup;
    private ChoiceLinkPanel clientFilter;
    private ChoiceLinkPanel projectFilter;
    private DateRangeChooser dueDateFilter;
    private JLabel billingLabel;
    private ChoiceLinkPanel billingFilter;
    private JLabel invoicedLabel;
    private ChoiceLinkPanel serviceFilter;
    private ChoiceLinkPanel statusFilter;
    private SearchField searchField;
    private BusinessDAOListener businessListener;

    /**
     * Search choices offered by the search field. buildCriteria matches the selected option
     * against these instances with equals to pick the registry filter, and the second argument of
     * each is the key that saveFilters stores and setBusiness restores through selectByKey.
     */
    private static final SearchItem nameOption = new SearchItem(I18nSupport.getString("task.name"), "name");
    private static final SearchItem referenceOption = new SearchItem(
            I18nSupport.getString("task.reference"), "reference");
    private static final SearchItem descriptionOption = new SearchItem(
            I18nSupport.getString("task.description"), "description");
    private static final SearchItem categoryOption = new SearchItem(
            I18nSupport.getString("task.category"), "category");
    private static final SearchItem tagsOption = new SearchItem(
            I18nSupport.getString("task.tags"), "tags");
    /**
     * The label joins two localized strings with ";", while the key is just "project".
     */
    private static final SearchItem projectOption = new SearchItem(
            I18nSupport.getString("client") + ";" + I18nSupport.getString("project"), "project");

    public TaskListPanel() {
        initComponents();
    }

    /**
     * Order matters here. The saved values are pushed into the controls before any property or
     * action listener is attached, so restoring them does not call saveFilters. Billing visibility
     * is also settled before the table gets its first criteria.
     */
    @Override
    public void setBusiness(Business business) {

        searchField.selectByKey(Settings.getInstance().getString(PreferenceKeys.taskSearchType));
        searchField.setText(Settings.getInstance().getString(PreferenceKeys.taskSearchText));

        // Each ChoiceLinkPanel gets back the Filter object that saveFilters stored under the
        // matching preference key, so the stored object must be one of the filters offered in
        // createFilterPanel.
        clientFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterTaskClientStatus));
        projectFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterTaskProjectStatus));
        dueDateFilter.setSelectedRange((DateRange) Settings.getInstance().getObject(PreferenceKeys.taskDuedaterange));
        billingFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterTaskBilling));
        statusFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterTaskCompleted));
        serviceFilter.setSelectedObject(Settings.getInstance().getObject(PreferenceKeys.filterTaskItemStatus));
        // Restores the named filter configurations that the "filters" listener in
        // createFilterPanel writes under the same key.
        filterPanelGroup.setFilterStore(Settings.getInstance().getDimension(PreferenceKeys.taskFilterConfigurations));

        // Registered for each call; release removes it again, so every setBusiness should be
        // paired with a release.
        Repository.getInstance().getDAOAccess().getBusinessDAO().addBusinessDAOListener(businessListener);

        // This may reset the billing and invoiced filters to Filter.ANY, and it has to happen
        // before buildCriteria below reads them.
        updateBillingVisibility(business);

        // The table receives both the business and the initial AllFilter, so the first rows shown
        // already respect the restored choices.
        taskTable.setBusiness(business, buildCriteria());
        // Any change to the table data, such as rows reloaded after a filter change, recomputes
        // the totals in the summary label.
        taskTable.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                refreshSummary();
            }
        });

        refreshSummary();

        // One shared listener for all filter controls: whatever changed, the whole criteria set is
        // rebuilt and every preference is rewritten.
        PropertyChangeListener propertyListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                saveFilters();
            }
        };

        // The ChoiceLinkPanels are watched on their "object" property and the date chooser on
        // "dateRange". A control that fires under another name would not refilter the table.
        clientFilter.addPropertyChangeListener("object", propertyListener);
        projectFilter.addPropertyChangeListener("object", propertyListener);
        billingFilter.addPropertyChangeListener("object", propertyListener);
        serviceFilter.addPropertyChangeListener("object", propertyListener);
        statusFilter.addPropertyChangeListener("object", propertyListener);
        dueDateFilter.addPropertyChangeListener("dateRange", propertyListener);

        // The search field refilters on its action event, not on every keystroke.
        searchField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                saveFilters();
            }
        });
    }

    /**
     * When the business has billing turned off, the billing and invoiced filters are forced to
     * Filter.ANY before they are hidden. Otherwise a hidden, leftover choice would still narrow
     * the table through buildCriteria. When billing is on, the current selections are kept and
     * only shown.
     */
    private void updateBillingVisibility(Business business) {

        if (!business.isBillingEnabled())
            billingFilter.setSelectedObject(Filter.ANY);
        billingFilter.setVisible(business.isBillingEnabled());
        billingLabel.setVisible(business.isBillingEnabled());

        if (!business.isBillingEnabled())
            serviceFilter.setSelectedObject(Filter.ANY);
        serviceFilter.setVisible(business.isBillingEnabled());
        invoicedLabel.setVisible(business.isBillingEnabled());
    }

    /**
     * Builds the table first, because createButtonBar wires its buttons to
     * taskTable.createRowValueAction and needs the table to exist. The filter panel and button bar
     * are then placed in a three-row form layout.
     */
    private void initComponents() {

        taskTable = new TaskTable2();
        // The same edit action is given to the table and to the Edit button below.
        taskTable.setEditAction(ActionManager.getInstance().getAction(ActionKeys.TASK_EDIT));
        // Only column additions and removals matter here: they change which totals refreshSummary
        // includes. Selection, move and margin events are ignored.
        taskTable.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

            public void columnSelectionChanged(ListSelectionEvent e) {
            }

            public void columnMoved(TableColumnModelEvent e) {
            }

            public void columnMarginChanged(ChangeEvent e) {
            }

            public void columnRemoved(TableColumnModelEvent e) {
                refreshSummary();
            }

            public void columnAdded(TableColumnModelEvent e) {
                refreshSummary();
            }
        });

        // Each selection change re-evaluates which buttons apply to the selected rows.
        taskTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtonStates();
            }
        });

        // Reacts to changes of any business from the DAO. It only updates when the billing
        // filter's visibility no longer matches the business's billing flag. For example, if
        // billing was on and the filter visible, and an event arrives with billing off, the
        // filters are reset and hidden.
        businessListener = new BusinessDAOListener() {
            public void businessChanged(BusinessDAOEvent evt) {
                if (billingFilter.isVisible() != evt.getBusiness().isBillingEnabled())
                    updateBillingVisibility(evt.getBusiness());
            }
        };

        JScrollPane pane = StripedTable.createStripedScrollPane(taskTable);
        pane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, StripedTable.BORDER_COLOR));

        setOpaque(true);
        setBackground(Color.WHITE);

        // The three columns are a 4dlu gutter, the growing content column and another gutter. The
        // rows are filters, the growing table, a 6dlu gap, the button bar and a bottom 4dlu gap.
        setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu", "fill:pref, fill:pref:grow, 6dlu, fill:pref, 4dlu"));

        CellConstraints cc = new CellConstraints();

        // The filter panel and the table span all three columns, so they reach the panel edges,
        // while the button bar sits only in the middle column, inside the gutters.
        add(createFilterPanel(), cc.xyw(1, 1, 3));
        add(pane, cc.xyw(1, 2, 3));
        add(createButtonBar(), cc.xy(2, 4));
    }

    /**
     * Builds the bottom bar. The new, copy, edit, move and delete buttons form one segmented
     * group, marked first, middle, middle, middle and last. The time entry, tags and export
     * buttons each stand alone as "only" segments. The summary label is pushed to the right.
     */
    private JComponent createButtonBar() {

        final JPanel buttonBar = new JPanel();
        buttonBar.setOpaque(false);

        // On Mac OS X the bar can drag the secondary frame. The dragger is created on the first
        // mouse movement over the bar, and the listener then removes itself, so only one
        // WindowDragger is made.
        if (SystemUtils.IS_OS_MAC_OSX) {
            buttonBar.addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseMoved(MouseEvent e) {
                    new WindowDragger(WindowManager.getInstance().getFrame(FrameKey.secondary), buttonBar);
                    buttonBar.removeMouseMotionListener(this);
                }
            });
        }

        newTimeEntryButton = new JButton(I18nSupport.getString("timeentry.action.new"));
        // createRowValueAction ties the action to the table's selected row, so the new time entry
        // is created for the selected task.
        newTimeEntryButton.addActionListener(taskTable.createRowValueAction(ActionManager.getInstance().
                getAction(ActionKeys.TIME_ENTRY_ADD)));
        newTimeEntryButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        newTimeEntryButton.putClientProperty("JButton.segmentPosition", "only");
        newTimeEntryButton.putClientProperty("JComponent.sizeVariant", "small");
        newTimeEntryButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        newButton = new JButton(I18nSupport.getString("common.action.new"));
        // Creating a task does not depend on the selection, so the action is attached directly,
        // not through createRowValueAction.
        newButton.addActionListener(ActionManager.getInstance().getAction(ActionKeys.TASK_NEW));
        newButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        newButton.putClientProperty("JButton.segmentPosition", "first");
        newButton.putClientProperty("JComponent.sizeVariant", "small");
        newButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        copyButton = new JButton(I18nSupport.getString("common.action.copy"));
        copyButton.addActionListener(taskTable.createRowValueAction(
                ActionManager.getInstance().getAction(ActionKeys.TASK_COPY)));
        copyButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        copyButton.putClientProperty("JButton.segmentPosition", "middle");
        copyButton.putClientProperty("JComponent.sizeVariant", "small");
        copyButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        editButton = new JButton(I18nSupport.getString("common.action.edit"));
        editButton.addActionListener(taskTable.createRowValueAction(
                ActionManager.getInstance().getAction(ActionKeys.TASK_EDIT)));
        editButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        editButton.putClientProperty("JButton.segmentPosition", "middle");
        editButton.putClientProperty("JComponent.sizeVariant", "small");
        editButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        tagsButton = new JButton(I18nSupport.getString("task.tags"));
        tagsButton.addActionListener(taskTable.createRowValueAction(
                ActionManager.getInstance().getAction(ActionKeys.TASK_EDIT_TAGS)));
        tagsButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        tagsButton.putClientProperty("JButton.segmentPosition", "only");
        tagsButton.putClientProperty("JComponent.sizeVariant", "small");
        tagsButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        moveButton = new JButton(I18nSupport.getString("common.action.move"));
        moveButton.addActionListener(taskTable.createRowValueAction(
                ActionManager.getInstance().getAction(ActionKeys.TASK_MOVE)));
        moveButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        moveButton.putClientProperty("JButton.segmentPosition", "middle");
        moveButton.putClientProperty("JComponent.sizeVariant", "small");
        moveButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
        deleteButton.addActionListener(taskTable.createRowValueAction(
                ActionManager.getInstance().getAction(ActionKeys.TASK_DELETE)));
        deleteButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        deleteButton.putClientProperty("JButton.segmentPosition", "last");
        deleteButton.putClientProperty("JComponent.sizeVariant", "small");
        deleteButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });

        exportButton = new JButton(I18nSupport.getString("table.action.export"));
        // Unlike the row actions, export asks ActionManager for an action built with the table
        // itself as argument. It then invokes that action directly with a null event, so the
        // action must not rely on the event.
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ActionManager
                        .getInstance()
                        .getAction(ActionKeys.TASKS_EXPORT, new Object[]{taskTable})
                        .actionPerformed(null);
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

        summaryLabel = BottomBarPanel.createSmallLabel();

        // Both calls need the buttons and summaryLabel to exist, so they come only after all of
        // them are created. With no selection yet, only the time entry and new buttons end up
        // enabled.
        updateButtonStates();
        refreshSummary();

        // The 13 columns are: time entry at 1, a gap at 2, the five grouped buttons at 3 to 7 with
        // no gaps so the segments touch, gaps at 8 and 10 around tags at 9, export at 11, a
        // growing gap at 12 and the right-aligned summary at 13.
        buttonBar.setLayout(new FormLayout(
                "left:pref, 4dlu, left:pref, left:pref, left:pref, left:pref, left:pref, 4dlu, " +
                        "left:pref, 4dlu, left:pref, 4dlu:grow, right:pref", "center:pref:grow"));

        CellConstraints cc = new CellConstraints();

        buttonBar.add(newTimeEntryButton, cc.xy(1, 1));
        buttonBar.add(newButton, cc.xy(3, 1));
        buttonBar.add(copyButton, cc.xy(4, 1));
        buttonBar.add(editButton, cc.xy(5, 1));
        buttonBar.add(moveButton, cc.xy(6, 1));
        buttonBar.add(deleteButton, cc.xy(7, 1));
        buttonBar.add(tagsButton, cc.xy(9, 1));
        buttonBar.add(exportButton, new CellConstraints(11, 1));
        buttonBar.add(summaryLabel, cc.xy(13, 1));

        return buttonBar;
    }

    @Override
    public void requestFocus() {
        taskTable.requestFocus();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Reverses the registrations made by setBusiness and lets the table drop its own listeners.
     */
    @Override
    public void release() {
        taskTable.unregisterListeners();
        Repository.getInstance().getDAOAccess().getBusinessDAO().removeBusinessDAOListener(businessListener);
    }

    /**
     * Creates every filter control with Filter.ANY selected first, so buildCriteria gets a usable
     * Filter even before setBusiness restores saved values. The controls are then laid out in a
     * single row.
     */
    private JPanel createFilterPanel() {

        // The formatter casts each choice to Filter, so every list given to a ChoiceLinkPanel here
        // must hold only Filter objects.
        ChoiceLinkPanel.LabelFormatter labelFormatter = new ChoiceLinkPanel.LabelFormatter() {
            public String format(Object object) {
                return ((Filter) object).getLabel();
            }
        };

        clientFilter = new ChoiceLinkPanel(Arrays.asList(new Filter[]{Filter.ANY, FilterRegistry.taskClientActiveFilter, FilterRegistry.taskClientInactiveFilter}), labelFormatter);
        clientFilter.setName("client.filter");
        clientFilter.setSelectedObject(Filter.ANY);

        projectFilter = new ChoiceLinkPanel(Arrays.asList(new Filter[]{Filter.ANY, FilterRegistry.taskProjectActiveFilter, FilterRegistry.taskProjectInactiveFilter}), labelFormatter);
        projectFilter.setName("project.filter");
        projectFilter.setSelectedObject(Filter.ANY);

        billingLabel = new JLabel(I18nSupport.getStringWithColon("task.billing"));
        billingFilter = new ChoiceLinkPanel(Arrays.asList(new Filter[]{Filter.ANY, FilterRegistry.taskBillableFilter, FilterRegistry.taskNonBillableFilter}), labelFormatter);
        billingFilter.setName("billing.filter");
        billingFilter.setSelectedObject(Filter.ANY);

        invoicedLabel = new JLabel(I18nSupport.getStringWithColon("task.invoicedstatus.invoiced"));
        // Declared as an Object list, but it holds only Filter values, which the formatter and
        // buildCriteria both cast to Filter.
        serviceFilter = new ChoiceLinkPanel(Arrays.asList(new Object[]{Filter.ANY, FilterRegistry.taskInvoicedFilter, FilterRegistry.taskNotInvoicedFilter}), labelFormatter);
        serviceFilter.setName("service.filter");
        serviceFilter.setSelectedObject(Filter.ANY);

        statusFilter = new ChoiceLinkPanel(Arrays.asList(new Filter[]{Filter.ANY, FilterRegistry.taskCompletedFilter, FilterRegistry.taskNotCompletedFilter, FilterRegistry.taskOverdueFilter}), labelFormatter);
        statusFilter.setName("status.filter");
        statusFilter.setSelectedObject(Filter.ANY);

        dueDateFilter = new DateRangeChooser();
        dueDateFilter.setName("dueDateRangePicker.filter");
        // The range list is passed as given, including its null entry after ALL_DATES.
        dueDateFilter.setRanges(Arrays.asList(new DateRange[]{DateRange.ALL_DATES, null,
                DateRange.TODAY, DateRange.THIS_WEEK, DateRange.THIS_MONTH, DateRange.THIS_YEAR,
                DateRange.YESTERDAY, DateRange.LAST_WEEK, DateRange.LAST_MONTH, DateRange.LAST_YEAR
        }));

        searchField = new SearchField();
        searchField.setName("searchField.filter");
        searchField.setColumns(25);
        searchField.setOptions(Arrays.asList(new SearchItem[]{
                nameOption, referenceOption, descriptionOption, categoryOption, tagsOption, projectOption
        }));

        // Groups all seven filter controls under the menu button, which manages stored filter
        // configurations for them.
        filterPanelGroup = new FilterMenuButton(
                new ArrayList(Arrays.asList(new JPanel[]{
                        clientFilter, projectFilter, billingFilter,
                        serviceFilter, statusFilter, dueDateFilter, searchField
                })));

        // When the stored configurations change, a new SearchList built from the current store is
        // written to Settings and saved right away. saveFilters, by contrast, only sets its values
        // and does not call save.
        filterPanelGroup.addPropertyChangeListener("filters", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                SearchList filterStore = filterPanelGroup.getFilterStore();
                Settings.getInstance().setValue(PreferenceKeys.taskFilterConfigurations, new SearchList(filterStore));
                Settings.getInstance().save();
            }
        });

        JPanel panel = StripedTable.createFiltersPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        // The 27 columns alternate control and 4dlu gap. Labels and filters take columns 1 to 23.
        // Column 24 is the one growing gap, which pushes the search field (25) and the filter menu
        // button (27) to the right edge.
        panel.setLayout(new FormLayout(
                        "left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, " +
                        "left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu, left:pref, 4dlu:grow, left:pref, 4dlu, left:pref",
                        "center:19dlu:grow"));

        panel.add(new JLabel(I18nSupport.getStringWithColon("client")), new CellConstraints(1, 1));
        panel.add(clientFilter, new CellConstraints(3, 1));
        panel.add(new JLabel(I18nSupport.getStringWithColon("project")), new CellConstraints(5, 1));
        panel.add(projectFilter, new CellConstraints(7, 1));
        panel.add(new JLabel(I18nSupport.getStringWithColon("task.status")), new CellConstraints(9, 1));
        panel.add(statusFilter, new CellConstraints(11, 1));
        panel.add(new JLabel(I18nSupport.getStringWithColon("task.duedate")), new CellConstraints(13, 1));
        panel.add(dueDateFilter, new CellConstraints(15, 1));
        panel.add(billingLabel, new CellConstraints(17, 1));
        panel.add(billingFilter, new CellConstraints(19, 1));
        panel.add(invoicedLabel, new CellConstraints(21, 1));
        panel.add(serviceFilter, new CellConstraints(23, 1));
        panel.add(searchField, new CellConstraints(25, 1));
        panel.add(filterPanelGroup, new CellConstraints(27, 1));

        // Applied after all children are added, so the small size variant reaches every filter
        // control.
        ComponentUtils.setSizeVariant(panel, "small");

        return panel;
    }

    /**
     * The table is refiltered first, and then each current choice is stored under the same key
     * that setBusiness reads it back from.
     */
    private void saveFilters() {
        taskTable.setTableFilter(buildCriteria());
        Settings.getInstance().setValue(PreferenceKeys.filterTaskBilling, billingFilter.getSelectedObject());
        Settings.getInstance().setValue(PreferenceKeys.filterTaskItemStatus, serviceFilter.getSelectedObject());
        Settings.getInstance().setValue(PreferenceKeys.filterTaskCompleted, statusFilter.getSelectedObject());
        Settings.getInstance().setValue(PreferenceKeys.filterTaskClientStatus, clientFilter.getSelectedObject());
        Settings.getInstance().setValue(PreferenceKeys.filterTaskProjectStatus, projectFilter.getSelectedObject());
        // Stores the option's key, not the SearchItem, because setBusiness restores the option
        // through selectByKey.
        Settings.getInstance().setValue(PreferenceKeys.taskSearchType, searchField.getSelectedOption().getKey());
        Settings.getInstance().setValue(PreferenceKeys.taskSearchText, searchField.getText());
        Settings.getInstance().setValue(PreferenceKeys.taskDuedaterange, dueDateFilter.getSelectedRange());
    }

    /**
     * Combines the selections into one AllFilter over seven parts: client, project, status,
     * billing, invoiced, due date and search text. An unrestricted choice is Filter.ANY.
     */
    private Filter buildCriteria() {

        Filter clientF = (Filter) clientFilter.getSelectedObject();
        Filter projectF = (Filter) projectFilter.getSelectedObject();
        Filter billingF = (Filter) billingFilter.getSelectedObject();
        Filter statusF = (Filter) statusFilter.getSelectedObject();
        Filter itemsF = (Filter) serviceFilter.getSelectedObject();

        // Description search is the default when the selected option matches none of the six known
        // options.
        Filter searchF = FilterRegistry.taskDescriptionSearchFilter;
        SearchItem selectedSearchOption = searchField.getSelectedOption();
        if (selectedSearchOption.equals(nameOption)) {
            searchF = FilterRegistry.taskNameSearchFilter;
        } else if (selectedSearchOption.equals(referenceOption)) {
            searchF = FilterRegistry.taskReferenceSearchFilter;
        } else if (selectedSearchOption.equals(descriptionOption)) {
            searchF = FilterRegistry.taskDescriptionSearchFilter;
        } else if (selectedSearchOption.equals(categoryOption)) {
            searchF = FilterRegistry.taskCategorySearchFilter;
        } else if (selectedSearchOption.equals(tagsOption)) {
            searchF = FilterRegistry.taskTagsSearchFilter;
        } else if (selectedSearchOption.equals(projectOption)) {
            searchF = FilterRegistry.taskProjectSearchFilter;
        }
        // setArgs is called on the filter instance held by FilterRegistry, so the search text is
        // stored on that shared object and not on a copy. For example, with the tags option and
        // the text "urgent", taskTagsSearchFilter gets the argument array {"urgent"}.
        searchF.setArgs(new Object[]{searchField.getText()});

        // The due date filter is likewise a registry instance, and it gets the selected DateRange
        // as its only argument.
        Filter dueDateF = FilterRegistry.taskDueDateFilter;
        dueDateF.setArgs(new Object[]{dueDateFilter.getSelectedRange()});

        return new AllFilter(Arrays.asList(new Filter[]{clientF, projectF, statusF, billingF, itemsF, dueDateF, searchF}));
    }

    /**
     * Returns the value of the table's selected row, cast to Task.
     */
    public Task getSelectedTask() {
        return (Task) taskTable.getSelectedRowValue();
    }

    /**
     * Builds the totals text from the visible columns only. Each visible column adds a space, its
     * localized label with a colon, a space and its value. For example, with only task.time and
     * task.progress visible, the text is " <time label>: <elapsed> <progress label>: <progress>".
     * With none of these columns visible, the label is set to an empty string.
     */
    private void refreshSummary() {
        final StringBuffer summary = new StringBuffer();
        if (taskTable.isColumnVisible("task.estimatedTime")) {
            String estimatedTimeText = taskTable.getEstimatedTimeSumText();
            summary.append(" ");
            summary.append(I18nSupport.getStringWithColon("task.estimatedTime") + " " + estimatedTimeText);
        }
        if (taskTable.isColumnVisible("task.time")) {
            String elapsedTimeText = taskTable.getElapsedTimeText();
            summary.append(" ");
            summary.append(I18nSupport.getStringWithColon("task.time") + " " + elapsedTimeText);
        }
        if (taskTable.isColumnVisible("task.remainingTime")) {
            // The remaining-time entry takes its value from getEstimatedTimeText.
            String elapsedTimeText = taskTable.getEstimatedTimeText();
            summary.append(" ");
            summary.append(I18nSupport.getStringWithColon("task.remainingTime") + " " + elapsedTimeText);
        }
        if (taskTable.isColumnVisible("task.progress")) {
            String progressText = taskTable.getProgressText();
            summary.append(" ");
            summary.append(I18nSupport.getStringWithColon("task.progress") + " " + progressText);
        }
        if (taskTable.isColumnVisible("task.billabletime")) {
            String billableText = taskTable.getBillableTimeText();
            summary.append(" ");
            summary.append(I18nSupport.getStringWithColon("task.billabletime") + " " + billableText);
        }
        if (taskTable.isColumnVisible("task.billedtime")) {
            String billedText = taskTable.getBilledTimeText();
            summary.append(" ");
            summary.append(I18nSupport.getStringWithColon("task.billedtime") + " " + billedText);
        }
        if (taskTable.isColumnVisible("task.billabletotal")) {
            // Money totals are MoneyBag objects and are appended through string concatenation, so
            // their toString output is what appears.
            MoneyBag billableText = taskTable.getBillableTotals();
            summary.append(" ");
            summary.append(I18nSupport.getStringWithColon("task.billabletotal") + " " + billableText);
        }
        if (taskTable.isColumnVisible("task.billedtotal")) {
            MoneyBag billedText = taskTable.getBilledTotals();
            summary.append(" ");
            summary.append(I18nSupport.getStringWithColon("task.billedtotal") + " " + billedText);
        }
        if (taskTable.isColumnVisible("task.total")) {
            MoneyBag billedText = taskTable.getTotals();
            summary.append(" ");
            summary.append(I18nSupport.getStringWithColon("task.total") + " " + billedText);
        }
        summaryLabel.setText(summary.toString());
    }

    /**
     * Reads the values of the selected rows. editable is false as soon as Task.hasInvoiced reports
     * that the selection contains invoiced work.
     */
    private void updateButtonStates() {
        List<Task> selectedTasks = taskTable.getRowValues(taskTable.getSelectedRows());
        boolean editable = !Task.hasInvoiced(selectedTasks);
        newTimeEntryButton.setEnabled(true);
        newButton.setEnabled(true);
        // Copy and edit need exactly one selected task. Move and delete need at least one selected
        // task and nothing invoiced. Tags needs any selection. For example, with two tasks
        // selected and one of them invoiced, copy, edit, move and delete are disabled, while tags
        // stays enabled.
        copyButton.setEnabled(selectedTasks.size() == 1);
        editButton.setEnabled(selectedTasks.size() == 1);
        moveButton.setEnabled(editable && !selectedTasks.isEmpty());
        deleteButton.setEnabled(editable && !selectedTasks.isEmpty());
        tagsButton.setEnabled(!selectedTasks.isEmpty());
    }
}
