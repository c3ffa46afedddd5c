/*
 * Builds the payments view: a filter bar with a date range selector and a search field, a striped
 * payment table, and a bottom bar with an add button and a totals label. The constructor only lays
 * out components. init restores the saved search and date settings, loads the business's payments
 * with the resulting filter, and only then registers listeners. After that, any change to the date
 * range or search rebuilds a combined filter through applyFilter and saves the criteria back to
 * AppSettings. The totals label is recomputed whenever the table model changes or a column is
 * added or removed. dispose must be called to release the table's DAO listeners.
 */
package com.branolio.ui.payment;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.toolbar.WindowManager;
import com.explodingpixels.macwidgets.MacIcons;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AndFilter;
import com.branolio.common.filter.Filter2;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.AppSettings;
import com.branolio.common.swing.BottomBarPanel;
import com.branolio.common.swing.ComponentUtils;
import com.branolio.common.swing.PaddedIcon;
import com.branolio.common.swing.SearchField;
import com.branolio.common.swing.SolidBorder;
import com.branolio.common.swing.table.EdtTableModelListener;
import com.branolio.data.Business;
import com.branolio.data.DateRange;
import com.branolio.ui.View;
import com.branolio.ui.DialogKeys;
import com.branolio.ui.RunMode;
import com.branolio.util.FilterRegistry;
import com.branolio.util.dialogs.DateRangeSelector;
import com.branolio.util.dialogs.SwingUtils;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;

import org.apache.commons.lang.SystemUtils;

/**
 * Panel that displays and manages payments.
 */
public class PaymentsPanel extends JPanel implements View {
    
    /**
     * Protected so subclasses can reach the table and the add button.
     */
    protected PaymentTable table;
    
    protected JButton addButton;
    
    private DateRangeSelector dateRangeSelector;
    
    private SearchField searchField;
    
    
	/**
	 * The four options below are shared static instances. createTableFilter compares the current
	 * selection to them with equals, and their keys are what get saved as the search type.
	 */
	private final static SearchField.SearchItem creatorOption = new SearchField.SearchItem(I18nSupport.getString("payment.creator"), "creator");
	
	private final static SearchField.SearchItem clientOption = new SearchField.SearchItem(I18nSupport.getString("client"), "client");
	
	private final static SearchField.SearchItem invoiceOption = new SearchField.SearchItem(I18nSupport.getString("invoice"), "invoice");

	private final static SearchField.SearchItem referenceOption = new SearchField.SearchItem(I18nSupport.getString("payment.reference"), "reference");
    
    
    /**
     * Options are ordered reference, invoice, client. Creator is added last, and only outside
     * STANDALONE mode, which is the same condition PaymentTable uses to show the creator column.
     */
    private static List<SearchField.SearchItem> createFilterOptions(RunMode mode) {
        List<SearchField.SearchItem> out = new ArrayList<SearchField.SearchItem>();
        
        // first
        out.add(referenceOption);
        out.add(invoiceOption);
        out.add(clientOption);
        
        // last
        if (!mode.equals(RunMode.STANDALONE))
            out.add(creatorOption);
        
        return out;
    }
    
    
    private JLabel totalLabel;

    
    /**
     * Creates a new payments panel.
     */
    public PaymentsPanel() {        
        initComponents();
    }

    
	// implementing View /////////////////////////////////////
    
	/** {@inheritDoc} */
    @Override
    public void init(Business business) {
        // Saved values are applied before any listener is registered, so restoring them cannot
        // trigger applyFilter, and createTableFilter below sees the restored criteria.
        searchField.setSelectedKey(AppSettings.getInstance().getString(com.branolio.config.AppSettings.paymentSearchType));
        searchField.setText(AppSettings.getInstance().getString(com.branolio.config.AppSettings.paymentSearchText));
        dateRangeSelector.setDateRange((DateRange) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.paymentDateRange));

        table.loadPayments(business, createTableFilter());

        // Bound to the model that loadPayments just created; a later loadPayments would set a new
        // model without this listener.
        table.getModel().addTableModelListener(new EdtTableModelListener() {

			@Override
			public void onTableModelChanged(TableModelEvent e) {
                updateTotal();
            }

        });

        // Refreshes the label once now, because the load above happened before the model listener
        // existed.
        updateTotal();
        
        // listen to criteria changes and trigger filter updates
        dateRangeSelector.addPropertyChangeListener("dateRange", new PropertyChangeListener() {
            
        	/** {@inheritDoc} */
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Both criteria listeners lead to applyFilter, which both refilters the table and
                // saves the criteria.
                applyFilter();
            }
        
        });
        searchField.addSearchListener(new ActionListener() {
            
        	/** {@inheritDoc} */
            @Override
            public void actionPerformed(ActionEvent e) {
                applyFilter();
            }
        
        });
    }

    /** {@inheritDoc} */
    @Override
    public void requestFocus() {
        table.requestFocus();
    }
    
    /** {@inheritDoc} */
    @Override
    public JComponent getComponent() {
        return this;
    }
    
    /** {@inheritDoc} */
    @Override
    public void dispose() {
        // Removes the table's DAO listeners; without this call the DAOs keep the table reachable
        // after the view is gone.
        table.detachListeners();
    }
    
    
	// private methods //////////////////////////////////////////////
    
    /**
     * Initializes components. Invoked from the constructor.
     */
    private void initComponents() {
        totalLabel = BottomBarPanel.createSmallLabel();
        
        table = new PaymentTable();
        table.setNewAction(ActionManager.getInstance().getAction(ActionIds.PAYMENT_NEW));
        table.setEditAction(ActionManager.getInstance().getAction(ActionIds.PAYMENT_EDIT));
        table.setDeleteAction(ActionManager.getInstance().getAction(ActionIds.PAYMENT_DELETE));
        
        // The totals text includes the amount only while the payment.amount column is visible, so
        // adding or removing a column must refresh it. The other three callbacks are left empty.
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {

			@Override
			public void columnSelectionChanged(ListSelectionEvent e) {
			}
			
			@Override
			public void columnMoved(TableColumnModelEvent e) {
			}
			
			@Override
			public void columnMarginChanged(ChangeEvent e) {
			}
			
			@Override
			public void columnRemoved(TableColumnModelEvent e) {
                updateTotal();
			}
			
			@Override
			public void columnAdded(TableColumnModelEvent e) {
                updateTotal();
			}
            
        });

        JScrollPane scroll = StripedTable.createStripedScrollPane(table);
        scroll.setBorder(new SolidBorder(1, 0, 1, 0));

        setOpaque(false);
        // Three columns, with 4dlu margins around a growing centre. The rows are the filter bar,
        // the growing table, a 6dlu gap, the button bar and a 4dlu bottom margin. The filter bar
        // and table span all three columns, while the buttons sit in the centre column only.
        setLayout(new FormLayout(
                "4dlu, fill:pref:grow, 4dlu",
                "fill:pref, fill:pref:grow, 6dlu, fill:pref, 4dlu"));

        CellConstraints cc = new CellConstraints();
        add(createFilterPanel(),    cc.xyw(1, 1, 3));
        add(scroll,                 cc.xyw(1, 2, 3));
        add(createButtonPanel(),    cc.xy(2, 4));
    }

    /**
     * Creates and configures the panel that contains buttons.
     * 
     * @return a new panel
     */
    private JComponent createButtonPanel() {
        final JComponent buttonPanel = SwingUtils.createToolBar();

        if (SystemUtils.IS_OS_MAC_OSX) {
	        buttonPanel.addMouseMotionListener(new MouseMotionAdapter() {

				// installs the window dragger on the first mouse move, then removes itself
				@Override
				public void mouseMoved(MouseEvent e) {
					// The frame is looked up by DialogKeys.dialogKey at that first mouse move, not
					// while the panel is being built.
					new WindowDragger(WindowManager.getInstance().findFrame(DialogKeys.dialogKey), buttonPanel);
	        		buttonPanel.removeMouseMotionListener(this);
	        	}
	        	
	        });
        }
        

        addButton = SwingUtils.createToolButton(null, new PaddedIcon(MacIcons.PLUS, 20, 16),
                ActionManager.getInstance().getAction(ActionIds.PAYMENT_NEW));

        // This is called before init has loaded any payments, so isColumnVisible returns false (no
        // column manager exists yet) and only the row count is shown. It needs totalLabel and
        // table, both created earlier in initComponents.
        updateTotal();
        
        buttonPanel.setLayout(new FormLayout(
                "left:pref, 4dlu:grow, right:pref",
                "center:pref:grow"));

        CellConstraints cc = new CellConstraints();
        buttonPanel.add(addButton,  cc.xy(1, 1));
        buttonPanel.add(totalLabel,     cc.xy(3, 1));

        return buttonPanel;
    }
    
    private JPanel createFilterPanel() {
        dateRangeSelector = new DateRangeSelector();
        // Each null entry marks a separator, including the one after ALL_DATES.
        dateRangeSelector.setRanges(Arrays.asList(
                DateRange.ALL_DATES, null,
                DateRange.THIS_MONTH,
                DateRange.THIS_YEAR,
                DateRange.THIS_FINANCIAL_YEAR,
                null, // separator
                DateRange.LAST_MONTH,
                DateRange.LAST_YEAR,
                DateRange.LAST_FINANCIAL_YEAR));

        searchField = new SearchField();        
        // Reference is the initial choice; init later overrides it with the saved search type key.
        searchField.setSelectedItem(referenceOption);
        searchField.setItems(createFilterOptions((RunMode) AppSettings.getInstance().getRawValue(com.branolio.config.AppSettings.applicationMode)));
        
        JPanel panel = new JPanel();
        panel.setOpaque(true);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        panel.setLayout(new FormLayout(
                "left:pref, 4dlu, left:pref, 4dlu:grow, left:pref",
                "center:19dlu:grow"));
        panel.add(new JLabel(I18nSupport.getStringWithColon("payment.date")),    new CellConstraints(1, 1));
        panel.add(dateRangeSelector,                        new CellConstraints(3, 1));
        panel.add(searchField,                                              new CellConstraints(5, 1));

        ComponentUtils.setSizeVariant(panel, "small");

        return panel;
    }

    /**
     * Produces, for example, "<payments label> 12" when the amount column is hidden, and
     * "<payments label> 12,  <amount label> <money bag>" when it is visible. The amount is the
     * model's MoneyBag total over the rows the model currently holds.
     */
    private void updateTotal() {
        StringBuffer sb = new StringBuffer();
        sb.append(I18nSupport.getStringWithColon("payments") + " " + table.getTotalRowsCount());

        if (table.isColumnVisible("payment.amount")) {
            MoneyBag amount = table.getTotalAmount();
            sb.append(",  ");
            sb.append(I18nSupport.getStringWithColon("payment.amount") + " " + amount);
        }
        
        totalLabel.setText(sb.toString());
    }
    
    // apply all filtering criteria and pass it to the table
    private void applyFilter() {
        // update payment list
        table.setTableFilter(createTableFilter());
        
        // save value to persistent store
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.paymentSearchType, searchField.getSelectedItem().getKey());
        // The saved type key, text and date range are exactly what init reads back the next time
        // the view is initialised.
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.paymentSearchText, searchField.getText());
        AppSettings.getInstance().setValue(com.branolio.config.AppSettings.paymentDateRange,  dateRangeSelector.getDateRange());
    }

    
    /**
     * The result is the AND of a date filter and one search filter, so a payment is shown only if
     * it matches both.
     */
    private Filter2 createTableFilter() {
        // 1. build filter for date range
        Filter2 timeSpanFilter = FilterRegistry.paymentDateFilter;
        // The registry's filter objects are reused: their values are set in place on each call
        // instead of new filters being built.
        timeSpanFilter.setValues(new Object[]{ dateRangeSelector.getDateRange() });

        // 2. build filter from Search Field selected item
        SearchField.SearchItem selectedItem = searchField.getSelectedItem();
        
        // Client name is the fallback, used for clientOption and for any item that matches none of
        // the three checks below. For example, choosing the invoice option with text "105" uses
        // paymentInvoiceNumberFilter with value "105".
        Filter2 searchFilter = FilterRegistry.paymentClientNameFilter;
        
        if (selectedItem.equals(invoiceOption)) {
            searchFilter = FilterRegistry.paymentInvoiceNumberFilter;
        } else if (selectedItem.equals(creatorOption)) {
            searchFilter = FilterRegistry.paymentCreatorFilter;
        } else if (selectedItem.equals(referenceOption)) {
            searchFilter = FilterRegistry.paymentReferenceFilter;
        }
        
        searchFilter.setValues(new Object[] { searchField.getText() });
        
        Filter2 filter = new AndFilter(timeSpanFilter, searchFilter);
        
        return filter;
    }
    
}
