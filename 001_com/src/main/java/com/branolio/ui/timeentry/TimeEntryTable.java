/*
 * A table of time entries across one business, narrowed by a filter. bind starts by calling
 * unbind, then creates the model and column visibility. It then registers one listener with the
 * business, client, project, task and time-entry DAOs. Last, it restores and saves sort order
 * under the timesheet settings. The column manager must exist before the listener, because the
 * listener receives it in order to toggle billing columns when the business changes. Invoiced
 * entries are drawn gray, and right-clicks open TimeEntryPopupMenu.
 */
package com.branolio.ui.timeentry;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.filter.Filter2;
import com.branolio.common.I18nSupport;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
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

class TimeEntryTable extends StripedTable {

    private TimeEntryTableModel model;

    /**
     * Non-null only between bind and unbind, while it is registered with all five DAOs.
     */
    private TimeEntryTableListener listener;

    /**
     * Null before bind and after unbind; in that state isVisibleColumn reports every column as
     * hidden.
     */
    private ColumnVisibilityManager columnVisibility;

    public TimeEntryTable() {

        // The preferred width is the saved window width minus 20 px of padding. Example: a 1200 px
        // window gives 1180 px. The height is 100 px.
        Rectangle bounds = AppSettings.getInstance().getRectangle(com.branolio.config.AppSettings.windowBounds);
        int requiredPadding = 20;
        int defaultWidth = (int)bounds.getWidth() - requiredPadding;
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
     * and Invoice columns, which stay blank. Client and project columns show names, because this
     * table spans a whole business.
     */
    private void registerRenderers() {
        // Client
        DefaultTableCellRenderer clientRenderer = new DefaultTableCellRenderer() {
            protected void setValue(Object val) {
                setText(val==null?"N/A":((Client)val).getName());
            }
        };
        this.setDefaultRenderer(Client.class, clientRenderer);
        
        // Project
        DefaultTableCellRenderer projectRenderer = new DefaultTableCellRenderer() {
            protected void setValue(Object val) {
                setText(val==null?"N/A":((Project)val).getName());
            }
        };
        this.setDefaultRenderer(Project.class, projectRenderer);
        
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

    /**
     * With at most one row selected, the selection is first moved to the row under the pointer, so
     * the menu acts on the clicked row. With several rows selected, the menu acts on the whole
     * selection.
     */
    protected void showPopup(java.awt.Component component, int x, int y) {
        List<TimeEntry> entries = (List<TimeEntry>) this.getSelectedRowValues();
        // Zero or one selected row takes this branch, so a right-click with nothing selected still
        // selects the row under the pointer.
        if (entries.size()<=1) {
            // Select the entry
            Point point = new Point(x, y);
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

    public void bind(Business business, Filter2 filter) {


        // Dropping the previous listener and column manager first means rebinding to another
        // business or filter leaves no stale DAO registrations.
        unbind();


        model = new TimeEntryTableModel(business, filter);
        // Column setup follows setModel, so it works on the columns the new model created.
        setModel(model);
        
        
        // Created before the listener, which keeps this reference to toggle billing columns when
        // the business changes.
        columnVisibility = new ColumnVisibilityManager(this);
        // Billing columns follow the business's billing flag, and person columns are hidden in
        // standalone run mode.
        columnVisibility.setColumnsShown(model.getBillingColumnIds(), business.isBillingEnabled());
        columnVisibility.setColumnsShown(model.getPersonColumnIds(), !AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));
        // Defaults are applied first, and the saved settings string is then applied on top of
        // them; the change listener writes each later change back to the same setting.
        columnVisibility.restoreDefaults();
        String visibleString = (AppSettings.getInstance().getString(com.branolio.config.AppSettings.timesheetColumnsSettings));
        columnVisibility.loadSettings(visibleString);
        columnVisibility.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.timesheetColumnsSettings, columnVisibility.saveSettings());
            }
        });

        // A single listener handles all five kinds of DAO event, so the same object is added to
        // each DAO and later removed from each.
        listener = new TimeEntryTableListener(this, model, columnVisibility);
        DAOAccess access = Repository.getInstance().getDAOAccess();
        access.getBusinessDAO().addBusinessDAOListener(listener);
        access.getClientDAO().addClientDAOListener(listener);
        access.getProjectDAO().addProjectDAOListener(listener);
        access.getTaskDAO().addTaskDAOListener(listener);
        access.getTimeEntryDAO().addTimeEntryDAOListener(listener);

        // Sort state is restored after the model and listener are in place; the bound listener
        // saves later sort changes under the same keys.
        TableSortPersistence.restoreSortState(this, com.branolio.config.AppSettings.timesheetSortingColumn, com.branolio.config.AppSettings.timesheetSortingOrder);
        TableSortPersistence.bindSortListener(this, com.branolio.config.AppSettings.timesheetSortingColumn, com.branolio.config.AppSettings.timesheetSortingOrder);
    }

    /**
     * Removes the listener from the same five DAOs that bind added it to. A second call does
     * nothing, since both fields are then null.
     */
    public void unbind() {
        if (columnVisibility!=null) {
            columnVisibility.rebuildColumns();
            columnVisibility = null;
        }
        if (listener!=null) {
            DAOAccess access = Repository.getInstance().getDAOAccess();
            access.getBusinessDAO().removeBusinessDAOListener(listener);
            access.getClientDAO().removeClientDAOListener(listener);
            access.getProjectDAO().removeProjectDAOListener(listener);
            access.getTaskDAO().removeTaskDAOListener(listener);
            access.getTimeEntryDAO().removeTimeEntryDAOListener(listener);
            listener = null;
        }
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
