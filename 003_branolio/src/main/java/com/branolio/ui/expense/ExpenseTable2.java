package com.branolio.ui.expense;

import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.I18nSupport;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Expense;
import com.branolio.data.Invoice;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.repository.Repository;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.widgets.TableSortSync;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

public class ExpenseTable2 extends StripedTable {

    private ExpenseTableModel2 model;
    /**
     * Only the listener from the latest setProject is kept here, so removeListeners can only
     * unregister that one.
     */
    private ProjectExpenseListener listener;
    private TableColumnManager columnManager;

    public ExpenseTable2() {
        // Width is the saved window width minus the clients panel width minus 48. For example,
        // 1200 − 300 − 48 gives 852 pixels, with a height of 100.
        int width = (int) Settings.getInstance().getRectangle(PreferenceKeys.uiWindowBounds).getWidth() -
                Settings.getInstance().getInt(PreferenceKeys.uiClientsWidth) - 48;
        setPreferredScrollableViewportSize(new Dimension(width, 100));
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        initRenderers();
        registerPopupMenu();
    }

    private void initRenderers() {
        setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object value) {
                // A null cell shows as empty. Otherwise it shows the localized yes or no text,
                // centered.
                setText((value == null) ? "" : booleanText(((Boolean) value).booleanValue()));
                setHorizontalAlignment(CENTER);
            }

            private String booleanText(boolean b) {
                return b ? I18nSupport.getString("common.action.yes") : I18nSupport.getString("common.action.no");
            }
        });
        setDefaultRenderer(Tags.class, new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object value) {
                // Expenses without tags show "N/A" rather than a blank cell.
                setText((value == null) ? "N/A" : ((Tags) value).toString());
            }
        });
        setDefaultRenderer(Invoice.class, new DefaultTableCellRenderer() {

            @Override
            protected void setValue(Object value) {
                // Only invoiced expenses carry an Invoice in their row, so other rows stay blank.
                setText((value == null) ? "" : ((Invoice) value).getNumber());
                setHorizontalAlignment(RIGHT);
            }
        });
    }

    @Override
    protected void showPopup(java.awt.Component invoker, int x, int y) {
        // With a single selected row, a right-click first moves the selection to the row under the
        // pointer, so the menu acts on the clicked expense. With several rows selected, the
        // selection is kept and the menu covers all of them. With none selected, no menu appears.
        List list = getSelectedRowValues();
        if (list.size() == 1) {
            int row = rowAtPoint(new Point(x, y));
            getSelectionModel().setSelectionInterval(row, row);
            Expense value = (Expense) getSelectedRowValue();
            if (value != null) {
                ExpenseContextMenu menu = new ExpenseContextMenu(value);
                menu.show(invoker, x, y);
            }
        } else if (list.size() > 1) {
            new ExpenseContextMenu(list).show(invoker, x, y);
        }
    }

    /**
     * Detaches the column manager and unsubscribes the DAO listener. Nulling both fields makes a
     * second call do nothing.
     */
    public void removeListeners() {
        if (columnManager != null) {
            columnManager.uninstall();
            columnManager = null;
        }
        if (listener != null) {
            Repository.getInstance().getDAOAccess().getExpenseDAO().removeExpenseDAOListener(listener);
            listener = null;
        }
    }

    /**
     * The project must have a client with a business, because billing support decides whether the
     * invoice columns can be shown.
     */
    public void setProject(Project project) {
        model = new ExpenseTableModel2(project);
        setModel(model);
        listener = new ProjectExpenseListener(this, model);
        Repository.getInstance().getDAOAccess().getExpenseDAO().addExpenseDAOListener(listener);
        TableSortSync.restoreSortState(this, PreferenceKeys.uiProjectExpenseSortingColumn,
                PreferenceKeys.uiProjectExpenseSortingOrder);
        TableSortSync.bindSortListener(this, PreferenceKeys.uiProjectExpenseSortingColumn,
                PreferenceKeys.uiProjectExpenseSortingOrder);
        // Columns are first limited by billing support, then reset to the defaults, then overlaid
        // with the saved layout.
        columnManager = new TableColumnManager(this);
        columnManager.setColumnsVisible(model.getInvoiceColumnIds(),
                project.getClient().getBusiness().isBillingEnabled().booleanValue());
        columnManager.resetToDefault();
        columnManager.loadSettings(Settings.getInstance().getString(PreferenceKeys.uiProjectExpenseColumnsSettings));
        // The change listener is added last, so the setup calls above do not write the layout back
        // to the settings. Later user changes are saved each time.
        columnManager.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                Settings.getInstance().setValue(PreferenceKeys.uiProjectExpenseColumnsSettings,
                        columnManager.saveSettings());
            }
        });
    }

    /**
     * Before setProject has run there is no column manager, and every value is reported as
     * filtered out.
     */
    public boolean passesFilter(Object value) {
        if (columnManager != null) {
            return columnManager.isColumnVisible(value);
        } else {
            return false;
        }
    }

    /**
     * Before setProject the totals are an empty MoneyBag rather than null.
     */
    public MoneyBag getTotalAmount() {
        return (model != null) ? model.getAmountTotal() : new MoneyBag();
    }

    public MoneyBag getTotalBillable() {
        return (model != null) ? model.getBillableTotal() : new MoneyBag();
    }

    // Invoiced expenses are shown in gray
    @Override
    protected Color getRowColor(int row, Color normalColor) {
        // The check on row −1 avoids looking up a row value for "no row".
        return (row != -1 && ((Expense) getRowValue(row)).isInvoiced()) ? Color.GRAY : normalColor;
    }
}
