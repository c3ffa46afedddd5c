/*
 * Shows a business's invoices in a striped table, with renderers for day counts, yes/no flags and
 * recurring-invoice names, row colours for paid or cancelled versus overdue invoices, and a
 * right-click menu. setBusiness builds a new model, decides which column groups can be shown from
 * the business options and the run mode, and registers one updater with the business, client,
 * invoice, payment and item DAOs. It then restores the saved sort and visible columns and saves
 * later column changes. release drops the column manager and removes the updater from every DAO;
 * setBusiness calls it first, so switching businesses leaves no old listeners attached.
 */
package com.branolio.ui.invoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Business;
import com.branolio.data.Invoice;
import com.branolio.data.RecurringInvoice;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.RunMode;
import com.branolio.util.dialogs.TableSortPersistence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

class InvoiceTable extends StripedTable {

    /**
     * Paid and cancelled invoices share this colour.
     */
    private static final Color PAID_COLOR = Color.GRAY;
    private static final Color OVERDUE_COLOR = new Color(180, 90, 60);

    private InvoiceTableModel tableModel;
    private InvoiceDAOUpdater dataListener;
    private ColumnVisibilityManager columnVisibility;

    public InvoiceTable() {
        super();
        // The viewport width follows the saved window bounds minus 20 pixels: a window 1024 wide
        // gives 1004, with a preferred height of 100.
        int preferredWidth = (int) AppSettings.getInstance().getRectangle(com.branolio.config.AppSettings.windowBounds).getWidth() - 20;
        setPreferredScrollableViewportSize(new Dimension(preferredWidth, 100));
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        registerRenderers();
        registerPopupMenu();
    }

    private void registerRenderers() {
        // Integer cells are shown as day counts, right-aligned: 12 becomes "12" followed by a
        // space and the localized word for days, and null becomes "N/A".
        setDefaultRenderer(Integer.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setHorizontalAlignment(SwingConstants.RIGHT);
                setText((value == null) ? "N/A" : value.toString() + ' ' + I18nSupport.getString("measure.days"));
            }
        });
        // Boolean cells show the localized yes or no, centred, and stay empty for null.
        setDefaultRenderer(Boolean.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText((value == null) ? "" : booleanText((Boolean) value));
                setHorizontalAlignment(SwingConstants.CENTER);
            }

            private String booleanText(boolean value) {
                if (value) {
                    return I18nSupport.getString("common.action.yes");
                } else {
                    return I18nSupport.getString("common.action.no");
                }
            }
        });
        // Recurring-invoice cells show only the recurring invoice's name.
        setDefaultRenderer(RecurringInvoice.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setHorizontalAlignment(SwingConstants.LEADING);
                setText((value == null) ? "" : ((RecurringInvoice) value).getName());
            }
        });
    }

    @Override
    protected void showPopup(Component component, int x, int y) {
        List<Invoice> selectedElements = (List<Invoice>) getSelectedRowValues();
        // With at most one row selected, a right click moves the selection to the row under the
        // pointer first. With several rows, the menu acts on the whole selection.
        if (selectedElements.size() <= 1) {
            // When no row ends up selected, for example after a click below the last row, the null
            // check below means no menu is shown.
            int selection = rowAtPoint(new Point(x, y));
            getSelectionModel().setSelectionInterval(selection, selection);
            Invoice selected = (Invoice) getSelectedRowValue();
            if (selected != null) {
                new InvoiceContextMenu(selected, this).show(component, x, y);
            }
        } else if (selectedElements.size() > 1) {
            new InvoiceContextMenu(selectedElements, this).show(component, x, y);
        }
    }

    /**
     * Replaces everything bound to the previous business; release runs first so the old updater is
     * removed from the DAOs before a new one is added.
     */
    public void setBusiness(Business business, Filter2 filter) {
        // Clean up
        release();

        // Table setup
        tableModel = new InvoiceTableModel(business, filter);
        setModel(tableModel);

        columnVisibility = new ColumnVisibilityManager(this);
        // Total columns are offered only when the business has taxes enabled, recurring columns
        // only when it has recurring invoices enabled.
        columnVisibility.setColumnsShown(tableModel.getTotalColumnIds(), business.isTaxesEnabled());
        columnVisibility.setColumnsShown(tableModel.getRecurringColumnIds(), business.isRecurringInvoicesEnabled());
        // Creator columns are offered in every run mode except standalone.
        columnVisibility.setColumnsShown(tableModel.getCreatorColumnIds(), (!AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE)));
        // Defaults are applied first; the saved column settings loaded below then override them.
        columnVisibility.restoreDefaults();

        // One updater instance receives the events of five DAOs, and release must remove that same
        // instance from each of them.
        dataListener = new InvoiceDAOUpdater(this, tableModel, columnVisibility);
        DAOAccess dao = Repository.getInstance().getDAOAccess();
        dao.getBusinessDAO().addBusinessDAOListener(dataListener);
        dao.getClientDAO().addClientDAOListener(dataListener);
        dao.getInvoiceDAO().addInvoiceDAOListener(dataListener);
        dao.getPaymentDAO().addPaymentDAOListener(dataListener);
        dao.getItemDAO().addItemDAOListener(dataListener);

        // The saved sort column and order are applied, and from then on each sort change by the
        // user is written back to the same two settings.
        TableSortPersistence.restoreSortState(this, com.branolio.config.AppSettings.invoicesSortingColumn, com.branolio.config.AppSettings.invoicesSortingOrder);
        TableSortPersistence.bindSortListener(this, com.branolio.config.AppSettings.invoicesSortingColumn, com.branolio.config.AppSettings.invoicesSortingOrder);

        // Restore visible columns
        columnVisibility.loadSettings(AppSettings.getInstance().getString(com.branolio.config.AppSettings.invoicesColumnsSettings));
        // The listener is added only after the saved settings are loaded, so only later column
        // changes are written back.
        columnVisibility.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.invoicesColumnsSettings, columnVisibility.saveSettings());
            }
        });
    }

    /**
     * Both parts are guarded by null checks and their fields are cleared, so a second call, or a
     * call before setBusiness, does nothing.
     */
    public void release() {
        if (columnVisibility != null) {
            columnVisibility.rebuildColumns();
            columnVisibility = null;
        }
        if (dataListener != null) {
            DAOAccess dao = Repository.getInstance().getDAOAccess();
            dao.getBusinessDAO().removeBusinessDAOListener(dataListener);
            dao.getClientDAO().removeClientDAOListener(dataListener);
            dao.getInvoiceDAO().removeInvoiceDAOListener(dataListener);
            dao.getPaymentDAO().removePaymentDAOListener(dataListener);
            dao.getItemDAO().removeItemDAOListener(dataListener);
            dataListener = null;
        }
    }

    /**
     * Returns false before setBusiness has run or after release.
     */
    public boolean isColumnVisible(Object column) {
        if (columnVisibility != null) {
            return columnVisibility.isVisible(column);
        } else {
            return false;
        }
    }

    @Override
    protected Color getRowColor(int row, Color defaultColor) {
        // The paid or cancelled check comes first, so a paid invoice that is also overdue is shown
        // in grey, not in the overdue colour.
        if (row != -1) {
            Invoice invoice = (Invoice) getRowValue(row);
            if (invoice.isPaid() || invoice.isCancelled()) {
                return PAID_COLOR;
            } else if (invoice.isOverdue()) {
                return OVERDUE_COLOR;
            }
        }
        return defaultColor;
    }
}
