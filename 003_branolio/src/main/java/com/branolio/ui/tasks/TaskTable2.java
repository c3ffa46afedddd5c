/*
 * A striped table of the tasks in a business, backed by TaskTableModel. setBusiness builds the
 * model, restores and persists the column layout and sort order through Settings, and registers
 * one listener with six repository DAOs. unregisterListeners undoes that registration, and
 * setBusiness calls it first when the business changes. Cell renderers are chosen by column class.
 * getRowColor tints completed and overdue tasks, and prepareRenderer marks discounted quantity,
 * price and total cells with a flag and a tooltip. The summary getters pass through to the model,
 * with zero or empty values when no business has been set.
 */
package com.branolio.ui.tasks;

import com.branolio.common.filter.Filter;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Project;
import com.branolio.data.Task;
import com.branolio.data.TaskCategory;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.settings.PreferenceKeys;
import com.branolio.timing.Interval;
import com.branolio.util.widgets.TableSortSync;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class TaskTable2 extends StripedTable {
    /**
     * Completed rows are drawn in gray. Overdue rows that are not completed use the reddish tint
     * below.
     */
    private static final Color completedRowColor = Color.GRAY;
    private static final Color overdueRowColor   = new Color(180,90,60);
    /**
     * Shared and public, this format always shows exactly two decimals in the default locale. For
     * example, 3.5 becomes "3.50".
     */
    public static final NumberFormat numberFormat = NumberFormat.getNumberInstance();
    static {
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setMaximumFractionDigits(2);
    }

    private TaskTableModel            model;
    private RepositoryChangeListener  listener;
    
    private TableColumnManager           columnState;

    public TaskTable2() {
        // The preferred width is taken from the saved main-window bounds minus 20, and the initial
        // viewport height is 100 pixels.
        int width = (int) Settings.getInstance().getRectangle(PreferenceKeys.uiWindowBounds).getWidth() - 20;
        setPreferredScrollableViewportSize(new Dimension(width, 100));
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        registerRenderers();
        registerPopupMenu();
    }

    /**
     * Each renderer is registered per value class, so it applies to every column whose type in the
     * model is that class.
     */
    private void registerRenderers() {
        setDefaultRenderer(Client.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText((value == null) ? "N/A" : ((Client) value).getName());
            }
        });
        setDefaultRenderer(Project.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText((value == null) ? "N/A" : ((Project) value).getName());
            }
        });
        setDefaultRenderer(TaskCategory.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText((value == null) ? "" : ((TaskCategory) value).getName());
            }
        });
        setDefaultRenderer(Interval.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // An Interval spans milliseconds, so the value is divided by 1000 before
                // formatting. For example, 5,400,000 ms becomes 5400.
                setText((value == null) ? "N/A" : DurationFormat.formatClock(((Interval) value).getElapsedTime() / 1000, false));
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
        setDefaultRenderer(Double.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                // The "#%" pattern multiplies the value by 100 and drops the decimals. For
                // example, 0.5 is shown as "50%" and 1.25 as "125%".
                setText((value == null) ? "---" : MessageFormat.format("{0,number,#%}", ((Double) value)));
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
        // The quantity and money renderers extend MarkedCellRenderer so that prepareRenderer can
        // flag their cells and give them a discount tooltip.
        setDefaultRenderer(BigDecimal.class, new MarkedCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText((value == null) ? "" : numberFormat.format((BigDecimal) value));
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
        setDefaultRenderer(Money.class, new MarkedCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText((value == null) ? "" : value.toString());
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
        setDefaultRenderer(MoneyBag.class, new MarkedCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText((value == null) ? "" : value.toString());
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
        });
        // Booleans are shown as the localized yes or no words in a centred cell, and a null value
        // gives an empty cell.
        setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                final String yesNo = (value == null) ? "" : toYesNo(((Boolean) value).booleanValue());
                setText(yesNo);
                setHorizontalAlignment(SwingConstants.CENTER);
            }
            private String toYesNo(boolean value) {
                return value ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
            }
        });
    }
    
    /**
     * The popup depends on how many rows are selected. With exactly one row, it offers a
     * single-task menu; with several rows, a menu for the whole list; with none, no menu is shown.
     */
    @Override
    protected void showPopup(final Component invoker, final int x, final int y) {
        final List taskList = getSelectedRowValues();
        if (taskList.size() == 1) {
            // With one row selected, the selection moves to the row under the pointer, so the menu
            // acts on the row that was clicked rather than on the earlier selection.
            int row = rowAtPoint(new Point(x,y));
            getSelectionModel().setSelectionInterval(row, row);
            final Task task = (Task) getSelectedRowValue();
            if (task != null) {
                JPopupMenu menu = new TaskPopupMenu(task);
                menu.show(invoker, x, y);
            }
        } else if (taskList.size() > 1) {
            JPopupMenu menu = new TaskPopupMenu(taskList);
            menu.show(invoker, x, y);
        }
    }

    /**
     * Any previous column manager and repository listener are released first, so repeated calls do
     * not pile up listeners on the DAOs.
     */
    public void setBusiness(final Business business, final Filter filter) {
        unregisterListeners();
        model = new TaskTableModel(business, filter);
        setModel(model);

        // The order matters here. Billing columns are shown only when billing is enabled for the
        // business, then defaults are applied, and finally the saved settings are loaded so that
        // they take precedence.
        columnState = new TableColumnManager(this);
        columnState.setColumnsVisible(model.getBillingColumnIds(), business.isBillingEnabled().booleanValue());
        columnState.resetToDefault();
        columnState.loadSettings(Settings.getInstance().getString(PreferenceKeys.uiTasksColumnsSettings));
        // Every later change to the column layout is written back to Settings at once, under the
        // same key it was loaded from.
        columnState.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                Settings.getInstance().setValue(PreferenceKeys.uiTasksColumnsSettings, columnState.saveSettings());
            }
        });
        
        // The listener receives the table, the model and the column manager, and is registered
        // with the business, client, project, task, time-entry and item DAOs. unregisterListeners
        // removes it from the same six DAOs.
        listener = new RepositoryChangeListener(this, model, columnState);
        DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
        daoAccess.getBusinessDAO().addBusinessDAOListener(listener);
        daoAccess.getClientDAO().addClientDAOListener(listener);
        daoAccess.getProjectDAO().addProjectDAOListener(listener);
        daoAccess.getTaskDAO().addTaskDAOListener(listener);
        daoAccess.getTimeEntryDAO().addTimeEntryDAOListener(listener);
        daoAccess.getItemDAO().addItemDAOListener(listener);
        
        // The saved sort column and order are restored before the sort listener is bound. The
        // listener then records later sort changes under the same two keys.
        TableSortSync.restoreSortState(this, PreferenceKeys.uiTasksSortingColumn, PreferenceKeys.uiTasksSortingOrder);
        TableSortSync.bindSortListener(this, PreferenceKeys.uiTasksSortingColumn, PreferenceKeys.uiTasksSortingOrder);
    }
    
    /**
     * Both fields are reset to null, so a second call, or a call made before any setBusiness, does
     * nothing.
     */
    public void unregisterListeners() {
        if (columnState != null) {
            columnState.uninstall();
            columnState = null;
        }
        if (listener != null) {
            DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
            daoAccess.getBusinessDAO().removeBusinessDAOListener(listener);
            daoAccess.getClientDAO().removeClientDAOListener(listener);
            daoAccess.getProjectDAO().removeProjectDAOListener(listener);
            daoAccess.getTaskDAO().removeTaskDAOListener(listener);
            daoAccess.getTimeEntryDAO().removeTimeEntryDAOListener(listener);
            daoAccess.getItemDAO().removeItemDAOListener(listener);
            listener = null;
        }
    }
    
    /**
     * This delegates to the column manager's isColumnVisible and returns false before any business
     * has been set.
     */
    public boolean matchesFilter(final Object object) {
        if (columnState != null) {
            return columnState.isColumnVisible(object);
        }
        return false;
    }
    
    public String getElapsedTimeText() {
        return (model != null) ? model.getElapsedTimeText() : DurationFormat.formatClock(0, false);
    }
    
    public String getEstimatedTimeText() {
        return (model != null) ? model.getEstimatedTimeText() : DurationFormat.formatClock(0, false);
    }
    
    public String getRemainingTimeText() {
        return (model != null) ? model.getRemainingTimeText() : DurationFormat.formatClock(0, false);
    }
    
    /**
     * Uses the model's total progress and the same "#%" format as the Double renderer. "---" is
     * shown when no model exists or when the progress is null.
     */
    public String getProgressText() {
        Double progress = null;
        if (model != null) {
            progress = model.getTotalProgress();
        }
        return (progress == null) ? "---" : MessageFormat.format("{0,number,#%}", progress);
    }
    
    public String getBillableTimeText() {
        return (model != null) ? model.getBillableTimeText() : DurationFormat.formatClock(0, false);
    }
    
    public String getBilledTimeText() {
        return (model != null) ? model.getBilledTimeText() : DurationFormat.formatClock(0, false);
    }
    
    /**
     * Returns a new empty MoneyBag when no business has been set, so callers never receive null.
     */
    public MoneyBag getBillableTotals() {
        return (model != null) ? model.getBillableTotal() : new MoneyBag();
    }
    
    public MoneyBag getBilledTotals() {
        return (model != null) ? model.getBilledTotal() : new MoneyBag();
    }
    
    public MoneyBag getTotals() {
        return (model != null) ? model.getTotal() : new MoneyBag();
    }

    /**
     * A completed task takes priority over an overdue one, and rows at index -1 keep the default
     * color.
     */
    @Override
    protected Color getRowColor(int row, Color defaultColor) {
        if (row != -1) {
            Task task = (Task) getRowValue(row);
            if (task.isCompleted()) {
                return completedRowColor;
            } else if (task.isOverdue()) {
                return overdueRowColor;
            }
        }
        return defaultColor;
    }

    /**
     * Renderer instances are shared by every cell of a class. For that reason the flag and tooltip
     * are cleared on every call before a discounted cell sets them, so that one cell's marking
     * does not carry over to the next.
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component component = super.prepareRenderer(renderer, row, column);
        if (row != -1) {
            Task task = (Task) getRowValue(row);
            
            if (renderer instanceof MarkedCellRenderer) {
                MarkedCellRenderer cellRenderer = (MarkedCellRenderer) renderer;
                cellRenderer.setFlagged(false);
                cellRenderer.setToolTipText(null);
                
                // The view column is converted to the model column because the user can reorder or
                // hide columns. The id is then looked up on the model.
                int modelColumn = getModelColumn(this, column);
                String columnId = model.getColumnId(modelColumn);

                // Each discount tooltip takes three arguments: the discount amount, the regular
                // value and the actual value. For quantities, the amount is the regular value
                // minus the actual value. For example, a regular quantity of 10 with an actual
                // quantity of 8 gives 2.
                if (columnId.equals("task.billablequantity") && task.isBillableQuantityDiscounted()) {
                    cellRenderer.setFlagged(true);
                    String text = I18nSupport.getStringWithFormat(
                            "discount.pattern.enabled", new Object[] {
                            task.getBillableQuantityDiscount(),  
                            task.getRegularBillableQuantity(), 
                            task.getBillableQuantity()
                    });
                    cellRenderer.setToolTipText("<html>" + text + "</html>");
                }
                
                if (columnId.equals("task.billedquantity")  && task.isBilledQuantityDiscounted()) {
                    cellRenderer.setFlagged(true);
                    String text = I18nSupport.getStringWithFormat(
                            "discount.pattern.enabled", new Object[] {
                            task.getRegularBilledQuantity().subtract(task.getBilledQuantity()),  
                            task.getRegularBilledQuantity(), 
                            task.getBilledQuantity()
                    });
                    cellRenderer.setToolTipText("<html>" + text + "</html>");
                }

                if (columnId.equals("task.quantity") && task.isQuantityDiscounted()) { 
                    cellRenderer.setFlagged(true);
                    String text = I18nSupport.getStringWithFormat(
                            "discount.pattern.enabled", new Object[] { 
                            task.getRegularQuantity().subtract(task.getQuantity()),
                            task.getRegularQuantity(), 
                            task.getQuantity() 
                    });
                    cellRenderer.setToolTipText("<html>" + text + "</html>");
                }

                // The price and billable-quantity discounts come straight from the task and are
                // not computed here as a difference.
                if (columnId.equals("task.price") && task.isPriceDiscounted()) {
                    cellRenderer.setFlagged(true);
                    String text = I18nSupport.getStringWithFormat(
                            "discount.pattern.enabled", new Object[] {
                            task.getPriceDiscount(),  
                            task.getRegularPrice(),
                            task.getPrice()
                    });
                    cellRenderer.setToolTipText("<html>" + text + "</html>");
                }
                
                if (columnId.equals("task.billabletotal") && task.isBillableTotalDiscounted()) {
                    cellRenderer.setFlagged(true);
                    // Subtracting Money can throw MismatchedCurrenciesException. When that happens
                    // the cell stays flagged but gets no tooltip.
                    try {
                        String text = I18nSupport.getStringWithFormat(
                                "discount.pattern.enabled", new Object[] {
                                task.getRegularBillableTotal().subtract(task.getBillableTotal()),
                                task.getRegularBillableTotal(), 
                                task.getBillableTotal()
                        });
                        cellRenderer.setToolTipText("<html>" + text + "</html>");
                    } catch (MismatchedCurrenciesException e) {
                    }
                }

                if (columnId.equals("task.billedtotal") && task.isBilledTotalDiscounted()) {
                    cellRenderer.setFlagged(true);
                    // The difference is computed in place on the bag returned by
                    // getRegularBilledTotal, and that bag is then passed as the discount amount.
                    // The regular total is fetched again for the second argument.
                    MoneyBag regularBilledTotal = task.getRegularBilledTotal();
                    regularBilledTotal.subtract(task.getBilledTotal());
                    String text = I18nSupport.getStringWithFormat(
                            "discount.pattern.enabled", new Object[] {
                            regularBilledTotal,
                            task.getRegularBilledTotal(), 
                            task.getBilledTotal()
                    });
                    cellRenderer.setToolTipText("<html>" + text + "</html>");
                }

                if (columnId.equals("task.total") && task.isTotalDiscounted()) {
                    cellRenderer.setFlagged(true);
                    MoneyBag regularTotal = task.getRegularTotal();
                    regularTotal.subtract(task.getTotal());
                    String text = I18nSupport.getStringWithFormat(
                            "discount.pattern.enabled", new Object[] {
                            regularTotal,
                            task.getRegularTotal(), 
                            task.getTotal()
                    });
                    cellRenderer.setToolTipText("<html>" + text + "</html>");
                }
            }
        }
        return component;
    }
}
