/*
 * A table of one project's time entries. bind creates the model for the project and registers a
 * single listener with the task and time-entry DAOs so that data changes reach the model. It also
 * restores and saves sort order and column visibility under the project-timesheet settings. unbind
 * undoes the column and listener setup. bind does not call unbind itself, so a caller rebinding
 * the table should call unbind first; otherwise the earlier listener stays registered with the
 * DAOs and this table can no longer remove it.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Invoice;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Task;
import com.branolio.data.TimeEntry;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.RunMode;
import com.branolio.util.dialogs.TableSortPersistence;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

class ProjectTimeEntryTable extends StripedTable {

    private ProjectTimeEntryTableModel model;

    /**
     * Non-null only between bind and unbind, while this table's listener is registered with the
     * DAOs.
     */
    private ProjectTimeEntryListener listener;

    /**
     * Null before bind and after unbind; in that state isVisibleColumn reports every column as
     * hidden.
     */
    private ColumnVisibilityManager columnVisibility;

    public ProjectTimeEntryTable() {

        // The preferred width is the saved window width minus the clients panel width and 48 px of
        // padding. Example: a 1200 px window with a 250 px panel gives 902 px. The height is 100
        // px.
        Rectangle bounds = AppSettings.getInstance().getRectangle(com.branolio.config.AppSettings.windowBounds);
        int clientsPanelWidth = AppSettings.getInstance().getInt(com.branolio.config.AppSettings.clientsWidth);
        int requiredPadding = 48;
        int defaultWidth = (int)bounds.getWidth()-clientsPanelWidth-requiredPadding;
        int rowsViewport = 100;
        Dimension d = new Dimension(defaultWidth, rowsViewport);
        this.setPreferredScrollableViewportSize(d);
        
        // Multiple-interval selection lets the popup menu act on several entries at once.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);    

        registerRenderers();
        
        registerPopupMenu();
    }

    /**
     * Renderers are chosen by each column's class. A null value shows "N/A", except for Boolean
     * and Invoice columns, which stay blank.
     */
    private void registerRenderers() {
        // Task
        DefaultTableCellRenderer taskRenderer = new DefaultTableCellRenderer() {
            protected void setValue(Object val) {
                setText(val==null?"N/A":((Task)val).getName());
            }
        };
        this.setDefaultRenderer(Task.class, taskRenderer);
        
        // Boolean
        DefaultTableCellRenderer booleanRenderer = new DefaultTableCellRenderer() {
            protected void setValue(Object val) {
                setText(val==null?"":yesNo((Boolean)val));
                setHorizontalAlignment(SwingConstants.CENTER);
            }
            private String yesNo(boolean value) {
                // Yes and No come from the shared resource keys, so they follow the application
                // language.
                return value?I18nSupport.getString("common.action.yes"):I18nSupport.getString("common.action.no");
            }
        };
        this.setDefaultRenderer(Boolean.class, booleanRenderer);
        
        // Tags
        DefaultTableCellRenderer tagsRenderer = new DefaultTableCellRenderer() {
            protected void setValue(Object val) {
                setText(val==null?"N/A":((Tags)val).toString());
            }
        };
        this.setDefaultRenderer(Tags.class, tagsRenderer);
        
        // Money
        DefaultTableCellRenderer moneyRenderer = new DefaultTableCellRenderer() {
            protected void setValue(Object val) {
                // Money is shown with two decimals using half-even rounding. Example: 2.345 shows
                // as 2.34 and 2.355 as 2.36.
                setText(val==null?"N/A":((BigDecimal)val).setScale(2, RoundingMode.HALF_EVEN).toString());
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        };
        this.setDefaultRenderer(BigDecimal.class, moneyRenderer);
        
        // Units/Integer
        DefaultTableCellRenderer intRenderer = new DefaultTableCellRenderer() {
            protected void setValue(Object val) {
                setHorizontalAlignment(SwingConstants.RIGHT);
                setText(val==null?"N/A":val.toString());
            }
        };
        this.setDefaultRenderer(Integer.class, intRenderer);

        // Invoice
        DefaultTableCellRenderer invoiceRenderer = new DefaultTableCellRenderer() {
            protected void setValue(Object val) {
                setText(val==null?"":((Invoice)val).getNumber());
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        };
        this.setDefaultRenderer(Invoice.class, invoiceRenderer);
    }

    protected void showPopup(java.awt.Component component, int x, int y) {
        List<TimeEntry> entries = (List<TimeEntry>) this.getSelectedRowValues();
        if (entries.size()<=1) {
            // Select the entry
            Point point = new Point(x, y);
            // With a single selection or none, the selection is moved to the row under the pointer
            // before the menu is built. Multiple selections are kept as they are.
            int i = rowAtPoint(point);
            getSelectionModel().setSelectionInterval(i, i);
                
            TimeEntry entry = (TimeEntry)this.getSelectedRowValue();
            
            // No menu appears when no entry ends up selected.
            if (entry!=null)
                new TimeEntryPopupMenu(entry, this).show(component, x, y);
        } else if (entries.size()>1) {
            new TimeEntryPopupMenu(entries, this).show(component, x, y);
        }
    }

    /**
     * rebuildColumns runs before the manager is dropped. The listener is removed from the same two
     * DAOs that bind added it to. A second call does nothing, since both fields are then null.
     */
    public void unbind() {
        if (columnVisibility!=null) {
            columnVisibility.rebuildColumns();
            columnVisibility = null;
        }
        if (listener!=null) {
            DAOAccess access = Repository.getInstance().getDAOAccess();
            access.getTaskDAO().removeTaskDAOListener(listener);
            access.getTimeEntryDAO().removeTimeEntryDAOListener(listener);
            listener = null;
        }
    }

    /**
     * Sort state and column visibility are set up after setModel, so they work on the columns of
     * the new model.
     */
    public void bind(Project project) {
        model = new ProjectTimeEntryTableModel(project);
        setModel(model);
        
        listener = new ProjectTimeEntryListener(this, model);
        DAOAccess access = Repository.getInstance().getDAOAccess();
        access.getTaskDAO().addTaskDAOListener(listener);
        access.getTimeEntryDAO().addTimeEntryDAOListener(listener);
        
        // Restore and bind sort state
        TableSortPersistence.restoreSortState(this, com.branolio.config.AppSettings.projectTimesheetSortingColumn, com.branolio.config.AppSettings.projectTimesheetSortingOrder);
        TableSortPersistence.bindSortListener(this, com.branolio.config.AppSettings.projectTimesheetSortingColumn, com.branolio.config.AppSettings.projectTimesheetSortingOrder);
        
        columnVisibility = new ColumnVisibilityManager(this);
        // Billing columns are shown only when the project's client's business has billing enabled.
        // Person columns are hidden in standalone run mode.
        columnVisibility.setColumnsShown(model.getBillingColumnIds(), project.getClient().getBusiness().isBillingEnabled());
        columnVisibility.setColumnsShown(model.getPersonColumnIds(), !AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));
        // Defaults are applied first, and the saved settings string is then applied on top of
        // them; the listener below writes each later change back to the same setting.
        columnVisibility.restoreDefaults();
        String visibleString = (AppSettings.getInstance().getString(com.branolio.config.AppSettings.projectTimesheetColumnsSettings));
        columnVisibility.loadSettings(visibleString);
        columnVisibility.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.projectTimesheetColumnsSettings, columnVisibility.saveSettings());
            }
        });
    }
    
    public boolean isVisibleColumn(Object id) {
        if (columnVisibility!=null)
            return columnVisibility.isVisible(id);
        return false;
    }
    
    /**
     * Row -1 keeps the default colour; an invoiced entry is drawn gray.
     */
    protected Color getRowColor(int row, Color defaultColor) {
        if (row==-1)
            return defaultColor;
        TimeEntry e = (TimeEntry)getRowValue(row);
        if (e.isInvoiced()) {
            return Color.GRAY;
        }
        return defaultColor;
    }
}
