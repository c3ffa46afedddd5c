/*
 * Displays and tracks the items of a recurring invoice being created or edited, backed by a
 * RecurringInvoiceItemsTableModel that holds the rows. Dialogs add, remove and read items through
 * this table, and call refreshItems after changing an item in place. Column visibility shows the
 * tax columns only when the business has taxes enabled, then restores defaults and loads the
 * user's saved layout, which is written back whenever it changes. Amount and money cells use
 * highlightable renderers, which prepareRenderer marks with a red corner and a tooltip when the
 * item's quantity, price or total is discounted.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.config.AppSettings;
import com.branolio.data.RecurringInvoiceItem;
import com.branolio.repository.Repository;

import java.awt.Component;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * A table that shows the list of items of a new or existing
 * recurring invoice.
 */
public class RecurringInvoiceItemTable extends StripedTable
{
    
    /**
     * Shared formatter for BigDecimal cells: the default locale's number format with exactly two
     * fraction digits. For example, 3.5 shows as 3.50, and 1234.567 shows as 1,234.57 in an
     * English locale.
     */
    public static final NumberFormat AMOUNT_FORMAT;
    
    private RecurringInvoiceItemsTableModel model;
    
    static
    {
        AMOUNT_FORMAT = NumberFormat.getNumberInstance();
        AMOUNT_FORMAT.setMinimumFractionDigits(2);
        AMOUNT_FORMAT.setMaximumFractionDigits(2);
    }
    
    /**
     * Constructor.
     */
    public RecurringInvoiceItemTable ()
    {
        setPreferredScrollableViewportSize(new Dimension(700, 10));
        
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        
        model = new RecurringInvoiceItemsTableModel();
        setModel(model);
        
        final ColumnVisibilityManager columnHelper = new ColumnVisibilityManager(this);
        // Tax columns follow the business's taxes setting; the defaults and then the saved user
        // layout are applied after that.
        columnHelper.setColumnsShown(model.getTaxColumnIds(), Repository.getInstance().getData().isTaxesEnabled());
        columnHelper.restoreDefaults();
        
        columnHelper.loadSettings(com.branolio.common.settings.AppSettings.getInstance().getString(AppSettings.recurringInvoiceColumnsSettings));
        // Every column visibility change is written to the settings at once, replacing the stored
        // string with the helper's current state.
        columnHelper.addChangeListener(new ChangeListener()
            {
                @Override
                public void stateChanged (ChangeEvent event)
                {
                    com.branolio.common.settings.AppSettings.getInstance().setValue(AppSettings.recurringInvoiceColumnsSettings, columnHelper.saveSettings());
                }
            });
        
        registerRenderers();
    }
    
    /**
     * Sets the list of visible items.
     */
    public void setItems (List<RecurringInvoiceItem> items)
    {
        model.setItems(items);
        // After loading, the first row is selected when there is one; an empty list leaves no
        // selection.
        if (getRowCount() > 0)
        {
            setRowSelectionInterval(0, 0);
        }
    }
    
    /**
     * Adds an item to this table.
     */
    public void addItem (RecurringInvoiceItem item)
    {
        model.add(item);
    }
    
    /**
     * Removes an item from this table.
     */
    public void removeItem (RecurringInvoiceItem item)
    {
        model.remove(item);
    }
    
    /**
     * Returns the list of items currently listed in this table.
     */
    public List getItems ()
    {
        // Both dialogs read this list on confirm to decide which items to add; the edit dialog
        // also uses it to decide which items to update or remove.
        return model.getAllObjects();
    }
    
    /**
     * Refreshes the items in this table.  This should be called when
     * the information of an item visible by this table changes, as
     * it will trigger a re-rendering of the items.
     */
    public void refreshItems ()
    {
        model.refresh();
    }
    
    /**
     * Registers renderers.
     */
    private void registerRenderers ()
    {
        setDefaultRenderer(RecurringInvoiceItem.class, new DefaultTableCellRenderer()
            {
                @Override
                protected void setValue (Object value)
                {
                    setText(value == null ? "N/A" : ((RecurringInvoiceItem) value).getName());
                }
            });
        
        setDefaultRenderer(BigDecimal.class, new HighlightableCellRenderer()
            {
                @Override
                protected void setValue (Object value)
                {
                    setText(value == null ? "" : AMOUNT_FORMAT.format((BigDecimal) value));
                    setHorizontalAlignment(SwingConstants.RIGHT);
                }
            });
        
        setDefaultRenderer(Money.class, new HighlightableCellRenderer()
            {
                @Override
                protected void setValue (Object value)
                {
                    // Money cells rely on Money's own toString for their text.
                    setText(value == null ? "" : value.toString());
                    setHorizontalAlignment(SwingConstants.RIGHT);
                }
            });
    }
    
    /**
     * Prepares the cell as a discount has been applied.
     */
    @Override
    public Component prepareRenderer (TableCellRenderer renderer, int row, int column)
    {
        Component comp = super.prepareRenderer(renderer, row, column);
        if (row == -1)
        {
            // No row to render, nothing to mark.
            return comp;
        }
        RecurringInvoiceItem item = (RecurringInvoiceItem) getRowValue(row);
        if (renderer instanceof HighlightableCellRenderer)
        {
            // One renderer instance draws every cell of its type, so highlight and tooltip are
            // cleared first. Otherwise a mark left by an earlier discounted cell would appear on
            // the next cell drawn.
            HighlightableCellRenderer label = (HighlightableCellRenderer) renderer;
            label.setHighlighted(false);
            label.setToolTipText(null);
            // The view column is turned into the model column, because hidden or moved columns
            // make the two indices differ; the column id, not the position, decides which check
            // applies.
            int modelColumn = getModelColumn(this, column);
            String columnId = model.getColumnId(modelColumn);
            // Each tooltip fills the same pattern with the discount, the original value and the
            // resulting value; for quantity these are the quantity discount, the units and the
            // quantity.
            if (columnId.equals("item.quantity") && item.isQuantityDiscounted())
            {
                label.setHighlighted(true);
                label.setToolTipText("<html>" + I18nSupport.getStringWithFormat("discount.pattern.enabled", new Object[] { item.getQuantityDiscount(), item.getUnits(), item.getQuantity() }) + "</html>");
            }
            if (columnId.equals("item.price") && item.isPriceDiscounted())
            {
                label.setHighlighted(true);
                label.setToolTipText("<html>" + I18nSupport.getStringWithFormat("discount.pattern.enabled", new Object[] { item.getPriceDiscount(), item.getRegularPrice(), item.getPrice() }) + "</html>");
            }
            if (columnId.equals("item.total") && item.isDiscounted())
            {
                label.setHighlighted(true);
                try
                {
                    // The total discount is regular total minus total, so a regular total of
                    // 100.00 and a total of 90.00 give 10.00. If the two totals are in different
                    // currencies, the subtraction throws; the cell then stays highlighted with no
                    // tooltip.
                    label.setToolTipText("<html>" + I18nSupport.getStringWithFormat("discount.pattern.enabled", new Object[] { item.getRegularTotal().subtract(item.getTotal()), item.getRegularTotal(), item.getTotal() }) + "</html>");
                }
                catch (MismatchedCurrenciesException ignore)
                {
                }
            }
        }
        return comp;
    }
    
}
