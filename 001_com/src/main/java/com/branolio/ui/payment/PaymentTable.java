package com.branolio.ui.payment;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.filter.Filter2;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Business;
import com.branolio.data.Invoice;
import com.branolio.data.Payment;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.ui.RunMode;
import com.branolio.util.dialogs.TableSortPersistence;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table component that displays a list of payments.
 */
class PaymentTable extends StripedTable {

    private PaymentTableModel model;
    private PaymentTableSync listener;

    private ColumnVisibilityManager columnSelector;
    
    /**
     * Creates a new payment table.
     */
    public PaymentTable() {
        super();

        // Width follows the saved window width minus 20 px. For example, a 1024 px window gives a
        // 1004 px table; the height is fixed at 100.
        int tableWidth = (int) AppSettings.getInstance().getRectangle(com.branolio.config.AppSettings.windowBounds).getWidth() - 20;
        setPreferredScrollableViewportSize(new Dimension(tableWidth, 100));

        registerPopupMenu();
        initRenderers();
    }


    private void initRenderers() {
        setDefaultRenderer(Invoice.class, new DefaultTableCellRenderer() {
            @Override
            protected void setValue(Object value) {
                setText((value == null) ? "" : ((Invoice) value).getNumber());
                setHorizontalAlignment(RIGHT);
            }
            
        });
    }
    
    @Override
    protected void showPopup(Component source, int x, int y) {
        // preselect row for better visualization
        int row = rowAtPoint(new Point(x, y));
        if (row < 0) {
            return;
        }
        // The row under the pointer is selected first so the menu acts on it; with no payment
        // selected, no menu is shown.
        getSelectionModel().setSelectionInterval(row, row);
        
        Payment payment = (Payment) getSelectedRowValue();
        
        if (payment != null) {
            new PaymentPopupMenu(payment, this).show(source, x, y);
        }
    }


    // Public methods //////////////////////////////////////////

    /**
     * Loads payment data for given business and filter expression.
     * 
     * @param business the business that manages payments
     * @param filter the filter expression for the payments that will be loaded
     */
    public void loadPayments(final Business business, final Filter2 filter) {
        // detach previous model and mediator
        detachListeners();
                        
        // create and set table model
        this.model = new PaymentTableModel(business, filter);
        // Replaces the previous model; detachListeners has already removed the listeners tied to
        // the old one.
        setModel(model);
        
        // create tool that manages visible columns
        columnSelector = new ColumnVisibilityManager(this);
        // Creator columns are shown only outside STANDALONE mode, matching the creator search
        // option in PaymentsPanel.
        columnSelector.setColumnsShown(model.getCreatorColumnIds(),
                !AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode).equals(RunMode.STANDALONE));
        
        // Defaults are applied first, then saved visibility overrides them. Visibility is read
        // from and written to com.branolio.config.AppSettings.paymentsColumnsSettings.
        columnSelector.restoreDefaults();
        
        // load and maintain user preferences on visible columns
        columnSelector.loadSettings(AppSettings.getInstance().getString(com.branolio.config.AppSettings.paymentsColumnsSettings));
        columnSelector.addChangeListener(new ChangeListener() {
            
            /** {@inheritDoc} */
        	@Override
        	public void stateChanged(ChangeEvent e) {
                AppSettings.getInstance().setValue(com.branolio.config.AppSettings.paymentsColumnsSettings, columnSelector.saveSettings());
            }
            
        });
        
        // register listener 
        this.listener = new PaymentTableSync(this, model);

        DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
        // One listener is registered on three DAOs; detachListeners removes it from the same
        // three, so both places must change together. The sort state is restored before the sort
        // listener is bound, so restoring is not written back.
        daoAccess.getPaymentDAO().addPaymentDAOListener(listener);
        daoAccess.getInvoiceDAO().addInvoiceDAOListener(listener);
        daoAccess.getClientDAO().addClientDAOListener(listener);

        // restore sort state
        TableSortPersistence.restoreSortState(this,
                com.branolio.config.AppSettings.paymentsSortingColumn,
                com.branolio.config.AppSettings.paymentsSortingOrder);
        
        // make sort state persistent
        TableSortPersistence.bindSortListener(this,
                com.branolio.config.AppSettings.paymentsSortingColumn,
                com.branolio.config.AppSettings.paymentsSortingOrder);
    }
    
    /**
     * Detaches all listeners that may still be registered from the previous payment table model.
     * <b>Important:</b> call this method to release model listeners after usage, otherwise
     * the DAO listeners keep this table reachable.
     */
    public void detachListeners() {
        if (columnSelector != null) {
            columnSelector.rebuildColumns();
            columnSelector = null;
        }
        
        if (listener != null) {
            DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
            daoAccess.getPaymentDAO().removePaymentDAOListener(listener);
            daoAccess.getInvoiceDAO().removeInvoiceDAOListener(listener);
            daoAccess.getClientDAO().removeClientDAOListener(listener);
            listener = null;
        }
    }
    
    /**
     * Checks if column is visible.
     * 
     * @param key the column i18n key
     */
    public boolean isColumnVisible(Object key) {
        // Before loadPayments there is no selector, so every column reports as hidden.
        if (columnSelector != null)
            return columnSelector.isVisible(key);
        else
            return false;
    }
    
    public MoneyBag getTotalAmount() {
        // Before any model is loaded, the total is an empty bag.
        if (model != null)
            return model.getTotal();
        else
            return new MoneyBag();
    }
    
}
