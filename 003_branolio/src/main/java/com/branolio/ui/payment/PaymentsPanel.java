package com.branolio.ui.payment;

import com.bric.plaf.TexturedButtonUI;
import com.explodingpixels.widgets.WindowDragger;
import com.branolio.action.ActionKeys;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.AllFilter;
import com.branolio.common.filter.Filter;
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
import com.branolio.settings.PreferenceKeys;
import com.branolio.ui.BusinessView;
import com.branolio.ui.ToolbarActions;
import com.branolio.util.widgets.DateRangeChooser;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.commons.lang.SystemUtils;

/**
 * Panel for displaying a list of payments.
 */
public class PaymentsPanel extends JPanel implements BusinessView {
    
    /** The table of payments. */
    protected PaymentTable table;
    
    /** The button used to export the contents of the table. */
    protected JButton tableExportButton;
    
    /** The button used to export selected rows of the table. */
    protected JButton exportButton;
    
    /** The button used to create a new payment. */
    protected JButton newButton;
    
    /** The button used to edit a payment. */
    protected JButton editButton;
    
    /** The button used to delete a payment. */
    protected JButton deleteButton;
    
    /** The panel used to choose from a date range, for filtering. */
    private DateRangeChooser dateRangeChooser;
    
    /** The search field for filtering payments. */
    private SearchField filterBox;
    
    /** The filter for searching clients. */
    private static final SearchField.SearchItem clientFilter = new SearchField.SearchItem(I18nSupport.getString("client"), "client");
    
    /** The filter for searching invoices. */
    private static final SearchField.SearchItem invoiceFilter = new SearchField.SearchItem(I18nSupport.getString("invoice"), "invoice");
    
    /** The filter for searching payment references. */
    private static final SearchField.SearchItem referenceFilter =
        new SearchField.SearchItem(I18nSupport.getString("payment.reference"), "reference");
    
    /** Label for showing the total amount of a selection of rows in the table. */
    private JLabel totalLabel;
    
    
    /**
     * Create a new payments panel.
     */
    public PaymentsPanel() {
        buildUI();
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
    public void setBusiness(Business business) {
        // The saved search option, text and date range are restored before any listener is
        // attached below. Restoring them therefore cannot trigger applyFilter, which would write
        // the same values straight back to the settings.
        filterBox.selectByKey(Settings.getInstance().getString(PreferenceKeys.paymentSearchType));
        filterBox.setText(Settings.getInstance().getString(PreferenceKeys.paymentSearchText));
        dateRangeChooser.setSelectedRange((DateRange) Settings.getInstance().getObject(PreferenceKeys.paymentDaterange));
        // setData replaces the table model, so the model listener below must be added after this
        // call. A listener added earlier would sit on the discarded model.
        table.setData(business, createFilter());
        // update the total when the underlying table model is changed.
        table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                updateTotal();
            }
        });
        // No model event has fired yet for the freshly loaded rows, so the total is computed once
        // by hand.
        updateTotal();
        // Every date range or search change rebuilds the filter and saves the choices, which
        // setBusiness reads back next time.
        dateRangeChooser.addPropertyChangeListener("dateRange", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                applyFilter();
            }
        });
        filterBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyFilter();
            }
        });         
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestFocus() {
        table.requestFocus();
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public JComponent getComponent() {
        return this;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {
        table.release();
    }
    
    
    /**
     * Build the UI.
     */
    private void buildUI() {
        
        // This must exist before createButtonPanel runs, because that method calls updateTotal,
        // which writes to this label.
        totalLabel = BottomBarPanel.createSmallLabel();
        
        // The table is built before both sub-panels because their buttons and actions hold
        // references to it.
        table = new PaymentTable();
        table.setEditAction(ActionManager.getInstance().getAction(ActionKeys.PAYMENT_EDIT));
        table.setDeleteAction(ActionManager.getInstance().getAction(ActionKeys.PAYMENT_DELETE));
        // Update the totals when a column is removed or added
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            // Only added and removed columns matter here, since the total is shown only while the
            // amount column is visible.
            public void columnSelectionChanged(ListSelectionEvent e) {
            }
            public void columnMoved(TableColumnModelEvent e) {
            }
            public void columnMarginChanged(ChangeEvent e) {
            }
            public void columnRemoved(TableColumnModelEvent e) {
                updateTotal();
            }
            public void columnAdded(TableColumnModelEvent e) {
                updateTotal();
            }
            
        });
        
        // update buttons state when the selection changes
        ListSelectionModel sm = table.getSelectionModel();
        // Edit, delete and export depend on having a selected row, so their enabled state follows
        // every selection change.
        sm.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateButtons();
            }
        });
        
        JScrollPane scrollPane = StripedTable.createStripedScrollPane(table);
        scrollPane.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, StripedTable.BORDER_COLOR));
        
        setOpaque(true);
        setBackground(Color.WHITE);
        // Columns 1 and 3 are 4dlu side margins. The filter panel and table span all three columns
        // edge to edge, while the button bar sits in the middle column only.
        String cols = "4dlu, fill:pref:grow, 4dlu";
        // Row 2 holds the table and takes all spare height. Rows 3 and 5 are fixed gaps around the
        // button bar in row 4.
        setLayout(new FormLayout(cols, "fill:pref, fill:pref:grow, 6dlu, fill:pref, 4dlu"));
        CellConstraints cc = new CellConstraints();
        add(createFilterPanel(), cc.xyw(1, 1, 3));
        add(scrollPane, cc.xyw(1, 2, 3));
        add(createButtonPanel(), cc.xy(2, 4));
    }
    

    /**
     * Create the button panel.
     *
     * @return the button panel.
     */
    private JComponent createButtonPanel() {
        
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setOpaque(false);
        // on Mac OS X, install the window dragger on the first mouse move.
        if (SystemUtils.IS_OS_MAC_OSX) {
            // The listener removes itself after the first move, so only one WindowDragger is ever
            // created for this panel.
            buttonPanel.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    // Allow window to be dragged by this panel
                    new WindowDragger(WindowManager.getInstance().getFrame(ToolbarActions.secondary), buttonPanel);
                    // remove the listener since it's only needed once.
                    buttonPanel.removeMouseMotionListener(this);
                }
            });
        }
        
        // export the contents of the table
        tableExportButton = new JButton(I18nSupport.getString("table.action.export"));
        tableExportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The export action is looked up on each click with the table as its argument, and
                // it is invoked with a null event.
                Action a = ActionManager.getInstance().getAction(ActionKeys.PAYMENTS_EXPORT, new Object[] { table });
                a.actionPerformed(null);
            }
        });
        tableExportButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        tableExportButton.putClientProperty("JButton.segmentPosition", "only");
        tableExportButton.putClientProperty("JComponent.sizeVariant", "small");
        // need to install UI so that focus painting is disabled.
        tableExportButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });
        
        // export selected rows of the table
        exportButton = new JButton(I18nSupport.getString("common.action.export"));
        // This acts on the selected row, so updateButtons keeps the button disabled while nothing
        // is selected.
        exportButton.addActionListener(table.createRowValueAction(ActionManager
                .getInstance().getAction(ActionKeys.PAYMENT_EXPORT)));
        exportButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        exportButton.putClientProperty("JButton.segmentPosition", "only");
        exportButton.putClientProperty("JComponent.sizeVariant", "small");
        // need to install UI so that focus painting is disabled.
        exportButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });
        
        // new payment button
        newButton = new JButton(I18nSupport.getString("common.action.new"));
        newButton.addActionListener(ActionManager.getInstance().getAction(ActionKeys.PAYMENT_NEW));
        newButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        // New, edit and delete use the positions first, middle and last, forming one segmented
        // group. The two export buttons are each a standalone "only" segment.
        newButton.putClientProperty("JButton.segmentPosition", "first");
        newButton.putClientProperty("JComponent.sizeVariant", "small");	
        // need to install UI so that focus painting is disabled.
        newButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });
        
        // edit payment button
        editButton = new JButton(I18nSupport.getString("common.action.edit"));
        editButton.addActionListener(table.createRowValueAction(ActionManager
                .getInstance().getAction(ActionKeys.PAYMENT_EDIT)));
        editButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        editButton.putClientProperty("JButton.segmentPosition", "middle");
        editButton.putClientProperty("JComponent.sizeVariant", "small");
        // need to install UI so that focus painting is disabled.
        editButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });
        
        // delete payment button
        deleteButton = new JButton(I18nSupport.getString("common.action.delete"));
        deleteButton.addActionListener(table.createRowValueAction(ActionManager
                .getInstance().getAction(ActionKeys.PAYMENT_DELETE)));
        deleteButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        deleteButton.putClientProperty("JButton.segmentPosition", "last");
        deleteButton.putClientProperty("JComponent.sizeVariant", "small");
        // need to install UI so that focus painting is disabled.
        deleteButton.setUI(new TexturedButtonUI() {
            public int getFocusPainting(AbstractButton b) {
                return 0;
            }
        });
        
        // This sets the initial state before any data is loaded. With no selection, edit, delete
        // and export start disabled.
        updateButtons();
        // The table has no column manager yet, so this leaves the total label empty.
        updateTotal();
        
        // Columns 1–3 place the segmented group side by side with no gaps. The 5px columns
        // separate the two export buttons, and the 4dlu:grow column pushes the total label to the
        // right edge.
        buttonPanel.setLayout(new FormLayout("pref, pref, pref, 5px, pref, 5px, pref, 4dlu:grow, pref", "center:pref:grow"));
        buttonPanel.add(newButton, new CellConstraints(1, 1));
        buttonPanel.add(editButton, new CellConstraints(2, 1));
        buttonPanel.add(deleteButton, new CellConstraints(3, 1));
        buttonPanel.add(exportButton, new CellConstraints(5, 1));
        buttonPanel.add(tableExportButton, new CellConstraints(7, 1));
        buttonPanel.add(totalLabel, new CellConstraints(9, 1));
        
        return buttonPanel;
    }
    
    
    /**
     * Create the filter panel.
     *
     * @return the filter panel.
     */
    private JPanel createFilterPanel() {
        dateRangeChooser = new DateRangeChooser();
        // The list order is the order offered to the user. The null entry is passed to the chooser
        // as is.
        dateRangeChooser.setRanges(Arrays.asList(
                                           DateRange.ALL_DATES,
                                           null,
                                           DateRange.THIS_MONTH,
                                           DateRange.THIS_YEAR,
                                           DateRange.THIS_FINANCIAL_YEAR,
                                           DateRange.LAST_MONTH,
                                           DateRange.LAST_YEAR,
                                           DateRange.LAST_FINANCIAL_YEAR));
        
        filterBox = new SearchField();
        // Any option other than invoiceFilter or referenceFilter is treated as a client search by
        // createFilter.
        filterBox.setOptions(Arrays.asList(referenceFilter, invoiceFilter, clientFilter));
        
        JPanel panel = StripedTable.createFiltersPanel();
        // replace the border with small horizontal margins.
        panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        
        // The grow gap in column 4 pushes the search field to the right, away from the date label
        // and chooser.
        panel.setLayout(new FormLayout("left:pref, 4dlu, left:pref, 4dlu:grow, left:pref", "center:19dlu:grow"));
        panel.add(new JLabel(I18nSupport.getStringWithColon("payment.date")), new CellConstraints(1, 1));
        panel.add(dateRangeChooser, new CellConstraints(3, 1));
        panel.add(filterBox, new CellConstraints(5, 1));
        ComponentUtils.setSizeVariant(panel, "small");
        
        return panel;
    }
    
    
    /**
     * Update the action buttons based on a selection.
     */
    private void updateButtons() {
        // New and table export stay enabled at all times. Only the actions that work on a selected
        // row are toggled here.
        boolean hasSelection = table.hasSelectedRow();
        deleteButton.setEnabled(hasSelection);
        editButton.setEnabled(hasSelection);
        exportButton.setEnabled(hasSelection);
    }
    
    
    /**
     * Update totals.
     */
    private void updateTotal() {
        StringBuffer sb = new StringBuffer();
        // total of amount column is only shown if the amount column is visible.
        if (table.isColumnVisible("payment.amount")) { // TODO remove magic text
            MoneyBag mb = table.getTotal();
            sb.append(" ");
            sb.append(I18nSupport.getStringWithColon("payment.amount") + " " + mb);
        }
        // When the amount column is hidden, an empty string is set so that any earlier total is
        // cleared.
        totalLabel.setText(sb.toString());
    }
    
    
    /**
     * Apply the current filter settings to the table.
     */
    private void applyFilter() {
        // The table is refiltered before the choices are saved. These three keys are the ones
        // setBusiness restores.
        table.setTableFilter(createFilter());
        
        // save values
        Settings s = Settings.getInstance();
        s.setValue(PreferenceKeys.paymentSearchType, filterBox.getSelectedOption().getKey());
        s.setValue(PreferenceKeys.paymentSearchText, filterBox.getText());
        s.setValue(PreferenceKeys.paymentDaterange, dateRangeChooser.getSelectedRange());
    }
    
    
    /**
     * Create a filter based on the current settings of the filtering
     * GUI components.
     *
     * @return the filter.
     */
    private Filter createFilter() {
        // These are shared registry instances, not new objects. setArgs reconfigures the same
        // instance on every call, so a filter built earlier from them follows the latest
        // arguments.
        Filter dateRangeFilter = com.branolio.util.FilterRegistry.dateRangeFilter;
        dateRangeFilter.setArgs(new Object[] { dateRangeChooser.getSelectedRange() });
        
        // set up the relevant filter and its arguments based on the selection of the search box
        Filter filter = com.branolio.util.FilterRegistry.clientMatchFilter;
        // The client match filter is the default. Only the invoice and reference options replace
        // it.
        SearchField.SearchItem selectedOption = filterBox.getSelectedOption();
        if (selectedOption.equals(invoiceFilter)) {
            filter = com.branolio.util.FilterRegistry.invoiceMatchFilter;
        }else if (selectedOption.equals(referenceFilter)) {
            filter = com.branolio.util.FilterRegistry.referenceMatchFilter;
        }       
        filter.setArgs(new Object[] { filterBox.getText() });
        
        // A row is shown only if it passes both the date range filter and the text filter.
        return new AllFilter(dateRangeFilter, filter);
    }
    
}
