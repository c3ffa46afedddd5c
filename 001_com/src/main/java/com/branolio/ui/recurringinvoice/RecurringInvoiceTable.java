/*
 * Lists every recurring invoice of a business with its client, status, last and next instance,
 * schedule and total, and turns two kinds of cells into clickable actions. loadData builds a
 * RecurringInvoiceTableModel, registers one change listener on the client, invoice, recurring
 * invoice and item DAOs, and restores sorting and column layout. unloadData removes those
 * listeners again, and loadData calls it first so that a reload never leaves old listeners
 * attached. isInvoiceLinkAt and isGenerateAt decide where the mouse motion listener shows a hand
 * cursor. The click listener uses the same checks to open the last invoice or to generate the next
 * one. Rows are colored by their pending or finished state.
 */
package com.branolio.ui.recurringinvoice;

import com.branolio.common.swing.action.ActionManager;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.actions.ActionIds;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.swing.ColorDotIcon;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.config.AppSettings;
import com.branolio.data.Business;
import com.branolio.data.DateRecurrence;
import com.branolio.data.Invoice;
import com.branolio.data.RecurringInvoice;
import com.branolio.repository.Repository;
import com.branolio.repository.dao.DAOAccess;
import com.branolio.util.dialogs.TableSortPersistence;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.text.DateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * List that shows all the recurring invoices defined in a given
 * business.
 */
public class RecurringInvoiceTable extends StripedTable
{
    
    /**
     * Colors shared by the status dots; PENDING_COLOR and FINISHED_COLOR also color whole rows in
     * getRowColor.
     */
    private static final Color ACTIVE_COLOR = new Color(119, 171, 89);
    private static final Color FINISHED_COLOR = Color.GRAY;
    private static final Color PENDING_COLOR = new Color(180, 90, 60);
    
    /**
     * listener and columnHelper are set by loadData and reset to null by unloadData, which uses
     * the nulls to tell whether anything is registered.
     */
    private RecurringInvoiceTableModel model;
    private RecurringInvoiceChangeListener listener;
    private ColumnVisibilityManager columnHelper;
    
    /**
     * Constructor.
     */
    public RecurringInvoiceTable ()
    {
        // Table dimension.
        int width = (int) com.branolio.common.settings.AppSettings.getInstance().getRectangle(AppSettings.windowBounds).getWidth() - 20;
        // The viewport width follows the saved main window width less 20 pixels, so a 1200-wide
        // window gives 1180; the preferred height is 100.
        setPreferredScrollableViewportSize(new Dimension(width, 100));
        
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Show a hand cursor over invoice links and generate cells:
        addMouseMotionListener(new MouseMotionAdapter()
            {
                @Override
                public void mouseMoved (MouseEvent event)
                {
                    if (isActionableAt(event.getPoint()))
                    {
                        setCursorIfChanged(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    }
                    else
                    {
                        setCursorIfChanged(Cursor.getDefaultCursor());
                    }
                }
                // Calls setCursor only when the cursor actually differs, since mouseMoved fires on
                // every pointer movement.
                private void setCursorIfChanged (Cursor cursor)
                {
                    Cursor currentCursor = getCursor();
                    if ((currentCursor == null) || (cursor == null) || (!currentCursor.equals(cursor)))
                    {
                        setCursor(cursor);
                    }
                }
            });
        
        // Add renderers
        registerRenderers();
        
        // Publish popup
        registerPopupMenu();
    }
    
    /**
     * Returns whether an actionable is present at the given point.
     */
    private boolean isActionableAt (Point point)
    {
        return isInvoiceLinkAt(point) || isGenerateAt(point);
    }
    
    /**
     * Returns whether an invoice link is shown at the given point.
     */
    private boolean isInvoiceLinkAt (Point point)
    {
        int row = rowAtPoint(point);
        // Outside any row there is nothing to click.
        if (row < 0)
        {
            return false;
        }
        // Checks go by the model column's class. In this model the only Invoice column is the last
        // instance and the only LocalDate column is the next instance, so moving or hiding columns
        // does not break them.
        int column = getModelColumn(this, columnAtPoint(point));
        if (model.getColumnClass(column).equals(Invoice.class))
        {
            RecurringInvoice invoice = (RecurringInvoice) getRowValue(row);
            // An invoice with no generated instances shows no link in this cell.
            return !invoice.getInvoices().isEmpty();
        }
        return false;
        
    }
    
    /**
     * Returns whether a generate button is shown at the given point.
     */
    private boolean isGenerateAt (Point point)
    {
        int row = rowAtPoint(point);
        if (row < 0)
        {
            return false;
        }
        int column = getModelColumn(this, columnAtPoint(point));
        if (model.getColumnClass(column).equals(LocalDate.class))
        {
            RecurringInvoice invoice = (RecurringInvoice) getRowValue(row);
            // The generate action is offered only when the invoice is pending.
            return invoice.isPending();
        }
        return false;
        
    }
    
    /**
     * Returns the action to perform when user double-clicks row.
     */
    @Override
    protected MouseListener createEditActionMouseListener ()
    {
        return new MouseAdapter()
            {
                @Override
                public void mouseClicked (MouseEvent event)
                {
                    int row = rowAtPoint(event.getPoint());
                    // Only left clicks on a row act. A single click is enough on a link or
                    // generate cell, while other cells need a double click to open the editor.
                    if ((row != -1) && (SwingUtilities.isLeftMouseButton(event)))
                    {
                        if (isInvoiceLinkAt(event.getPoint()))
                        {
                            RecurringInvoice invitation = (RecurringInvoice) getRowValue(row);
                            // Opens the most recent generated invoice, the one whose date the cell
                            // shows.
                            ActionManager.getInstance().getAction(ActionIds.INVOICE_VIEW, new Object[] { invitation.getLastInvoice() }).actionPerformed(null);
                        }
                        else if (isGenerateAt(event.getPoint()))
                        {
                            RecurringInvoice invitation = (RecurringInvoice) getRowValue(row);
                            ActionManager.getInstance().getAction(ActionIds.RECURRINGINVOICE_GENERATE, new Object[] { invitation }).actionPerformed(null);
                        }
                        else if (event.getClickCount() == 2)
                        {
                            editAction.actionPerformed(null);
                        }
                    }
                }
            };
    }
    
    /**
     * Registers renderers.
     */
    private void registerRenderers ()
    {
        // The text key is built from the status name, so ACTIVE gives
        // recurringinvoice.status.active. Any status other than ACTIVE or PENDING gets the
        // finished dot, and a new dot icon is created on each call.
        setDefaultRenderer(RecurringInvoice.Status.class, new DefaultTableCellRenderer()
            {
                @Override
                protected void setValue (Object value)
                {
                    RecurringInvoice.Status status = (RecurringInvoice.Status) value;
                    setHorizontalAlignment(SwingConstants.LEFT);
                    setText(I18nSupport.getString("recurringinvoice.status."+status.toString().toLowerCase()));
                    if (status.equals(RecurringInvoice.Status.ACTIVE))
                    {
                        setIcon(new ColorDotIcon(ACTIVE_COLOR));
                    }
                    else if (status.equals(RecurringInvoice.Status.PENDING))
                    {
                        setIcon(new ColorDotIcon(PENDING_COLOR));
                    }
                    else
                    {
                        setIcon(new ColorDotIcon(FINISHED_COLOR));
                    }
                }
            });
        setDefaultRenderer(Invoice.class, new DefaultTableCellRenderer()
            {
                @Override
                protected void setValue (Object value)
                {
                    if (value != null)
                    {
                        Invoice invoice = (Invoice) value;
                        DateFormat format = com.branolio.common.settings.AppSettings.getInstance().getDateFormat(AppSettings.dateFormat);
                        // The date is underlined to look like a link, and the tooltip names the
                        // number of the invoice it opens.
                        setText("<html><u>" + format.format(invoice.getDate()) + "</u>");
                        setToolTipText(I18nSupport.getString("invoice.action.view") + " #" + invoice.getNumber());
                    }
                    else
                    {
                        setText("");
                        setToolTipText(null);
                    }
                }
            });
        setDefaultRenderer(LocalDate.class, new DefaultTableCellRenderer()
            {
                @Override
                protected void setValue (Object value)
                {
                    LocalDate date = (LocalDate) value;
                    // The model returns LocalDate.MAX when there is no next date, so MAX and MIN
                    // both show as blank cells.
                    if ((value != null) && (!value.equals(LocalDate.MIN)) && (!value.equals(LocalDate.MAX)))
                    {
                        DateTimeFormatter format = com.branolio.common.settings.AppSettings.getInstance().getDateTimeFormatter(AppSettings.dateFormat);
                        // A future date shows plainly; today or an earlier date is underlined and
                        // gets the generate tooltip.
                        if (date.isAfter(LocalDate.now()))
                        {
                            setText(date.format(format));
                            setToolTipText(null);
                        }
                        else
                        {
                            setText("<html><u>" + date.format(format) + "</u>");
                            setToolTipText(I18nSupport.getString("recurringinvoice.action.generate"));
                        }
                    }
                    else
                    {
                        setText("");
                        setToolTipText(null);
                    }
                }
            });
        setDefaultRenderer(DateRecurrence.class, new DefaultTableCellRenderer()
            {
                @Override
                protected void setValue (Object value)
                {
                    // Relies on DateRecurrence.toString for the schedule text.
                    setText(((DateRecurrence) value).toString());
                }
            });
    }
    
    /**
     * Shows the popup menu for current selection.
     */
    @Override
    protected void showPopup (Component component, int x, int y)
    {
        List selectedValues = getSelectedRowValues();
        
        // With at most one row selected, a right-click moves the selection to the row under the
        // pointer, so the menu acts on that row.
        if (selectedValues.size() <= 1)
        {
            int row = rowAtPoint(new Point(x, y));
            getSelectionModel().setSelectionInterval(row, row);
            // A single-invoice menu is shown only when the selection yields an invoice.
            RecurringInvoice invitation = (RecurringInvoice) getSelectedRowValue();
            if (invitation != null)
            {
                RecurringInvoiceMenu popup = new RecurringInvoiceMenu(invitation, this);
                popup.show(component, x, y);
            }
        }
        else if (selectedValues.size() > 1)
        {
            // With several rows selected the selection is kept, and the menu acts on all of them.
            RecurringInvoiceMenu popup = new RecurringInvoiceMenu(selectedValues, this);
            popup.show(component, x, y);
        }
    }
    
    /**
     * Adds data from the given business to the table and listens for
     * changes.
     */
    public void loadData (Business business, Filter2 filter)
    {
        // Removes the listeners of any previous load first, so a reload never leaves a second set
        // attached to the DAOs.
        unloadData();
        
        // Load model and column helper
        model = new RecurringInvoiceTableModel(business, filter);
        setModel(model);
        columnHelper = new ColumnVisibilityManager(this);
        columnHelper.restoreDefaults();
        
        // One listener, given this table and the new model, is registered with all four DAOs.
        listener = new RecurringInvoiceChangeListener(this, model);
        DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
        daoAccess.getClientDAO().addClientDAOListener(listener);
        daoAccess.getInvoiceDAO().addInvoiceDAOListener(listener);
        daoAccess.getRecurringInvoiceDAO().addRecurringInvoiceDAOListener(listener);
        daoAccess.getRecurringInvoiceItemDAO().addRecurringInvoiceItemDAOListener(listener);
        
        // Sorting Order
        TableSortPersistence.restoreSortState(this, AppSettings.recurringInvoicesSortingColumn, AppSettings.recurringInvoicesSortingOrder);
        // The saved sort column and order are applied, and later sort changes are saved under the
        // same settings keys.
        TableSortPersistence.bindSortListener(this, AppSettings.recurringInvoicesSortingColumn, AppSettings.recurringInvoicesSortingOrder);
        
        // Columns
        columnHelper.loadSettings(com.branolio.common.settings.AppSettings.getInstance().getString(AppSettings.recurringInvoicesColumnsSettings));
        // Added only after the saved layout is loaded, so applying that layout is not written
        // straight back; every later change is saved at once.
        columnHelper.addChangeListener(new ChangeListener()
            {
                @Override
                public void stateChanged (ChangeEvent event)
                {
                    com.branolio.common.settings.AppSettings.getInstance().setValue(AppSettings.recurringInvoicesColumnsSettings, columnHelper.saveSettings());
                }
            });
    }
    
    /**
     * Stops listening for changes in the repository.
     */
    public void unloadData ()
    {
        // Both blocks check for null, so calling this before any load, or twice in a row, does
        // nothing.
        if (columnHelper != null)
        {
            columnHelper.rebuildColumns();
            columnHelper = null;
        }
        if (listener != null)
        {
            DAOAccess daoAccess = Repository.getInstance().getDAOAccess();
            daoAccess.getClientDAO().removeClientDAOListener(listener);
            daoAccess.getInvoiceDAO().removeInvoiceDAOListener(listener);
            daoAccess.getRecurringInvoiceDAO().removeRecurringInvoiceDAOListener(listener);
            daoAccess.getRecurringInvoiceItemDAO().removeRecurringInvoiceItemDAOListener(listener);
            listener = null;
        }
    }
    
    /**
     * Delegates to the column helper's isVisible; before loadData, or after unloadData, it returns
     * false.
     */
    public boolean matchesFilter (Object value)
    {
        if (columnHelper != null)
        {
            return columnHelper.isVisible(value);
        }
        return false;
    }
    
    /**
     * Returns the color for the given row.
     */
    @Override
    protected Color getRowColor (int row, Color color)
    {
        // Pending takes precedence over finished when both hold. Any other row, and row -1, keeps
        // the color that the striped base class passed in.
        if (row != -1)
        {
            RecurringInvoice invitation = (RecurringInvoice) getRowValue(row);
            if (invitation.isPending())
            {
                return PENDING_COLOR;
            }
            if (invitation.isFinished())
            {
                return FINISHED_COLOR;
            }
        }
        return color;
    }
    
}
