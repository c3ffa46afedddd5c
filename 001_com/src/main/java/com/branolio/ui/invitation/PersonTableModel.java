package com.branolio.ui.invitation;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.data.Person;
import com.branolio.data.PersonRole;

import java.util.ArrayList;
import java.util.List;

/**	Table model for person table.
 */
class PersonTableModel extends FilteredTableModel
{

    /**	Creates a new instance of the table model.
     */
    public PersonTableModel( List<Person> people )
    {
        // The list is kept, not copied. add and remove change this same list, so the caller's list
        // changes too.
        this.people = people;
        refresh();
    }

    public void add( Object obj )
    {
        // The base model and the people list are updated together so getAllObjects stays in step
        // with the rows.
        super.add( obj );
        people.add( (Person)obj );
    }

    public void remove( Object obj )
    {
        super.remove( obj );
        people.remove( (Person)obj );
    }

    /** Returns a list of all the objects currently in the table model.
     */
    protected List getAllObjects()
    {
        // Returns a copy, so callers cannot change the people list through it.
        return new ArrayList<>( people );
    }

    /**	Returns the column id with the maximum width.
     */
    public String getMaximumWidthColumnId()
    {
        return "person.name";
    }

    /**	Returns the column ids.
     */
    protected String[] createColumnIds()
    {
        // The order here must match createColumnNames, createColumnTypes and the getValueAt
        // switch.
        return new String[] { "person.name", "person.username", "person.email", "person.status.active", "person.role" };
    }

    /**	Returns the custom column names.
     */
    protected String[] createColumnNames()
    {
        return new String[] { I18nSupport.getString( "person.name" ), I18nSupport.getString( "person.username" ),
            I18nSupport.getString( "person.email" ), I18nSupport.getString( "person.status.active" ), I18nSupport.getString( "person.role" ) };
    }

    /**	Returns the class of the object at a given column
     */
    protected Class<?>[] createColumnTypes()
    {
        // Boolean lets the table's default renderer show the active column as a check box.
        return new Class[] { String.class, String.class, String.class, Boolean.class, PersonRole.class};
    }

    /**	Returns the value at the desired cell
     *
     * @param	rowIndex	the row index (0-based) of the cell
     * @param	columnIndex	the cell column index (0-based)
     *
     * @return	the object at the desired cell
     */
    public Object getValueAt( int rowIndex, int columnIndex )
    {
        Person person = (Person)getRowValue( rowIndex );

        switch( columnIndex )
        {
            case 0:
                return person.getName();
            case 1:
                return person.getUsername();
            case 2:
                return person.getEmail();
            case 3:
                return person.getActive();
            case 4:
                return person.getRole();
            default:
                // Any index beyond the five defined columns yields an empty cell.
                return null;
        }
    }

    private List<Person> people;

}
