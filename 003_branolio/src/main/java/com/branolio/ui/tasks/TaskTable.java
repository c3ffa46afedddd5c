/*
 * Table of one project's tasks, with striped rows, class-based cell renderers and colours for
 * completed or overdue tasks. setProject installs a ProjectTaskTableModel and registers a sync
 * listener on the task, time-entry and item DAOs. It also restores sorting from preferences and
 * keeps it bound there, and sets up a column manager whose layout is saved back on every change.
 * dispose detaches the listener and the column manager. Cells drawn by a MarkedCellRenderer are
 * flagged and given a discount tooltip when the row's task shows a discount in that column. The
 * summary getters return zero durations, "---" or empty bags until a project has been set.
 */
package com.branolio.ui.tasks;

import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DurationFormat;
import com.branolio.common.money.MismatchedCurrenciesException;
import com.branolio.common.money.Money;
import com.branolio.common.money.MoneyBag;
import com.branolio.common.settings.Settings;
import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.swing.columns.TableColumnManager;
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
import java.util.List;

import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

public class TaskTable extends StripedTable
{

    /**
     * Row colour for completed tasks; takes precedence over the overdue colour.
     */
    private static final Color completedColor = Color.GRAY;

    private static final Color overdueColor = new Color( 180, 90, 60 );

    /**
     * Shared format fixed at two fraction digits, e.g. 3.5 becomes "3.50" in an English locale.
     */
    public static final java.text.NumberFormat amountFormat;

    static
    {
        amountFormat = java.text.NumberFormat.getNumberInstance();
        amountFormat.setMinimumFractionDigits( 2 );
        amountFormat.setMaximumFractionDigits( 2 );
    }

    private ProjectTaskTableModel projectModel;

    /**
     * Created in setProject and detached from all three DAOs in dispose.
     */
    private TaskListSyncListener taskListener;

    private TableColumnManager columnChooser;

    public TaskTable()
    {
        // Preferred width is the saved window width minus the clients panel width minus a 48 px
        // margin, e.g. 1200 - 300 - 48 = 852; the height is fixed at 100.
        int maxWidth = (int) Settings.getInstance().getRectangle( PreferenceKeys.uiWindowBounds ).getWidth() - Settings.getInstance().getInt( PreferenceKeys.uiClientsWidth ) - 48;
        setPreferredScrollableViewportSize( new Dimension( maxWidth, 100 ) );
        setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        registerRenderers3();
        registerPopupMenu();
    }

    private void registerRenderers3()
    {
        setDefaultRenderer( TaskCategory.class, new DefaultTableCellRenderer()
        {
            protected void setValue( Object value )
            {
                setText( (value == null) ? "" : ((TaskCategory) value).getName() );
            }
        } );
        setDefaultRenderer( Interval.class, new DefaultTableCellRenderer()
        {
            protected void setValue( Object value )
            {
                // Intervals are built from seconds times 1000, so dividing the elapsed
                // milliseconds by 1000 gives seconds again, e.g. 5,400,000 ms becomes 5400.
                setText( (value == null) ? "N/A" : DurationFormat.formatClock(((Interval) value).getElapsedTime() / 1000, false) );
                setHorizontalAlignment( RIGHT );
            }
        } );
        setDefaultRenderer( Double.class, new DefaultTableCellRenderer()
        {
            protected void setValue( Object value )
            {
                // The "#%" pattern scales by 100 and rounds to whole percent, e.g. 0.456 shows
                // "46%". A null value means the task has no estimate.
                setText( (value == null) ? "---" : MessageFormat.format("{0,number,#%}", (Double) value) );
                setHorizontalAlignment( RIGHT );
            }
        } );
        // Quantities use MarkedCellRenderer so prepareRenderer can flag discounted cells.
        setDefaultRenderer( BigDecimal.class, new MarkedCellRenderer()
        {
            protected void setValue( Object value )
            {
                setText( (value == null) ? "" : amountFormat.format( (BigDecimal) value ) );
                setHorizontalAlignment( RIGHT );
            }
        } );
        setDefaultRenderer( Money.class, new MarkedCellRenderer()
        {
            protected void setValue( Object value )
            {
                setText( (value == null) ? "" : value.toString() );
                setHorizontalAlignment( RIGHT );
            }
        } );
        setDefaultRenderer( MoneyBag.class, new MarkedCellRenderer()
        {
            protected void setValue( Object value )
            {
                setText( (value == null) ? "" : value.toString() );
                setHorizontalAlignment( RIGHT );
            }
        } );
        setDefaultRenderer( Boolean.class, new DefaultTableCellRenderer()
        {
            protected void setValue( Object value )
            {
                // Booleans are shown as localized yes or no text, centred.
                setText( (value == null) ? "" : yesOrNo( ((Boolean) value).booleanValue() ) );
                setHorizontalAlignment( CENTER );
            }

            private String yesOrNo( boolean value )
            {
                return value ? I18nSupport.getString( "common.action.yes" ) : I18nSupport.getString( "common.action.no" );
            }
        } );
    }

    /**
     * With exactly one row selected, the selection first moves to the row under the pointer, so
     * the popup acts on the clicked task. With several rows selected, the popup gets all selected
     * values. With none selected, nothing is shown.
     */
    protected void showPopup( Component sender, int x, int y )
    {
        List vals = getSelectedRowValues();
        if ( vals.size() == 1 )
        {
            int row = rowAtPoint( new Point( x, y ) );
            getSelectionModel().setSelectionInterval( row, row );

            Task task = (Task) getSelectedRowValue();
            if ( task == null )
                return;

            TaskPopupMenu popup = new TaskPopupMenu( task );
            popup.show( sender, x, y );
        }
        else if ( vals.size() > 1 )
        {
            TaskPopupMenu popup = new TaskPopupMenu( vals );
            popup.show( sender, x, y );
        }
    }

    /**
     * Both null checks make repeated calls harmless. The listener is removed from the same three
     * DAOs it was added to in setProject.
     */
    public void dispose()
    {
        if ( columnChooser != null )
        {
            columnChooser.uninstall();
            columnChooser = null;
        }

        if ( taskListener != null )
        {
            DAOAccess dao = Repository.getInstance().getDAOAccess();
            dao.getTimeEntryDAO().removeTimeEntryDAOListener( taskListener );
            dao.getTaskDAO().removeTaskDAOListener( taskListener );
            dao.getItemDAO().removeItemDAOListener( taskListener );
            taskListener = null;
        }
    }

    /**
     * The model must be installed first, because the sync listener and the column manager are both
     * built against it. The project must have a client and a business, since billing visibility is
     * read through them.
     */
    public void setProject( Project project )
    {
        projectModel = new ProjectTaskTableModel( project );
        setModel( projectModel );

        taskListener = new TaskListSyncListener( this, projectModel );
        DAOAccess dao = Repository.getInstance().getDAOAccess();
        dao.getTaskDAO().addTaskDAOListener( taskListener );
        dao.getTimeEntryDAO().addTimeEntryDAOListener( taskListener );
        dao.getItemDAO().addItemDAOListener( taskListener );

        // restore the sorting and keep it in sync with the settings
        TableSortSync.restoreSortState( this, PreferenceKeys.uiProjectTasksSortingColumn, PreferenceKeys.uiProjectTasksSortingOrder );
        // The stored sort column and order are applied first; bindSortListener then ties later
        // sort changes to the same two preference keys.
        TableSortSync.bindSortListener( this, PreferenceKeys.uiProjectTasksSortingColumn, PreferenceKeys.uiProjectTasksSortingOrder );

        // Billing columns are shown or hidden from the business's billing flag. Defaults are then
        // applied, and saved column settings override them.
        columnChooser = new TableColumnManager( this );

        // hide the billing columns if billing is disabled
        columnChooser.setColumnsVisible( projectModel.getBillingColumnIds(),
                                         project.getClient().getBusiness().isBillingEnabled().booleanValue() );

        columnChooser.resetToDefault();
        columnChooser.loadSettings( Settings.getInstance().getString( PreferenceKeys.uiProjectTasksColumnsSettings ) );
        // Every column change is written back to preferences at once, so the layout survives
        // restarts.
        columnChooser.addChangeListener( new ChangeListener()
        {
            public void stateChanged( ChangeEvent e )
            {
                Settings.getInstance().setValue( PreferenceKeys.uiProjectTasksColumnsSettings,
                        columnChooser.saveSettings() );
            }
        } );
    }

    /**
     * Reports false before setProject has created the column manager.
     */
    public boolean isVisibleColumn( Object identifier )
    {
        if ( columnChooser != null )
            return columnChooser.isColumnVisible( identifier );
        else
            return false;
    }

    /**
     * This and the other time getters fall back to a zero duration when no project is set.
     */
    public String getElapsedTimeText()
    {
        return (projectModel != null) ? projectModel.getElapsedTimeText() : DurationFormat.formatClock( 0, false );
    }

    public String getEstimatedTimeText()
    {
        return (projectModel != null) ? projectModel.getEstimatedTimeText() : DurationFormat.formatClock( 0, false );
    }

    public String getRemainingTimeText()
    {
        return (projectModel != null) ? projectModel.getRemainingTimeText() : DurationFormat.formatClock( 0, false );
    }

    public String getProgressText()
    {
        Double progress = null;
        if ( projectModel != null )
            progress = projectModel.getProgress();
        // Uses the same whole-percent pattern as the Double renderer, and "---" when there is no
        // model or no progress value.
        return (progress == null) ? "---" : java.text.MessageFormat.format("{0,number,#%}", progress);
    }

    public String getBillableTimeText()
    {
        return (projectModel != null) ? projectModel.getBillableTimeText() : DurationFormat.formatClock( 0, false );
    }

    public String getBilledTimeText()
    {
        return (projectModel != null) ? projectModel.getBilledTimeText() : DurationFormat.formatClock( 0, false );
    }

    public MoneyBag getBillableTotal()
    {
        return (projectModel != null) ? projectModel.getBillableTotal() : new MoneyBag();
    }

    public MoneyBag getBilledTotal()
    {
        return (projectModel != null) ? projectModel.getBilledTotal() : new MoneyBag();
    }

    public MoneyBag getTotal()
    {
        return (projectModel != null) ? projectModel.getTotal() : new MoneyBag();
    }

    /**
     * Row -1 and other rows with no special state keep the default colour. A completed task stays
     * grey even when it is overdue.
     */
    protected Color getRowColor( int row, Color defaultColor )
    {
        if ( row != -1 )
        {
            Task task = (Task) getRowValue( row );
            if ( task.isCompleted() )
                return completedColor;
            else if ( task.isOverdue() )
                return overdueColor;
        }
        return defaultColor;
    }

    public java.awt.Component prepareRenderer( javax.swing.table.TableCellRenderer renderer, int row, int column )
    {
        Component component = super.prepareRenderer( renderer, row, column );

        if ( row != -1 )
        {
            Task task = (Task) getRowValue( row );

            if ( renderer instanceof MarkedCellRenderer )
            {
                MarkedCellRenderer markedRenderer = (MarkedCellRenderer) renderer;
                // One renderer instance draws many cells, so the flag and tooltip from the
                // previous cell are cleared before each use.
                markedRenderer.setFlagged( false );
                markedRenderer.setToolTipText( null );

                // Columns can be hidden or moved, so the view index is mapped to the model index
                // before the column id is looked up.
                int modelColumn = getModelColumn( this, column );
                String columnId = projectModel.getColumnId( modelColumn );
                if(columnId.equals("task.billablequantity")){
                if ( task.isBillableQuantityDiscounted() )
                {
                    markedRenderer.setFlagged( true );
                    // The tooltip arguments are the discount, the regular value and the discounted
                    // value, in that order. The billable quantity alone takes the discount
                    // directly from the task.
                    markedRenderer.setToolTipText( "<html>" + I18nSupport.getStringWithFormat( "discount.pattern.enabled",
                                                                                               new Object[] {
                                                                                               task.getBillableQuantityDiscount(),
                                                                                               task.getRegularBillableQuantity(),
                                                                                               task.getBillableQuantity() } ) + "</html>" );
                }
            }
            if(columnId.equals("task.billedquantity")){
                if ( task.isBilledQuantityDiscounted() )
                {
                    markedRenderer.setFlagged( true );
                    // The discount is computed as regular minus actual, e.g. a regular quantity of
                    // 10 billed as 8 gives 2.
                    markedRenderer.setToolTipText( "<html>" + I18nSupport.getStringWithFormat( "discount.pattern.enabled",
                                                                                               new Object[] {
                                                                                               task.getRegularBilledQuantity().subtract( task.getBilledQuantity() ),
                                                                                               task.getRegularBilledQuantity(),
                                                                                               task.getBilledQuantity() } ) + "</html>" );
                }
            }
            if(columnId.equals("task.quantity")){
            		if ( task.isQuantityDiscounted() )
            		{
            			markedRenderer.setFlagged( true );
            			markedRenderer.setToolTipText( "<html>" + I18nSupport.getStringWithFormat( "discount.pattern.enabled",
            					new Object[] {
            					task.getRegularQuantity().subtract( task.getQuantity() ),
            					task.getRegularQuantity(),
            					task.getQuantity() } ) + "</html>" );
            		}
            }
            if(columnId.equals("task.price")){
            		if ( task.isPriceDiscounted() )
            		{
            			markedRenderer.setFlagged( true );
            			markedRenderer.setToolTipText( "<html>" + I18nSupport.getStringWithFormat( "discount.pattern.enabled",
            					new Object[] {
            					task.getPriceDiscount(),
            					task.getRegularPrice(),
            					task.getPrice() } ) + "</html>" );
            		}
            }

			if ( columnId.equals( "task.billabletotal" ) )
			{
				if ( task.isBillableTotalDiscounted() )
				{
					markedRenderer.setFlagged( true );
					// Subtracting totals in mismatched currencies throws. The cell then stays
					// flagged but gets no tooltip.
					try
					{
						markedRenderer.setToolTipText( "<html>" + I18nSupport.getStringWithFormat( "discount.pattern.enabled",
									new Object[] {
									task.getRegularBillableTotal().subtract(
										task.getBillableTotal() ),
									task.getRegularBillableTotal(), 
									task.getBillableTotal() } )
								+ "</html>" );
					}
					catch( MismatchedCurrenciesException e )
					{
						// skip this one
					}
				}
			}
			if ( columnId.equals( "task.billedtotal" ) )
			{
				if ( task.isBilledTotalDiscounted() )
				{
					markedRenderer.setFlagged( true );
					// subtract acts on the returned bag itself, which then serves as the
					// difference argument; the regular total is read again for the second
					// argument.
					MoneyBag regularBilledTotal = task.getRegularBilledTotal();
					regularBilledTotal.subtract( task.getBilledTotal() );
					markedRenderer.setToolTipText( "<html>" + I18nSupport.getStringWithFormat( "discount.pattern.enabled",
							new Object[] {
							regularBilledTotal,
							task.getRegularBilledTotal(),
							task.getBilledTotal() } )
							+ "</html>" );
				}
			}

			if ( columnId.equals( "task.total" ) )
			{
				if ( task.isTotalDiscounted() )
				{
					markedRenderer.setFlagged( true );
					// Same in-place subtraction as for the billed total: the bag returned here
					// becomes the discount shown first in the tooltip.
					MoneyBag regularTotal = task.getRegularTotal();
					regularTotal.subtract( task.getTotal() );
					markedRenderer.setToolTipText( "<html>" + I18nSupport.getStringWithFormat( "discount.pattern.enabled",
							new Object[] {
							regularTotal,
							task.getRegularTotal(),
							task.getTotal() } ) + "</html>" );
				}
			}
			
            }
        }

        return component;
    }
}
