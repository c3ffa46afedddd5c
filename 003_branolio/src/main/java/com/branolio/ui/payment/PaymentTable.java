package com.branolio.ui.payment;

import com.branolio.common.filter.Filter;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
import com.branolio.data.Business;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.settings.PreferenceKeys;
import com.branolio.util.widgets.TableSortSync;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This is the payment table backed by a PaymentTableModel. release must be called to detach the
 * column manager and DAO listeners before the table is discarded.
 */
class PaymentTable extends StripedTable {
    
    /** The table data/column model. */
    private PaymentTableModel tableModel;
    
    /** Handles changes in the elements of the table. */
    private PaymentTableListener listener;
    
    /** The manager for the columns. */
    private TableColumnManager columnSelection;
    
    
    /**
     * Create a new payments table.
     */
    public PaymentTable() {
        
        Settings s = Settings.getInstance();
        // The width comes from the saved window bounds, so a missing rectangle would throw here.
        // For example, a 1024 pixel wide window gives a 1004 x 100 viewport, with 20 pixels left
        // for the scrollbar.
        Rectangle r = s.getRectangle(PreferenceKeys.uiWindowBounds);
        int w = (int) r.getWidth();
        int h = 100;
        // allow for vertical scrollbar
        setPreferredScrollableViewportSize(new Dimension(w - 20, h));
        
        registerPopupMenu();
        initRenderers();
    }
    
    
    /**
     * Initialise the table cell renderers.
     */
    private void initRenderers() {
        setDefaultRenderer(Invoice.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                String formattedDate = value == null ? "" : ((Invoice) value).getNumber();
                setText(formattedDate);
                setHorizontalAlignment(RIGHT);
            }
        });
    }
    
    
    /**
     * Show the popup menu.
     *
     * @param component the component the popup should relate to.
     * @param x the x-coordinate of the mouse click.
     * @param y the y-coordinate of the mouse click.
     */
    @Override
    protected void showPopup(Component component, int x, int y) {
        // select the payment under the mouse
        int row = rowAtPoint(new Point(x, y));
        if (row < 0) {
            return;
        }
        // The row under the mouse is selected first, so that the popup and the selection-based
        // actions refer to the same payment.
        getSelectionModel().setSelectionInterval(row, row);
        Payment payment = (Payment) getSelectedRowValue();
        if (payment != null) {
            PaymentPopupMenu menu = new PaymentPopupMenu(payment);
            menu.show(component, x, y);
        }
    }
    
    
    /**
     * Set the business data of the table.
     *
     * @param business the business.
     * @param filter the filter.
     */
    public void setData(Business business, Filter filter) {
        // Listeners and the column manager from an earlier setData are detached first, so repeated
        // calls don't leave duplicates registered.
        release();
        
        tableModel = new PaymentTableModel(business, filter);
        setModel(tableModel);
        
        // set up the column selection
        columnSelection = new TableColumnManager(this);
        Settings s = Settings.getInstance();
        String colSettings = s.getString(PreferenceKeys.uiPaymentsColumnsSettings);
        // Saved column settings are loaded before the change listener is added, so loading them is
        // not saved straight back.
        columnSelection.loadSettings(colSettings);
        // save the new settings when they change.
        columnSelection.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Settings s = Settings.getInstance();
                s.setValue(PreferenceKeys.uiPaymentsColumnsSettings, columnSelection.saveSettings());
            }
        });
        
        // Listen for updates the elements of the model and update the
        // model if necessary
        listener = new PaymentTableListener(this, tableModel);
        Repository repository = Repository.getInstance();
        DAOAccess daoAccess = repository.getDAOAccess();
        // The same listener goes to three DAOs. release must remove it from exactly these three.
        daoAccess.getPaymentDAO().addPaymentDAOListener(listener);
        daoAccess.getInvoiceDAO().addInvoiceDAOListener(listener);
        daoAccess.getClientDAO().addClientDAOListener(listener);
        
        // support repeated sorting
        TableSortSync.restoreSortState(this, PreferenceKeys.uiPaymentsSortingColumn, PreferenceKeys.uiPaymentsSortingOrder);
        // Binding follows the restore, so only sort changes made after restoring reach the saved
        // preferences.
        TableSortSync.bindSortListener(this, PreferenceKeys.uiPaymentsSortingColumn, PreferenceKeys.uiPaymentsSortingOrder);        
    }
    
    
    /**
     * Release resources.
     */
    public void release() {
        // This is safe before setData and on repeated calls, because each part is null-checked and
        // cleared after use.
        if (columnSelection != null) {
            columnSelection.uninstall();
            columnSelection = null;
        }
        
        if (listener != null) {
            Repository repository = Repository.getInstance();
            DAOAccess daoAccess = repository.getDAOAccess();
            daoAccess.getPaymentDAO().removePaymentDAOListener(listener);
            daoAccess.getInvoiceDAO().removeInvoiceDAOListener(listener);
            daoAccess.getClientDAO().removeClientDAOListener(listener);
            listener = null;
        }
    }

    
    /**
     * Returns whether a column is visible or not.
     *
     * @param columnId the column identifier.
     * @return true if the column is visible.
     */
    public boolean isColumnVisible(Object columnId) {
        if (columnSelection != null) {
            return columnSelection.isColumnVisible(columnId);
        }
        
        // Before setData there is no column manager, so every column counts as hidden.
        return false;
    }
    
    
    /**
     * Returns the total amount of all rows.
     *
     * @return the total amount of all rows.
     */
    public MoneyBag getTotal() {
        if (tableModel != null) {
            return tableModel.totalAmount();
        } else {
            // With no model yet, an empty bag is returned so callers need no null check.
            return new MoneyBag();
        }
    }
    
}
