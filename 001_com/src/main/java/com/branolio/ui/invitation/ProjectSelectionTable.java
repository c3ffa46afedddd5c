package com.branolio.ui.invitation;

import com.branolio.common.swing.columns.StripedTable;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter;
import com.branolio.common.swing.table.ColumnVisibilityManager;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.ProjectStatus;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;

/**	Displays the projects of a person and allows selecting them.
 */
class ProjectSelectionTable extends StripedTable
{

    /**	Creates a new instance of the project selection table.
     */
    public ProjectSelectionTable()
    {
        setPreferredScrollableViewportSize( new Dimension( 600, 400 ) );
    }

    /**	Sets projects for the given person.
     */
    public void setPerson( Person person )
    {
        // Each call builds a fresh model for the person. selectAll, removeAllMembers, setFilter
        // and getSelectedProjects use this field, so setPerson must be called first.
        model = new ProjectMembershipTableModel( person );

        setModel( model );
        configureRenderers();
        ColumnVisibilityManager.autosizeAllColumns( this );
        // Column 1 takes the remaining viewport width after the other columns are autosized.
        ColumnVisibilityManager.stretchColumnToViewport( this, 1 );

        // The sort keys are set after setModel, on the sorter the table now exposes. Rows are
        // ordered by column 1, ascending.
        getRowSorter().setSortKeys(
            java.util.Arrays.asList( new RowSorter.SortKey[] { new RowSorter.SortKey( 1, SortOrder.ASCENDING ) } ) );
    }

    /**	Configures custom renderers for various column types.
     */
    private void configureRenderers()
    {
        setDefaultRenderer( ProjectStatus.class, new DefaultTableCellRenderer()
        {
            protected void setValue( Object value )
            {
                if( value != null )
                {
                    setHorizontalAlignment( LEFT );
                    // The key is built from the lowercased enum text. For example, a value whose
                    // toString is ACTIVE reads the key "project.status.active".
                    setText( I18nSupport.getString( "project.status." + value.toString().toLowerCase() ) );
                }
                else
                {
                    setText( "" );
                }
            }
        } );
    }

    /**	Selects all the projects.
     */
    public void selectAll()
    {
        model.addAllMembers();
    }

    /**	Removes all the members from the list.
     */
    public void removeAllMembers()
    {
        model.removeAllMembers();
    }

    /**	Sets the table filter.
     */
    public void setFilter( Filter filter )
    {
        model.setFilter( filter );
    }

    /**	Returns the list of selected projects.
     */
    @SuppressWarnings( "unchecked" )
    public List<Project> getSelectedProjects()
    {
        return model.getMemberProjects();
    }

    private ProjectMembershipTableModel model;

}
