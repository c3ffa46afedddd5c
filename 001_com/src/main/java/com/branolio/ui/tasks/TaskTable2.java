/*
 * Swing table listing the tasks of one business, with renderers for each value type, row colours
 * by task state and discount marks with tool tips on numeric cells. setBusiness must run before
 * rows or column checks mean anything. It builds the TaskTableModel, sets up a
 * ColumnVisibilityManager whose choices are saved in AppSettings, registers one TaskDataListener
 * on seven DAOs and restores the saved sort. detachListeners undoes that registration and runs at
 * the start of every setBusiness, so switching business leaves only one listener attached.
 * prepareRenderer reads the model column id of each cell to decide which discount tool tip to
 * build.
 */
package com.branolio.ui.tasks;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.RunMode;
import com.branolio.util.dialogs.TableSortPersistence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class TaskTable2 extends StripedTable {
    private static final Color completedColor = Color.GRAY; /**< completed tasks color */
    private static final Color overdueColor = new Color(180, 90, 60); /**< overdue tasks color */
    /**
     * Shared public formatter with exactly two fraction digits, set in the static block below; for
     * example, 3.5 is shown as 3.50 in a locale with a dot separator. The BigDecimal renderer uses
     * it.
     */
    public static final NumberFormat decimalFormat = NumberFormat.getNumberInstance();
    /**
     * Null until setBusiness runs; prepareRenderer reads column ids from it.
     */
    private TaskTableModel taskModel;
    /**
     * The listener currently registered on the DAOs, kept so that detachListeners can remove
     * exactly that instance.
     */
    private TaskDataListener daoListener;
    private ColumnVisibilityManager columnChooser;

    static {
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);
    }

    public TaskTable2() {
        // The preferred width follows the saved main window width less 20 pixels, and the
        // preferred viewport height starts at 100.
        int width = (int) AppSettings.getInstance().getRectangle(com.branolio.config.AppSettings.windowBounds).getWidth() - 20;
        setPreferredScrollableViewportSize(new Dimension(width, 100));
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        initRenderers();
        registerPopupMenu();
    }

    /**
     * Column renderer initialization
     */
    private void initRenderers() {
        // Client and project cells show N/A when empty, while a missing category gives an empty
        // cell.
        setDefaultRenderer(Client.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText(value == null ? "N/A" : ((Client) value).getName());
            }
        });
        setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText(value == null ? "N/A" : ((Project) value).getName());
            }
        });
        setDefaultRenderer(TaskCategory.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText(value == null ? "" : ((TaskCategory) value).getName());
            }
        });
        setDefaultRenderer(Double.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // The pattern #% multiplies by 100 and drops the fraction, so 0.25 is shown as
                // 25%; null gives three dashes.
                setText(value == null ? "---" : MessageFormat.format("{0,number,#%}", (Double) value));
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
        // BigDecimal, Money and MoneyBag cells use ErrorMarkRenderer so that prepareRenderer can
        // mark discounted values and add a tool tip.
        setDefaultRenderer(BigDecimal.class, new ErrorMarkRenderer() {
            @Override
            protected void setValue(Object value) {
                setText(value == null ? "" : decimalFormat.format((BigDecimal) value));
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
        setDefaultRenderer(Money.class, new ErrorMarkRenderer() {
            @Override
            protected void setValue(Object value) {
                setText(value == null ? "" : value.toString());
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
        setDefaultRenderer(MoneyBag.class, new ErrorMarkRenderer() {
            @Override
            protected void setValue(Object value) {
                setText(value == null ? "" : value.toString());
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
        // Booleans render as the localized yes or no text, centered, instead of as a check box.
        setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText(value == null ? "" : yesNo((((Boolean) value).booleanValue())));
                setHorizontalAlignment(SwingConstants.CENTER);
            }

            private String yesNo(boolean yes) {
                return yes ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
            }
        });
    }

    /** Shows the task popup menu
     *
     * @param component the current component
     * @param x the x coordinate of the mouse click
     * @param y the y coordinate of the mouse click
     */
    @Override
    protected void showPopup(Component component, int x, int y) {
        List selection = getSelectedRowValues();
        // With at most one row selected, the selection moves to the clicked row, so the menu acts
        // on the row under the mouse. With several rows, the whole selection goes to the menu
        // unchanged.
        if (selection.size() <= 1) {
            int row = rowAtPoint(new Point(x, y));
            getSelectionModel().setSelectionInterval(row, row);
            Task task = (Task) getSelectedRowValue();
            // When no task ends up selected, no menu is shown.
            if (task != null) {
                new TaskPopupMenu(task, this).show(component, x, y);
            }
        } else if (selection.size() > 1) {
            // The list form of the menu receives every selected task.
            new TaskPopupMenu(selection, TaskTable2.this).show(component, x, y);
        }
    }

    /** Sets the business whose tasks are shown
     * 
     * @param business the business
     * @param filter the task filter
     */
    public void setBusiness(Business business, Filter2 filter) {
        // Removes the previous business's listener and column chooser first, so listeners do not
        // pile up across calls.
        detachListeners();
        taskModel = new TaskTableModel(business, filter);
        setModel(taskModel);
        // A new chooser for the model just set, replacing the one dropped by detachListeners.
        columnChooser = new ColumnVisibilityManager(this);
        // Tax columns need both billing and taxes enabled, summable columns need billing, and
        // person columns are hidden only in standalone mode.
        columnChooser.setColumnsShown(taskModel.getTaxColumnIds(), business.isBillingEnabled() && business.isTaxesEnabled());
        columnChooser.setColumnsShown(taskModel.getSummableColumnIds(), business.isBillingEnabled());
        columnChooser.setColumnsShown(taskModel.getPersonColumnIds(), !AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));
        // Defaults are applied first and the saved settings then override them; the listener below
        // writes every later change back to the same setting.
        columnChooser.restoreDefaults();
        columnChooser.loadSettings(AppSettings.getInstance().getString(com.branolio.config.AppSettings.tasksColumnsSettings));
        columnChooser.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.tasksColumnsSettings, columnChooser.saveSettings());
            }
        });
        // One listener instance serves all seven DAOs, and detachListeners must remove it from the
        // same seven, so a DAO added here needs a matching removal there.
        daoListener = new TaskDataListener(this, taskModel, columnChooser);
        DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
        daoAccess.getBusinessDAO().addBusinessDAOListener(daoListener);
        daoAccess.getClientDAO().addClientDAOListener(daoListener);
        daoAccess.getProjectDAO().addProjectDAOListener(daoListener);
        daoAccess.getTaskDAO().addTaskDAOListener(daoListener);
        daoAccess.getTaskAssignmentDAO().addTaskAssignmentDAOListener(daoListener);
        daoAccess.getTimeEntryDAO().addTimeEntryDAOListener(daoListener);
        daoAccess.getItemDAO().addItemDAOListener(daoListener);
        // The saved sort is applied before the listener that stores later sort changes is bound.
        TableSortPersistence.restoreSortState(this, com.branolio.config.AppSettings.tasksSortingColumn, com.branolio.config.AppSettings.tasksSortingOrder);
        TableSortPersistence.bindSortListener(this, com.branolio.config.AppSettings.tasksSortingColumn, com.branolio.config.AppSettings.tasksSortingOrder);
    }

    public void detachListeners() {
        // rebuildColumns runs on the old chooser before it is dropped.
        if (columnChooser != null) {
            columnChooser.rebuildColumns();
            columnChooser = null;
        }
        if (daoListener != null) {
            DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
            daoAccess.getBusinessDAO().removeBusinessDAOListener(daoListener);
            daoAccess.getClientDAO().removeClientDAOListener(daoListener);
            daoAccess.getProjectDAO().removeProjectDAOListener(daoListener);
            daoAccess.getTaskDAO().removeTaskDAOListener(daoListener);
            daoAccess.getTaskAssignmentDAO().removeTaskAssignmentDAOListener(daoListener);
            daoAccess.getTimeEntryDAO().removeTimeEntryDAOListener(daoListener);
            daoAccess.getItemDAO().removeItemDAOListener(daoListener);
            // Both fields end up null, so a second call, or a call before any setBusiness, does
            // nothing.
            daoListener = null;
        }
    }

    public boolean isColumnVisible(Object columnId) {
        // Before setBusiness no chooser exists, and every column counts as hidden.
        if (columnChooser != null) {
            return columnChooser.isVisible(columnId);
        }
        return false;
    }
    
    /**
     * Return color for current row
     * @param row table row
     * @param defaultColor original color
     * @return desired color
     */
    @Override
    protected Color getRowColor(int row, Color defaultColor) {
        // A completed task is gray even if it is also overdue; row -1 keeps the default colour.
        if (row != -1) {
            Task task = (Task) getRowValue(row);
            if (task.isCompleted()) {
                return completedColor;
            } else if (task.isOverdue()) {
                return overdueColor;
            }
        }
        return defaultColor;
    }

    /**
     * Fill cell with color and add tool tip
     *
     * @param renderer the renderer
     * @return component with prepared renderer
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component component = super.prepareRenderer(renderer, row, column);
        if (row != -1) {
            Task task = (Task) getRowValue(row);
            if (renderer instanceof ErrorMarkRenderer) {
                ErrorMarkRenderer markRenderer = (ErrorMarkRenderer) renderer;
                // Swing reuses one renderer for many cells, so the mark and tool tip are cleared
                // first; otherwise a plain cell would keep the marking of the previous discounted
                // cell.
                markRenderer.setMarked(false);
                markRenderer.setToolTipText(null);
                // The view column is mapped to the model column so the id stays correct when
                // columns are hidden or moved.
                int modelColumn = getModelColumn(this, column);
                String columnId = taskModel.getColumnId(modelColumn);
                // Each tool tip passes three values to the discount pattern: the discount, the
                // regular value and the value after discount. Here the discount comes from
                // getQuantityDiscount, while the other quantity cases compute it as regular minus
                // actual; for example, a regular quantity of 10 and a quantity of 8 give 2.
                if (columnId.equals("task.uninvoicedquantity") && task.isUninvoicedQuantityDiscounted()) {
                    markRenderer.setMarked(true);
                    markRenderer.setToolTipText("<html>" + I18nSupport.getStringWithFormat("discount.pattern.enabled",
                            new Object[]{task.getQuantityDiscount(), task.getRegularUninvoicedQuantity(), task.getUninvoicedQuantity()}) + "</html>");
                }
                if (columnId.equals("task.invoicedquantity") && task.isInvoicedQuantityDiscounted()) {
                    markRenderer.setMarked(true);
                    markRenderer.setToolTipText("<html>" + I18nSupport.getStringWithFormat("discount.pattern.enabled",
                            new Object[]{task.getRegularInvoicedQuantity().subtract(task.getInvoicedQuantity()), task.getRegularInvoicedQuantity(), task.getInvoicedQuantity()}) + "</html>");
                }
                if (columnId.equals("task.quantity") && task.isQuantityDiscounted()) {
                    markRenderer.setMarked(true);
                    markRenderer.setToolTipText("<html>" + I18nSupport.getStringWithFormat("discount.pattern.enabled",
                            new Object[]{task.getRegularQuantity().subtract(task.getQuantity()), task.getRegularQuantity(), task.getQuantity()}) + "</html>");
                }
                if (columnId.equals("task.price") && task.isPriceDiscounted()) {
                    markRenderer.setMarked(true);
                    markRenderer.setToolTipText("<html>" + I18nSupport.getStringWithFormat("discount.pattern.enabled",
                            new Object[]{task.getPriceDiscount(), task.getRegularPrice(), task.getPrice()}) + "</html>");
                }
                if (columnId.equals("task.uninvoicedtotal") && task.isUninvoicedTotalDiscounted()) {
                    markRenderer.setMarked(true);
                    // Subtracting the two totals can throw MismatchedCurrenciesException; the cell
                    // is then still marked but has no tool tip.
                    try {
                        markRenderer.setToolTipText("<html>" + I18nSupport.getStringWithFormat("discount.pattern.enabled",
                                new Object[]{task.getRegularUninvoicedTotal().subtract(task.getUninvoicedTotal()), task.getRegularUninvoicedTotal(), task.getUninvoicedTotal()}) + "</html>");
                    } catch (MismatchedCurrenciesException e) {
                        // the tool tip stays empty
                    }
                }
                if (columnId.equals("task.invoicedtotal") && task.isInvoicedTotalDiscounted()) {
                    markRenderer.setMarked(true);
                    // The first argument is b after the invoiced total is subtracted from it; for
                    // example, regular 100 minus invoiced 90 leaves 10. The regular total is
                    // fetched again for the second argument.
                    MoneyBag b = task.getRegularInvoicedTotal();
                    b.subtract(task.getInvoicedTotal());
                    markRenderer.setToolTipText("<html>" + I18nSupport.getStringWithFormat("discount.pattern.enabled",
                            new Object[]{b, task.getRegularInvoicedTotal(), task.getInvoicedTotal()}) + "</html>");
                }
                if (columnId.equals("task.total") && task.isTotalDiscounted()) {
                    markRenderer.setMarked(true);
                    // Same approach as for the invoiced total, applied to the overall total.
                    MoneyBag b = task.getRegularTotal();
                    b.subtract(task.getTotal());
                    markRenderer.setToolTipText("<html>" + I18nSupport.getStringWithFormat("discount.pattern.enabled",
                            new Object[]{b, task.getRegularTotal(), task.getTotal()}) + "</html>");
                }
            }
        }
        // Cells not drawn by ErrorMarkRenderer, or whose column is not listed above, get only the
        // base preparation.
        return component;
    }
}
