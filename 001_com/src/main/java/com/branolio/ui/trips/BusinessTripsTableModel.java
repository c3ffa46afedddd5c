/*
 * Supplies the rows and columns of a table that lists the trips of every client and project of one
 * business. Rows come from getAllObjects, which walks clients, then projects, then trips. The
 * filter given at construction is kept in the inherited field. Columns are described by parallel
 * arrays of ids, localized names and value types, and getValueAt must return values in that same
 * order by column index. The billing and creator id lists name groups of those columns for showing
 * or hiding, and the add/remove helpers bring all of a client's or project's trips in or out.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.filter.Filter2;
import com.branolio.common.lang.DateCopy;
import com.branolio.common.lang.Distance;
import com.branolio.common.money.Money;
import com.branolio.data.Business;
import com.branolio.data.Client;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class BusinessTripsTableModel extends FilteredTableModel {
    private Business business;

    public BusinessTripsTableModel(Business business, Filter2 filter) {
        // business is assigned before refresh() because getAllObjects dereferences it.
        this.business = business;
        this.filter = filter;

        refresh();
    }

    /**
     * Adds the trips of each of the client's projects, one trip at a time through add; a client
     * with no projects adds nothing.
     */
    public void addClientTrips(Client client) {
        for (Project p  : client.getProjects()) {
            addProjectTrips(p);
        }
    }

    /**
     * Mirror of addClientTrips: removes each trip of each of the client's projects.
     */
    public void removeClientTrips(Client client) {
        for (Project p  : client.getProjects()) {
            removeProjectTrips(p);
        }
    }

    public void addProjectTrips(Project project) {
        for (Trip t : project.getTrips()) {
            add(t);
        }
    }

    /**
     * Removes the project's trips one by one through the inherited remove, the inverse of
     * addProjectTrips.
     */
    public void removeProjectTrips(Project project) {
        for (Trip p : project.getTrips()) {
            remove(p);
        }
    }

    @Override
    protected List getAllObjects() {
        List list = new ArrayList();

        for (Client c : business.getClients()) {
            for (Project p : c.getProjects()) {
                for (Trip t : p.getTrips()) {
                    list.add(t);
                }
            }
        }
        return list;
    }

    @Override
    public String getMaximumWidthColumnId() {
        return "trip.description";
    }
            
    //attention must match create columns ids
    public String[] getBillingColumnIds() {
        // These five ids are the last five of createColumnIds, so that the billing columns can be
        // shown or hidden as one group.
        return new String[] {
            "trip.billing.billable", "trip.rate", "trip.total",
            "trip.invoicedstatus.invoiced", "invoice"};
    }

    //attention must match create columns ids
    public String[] getCreatorColumnIds() {
        return new String[]{"trip.creator"};
    }

    @Override
    protected String[] createColumnIds() {
        // This order fixes the column index used by getValueAt: client is 0, trip.date is 3 and
        // invoice is 16. The names and types arrays follow the same order, with 17 entries each.
        return new String[]{
            "client", "project", "trip.creator", "trip.date", "trip.description",
            "trip.distance", "trip.tags", "trip.start.location", "trip.end.location",  "trip.start.time",
            "trip.end.time", "trip.duration", "trip.billing.billable", "trip.rate", "trip.total",
            "trip.invoicedstatus.invoiced", "invoice"};
    }

    @Override
    protected String[] createHiddenByDefaultColumnIds() {
        // Nine of the 17 columns start hidden, which leaves client, project, date, description,
        // distance, billable, rate and total visible.
        return new String[]{"trip.creator", "trip.tags", "trip.start.location",
            "trip.end.location", "trip.start.time",
            "trip.end.time", "trip.duration", "trip.invoicedstatus.invoiced",
            "invoice"};
    }

    @Override
    protected String[] createColumnNames() {
        return new String[]{I18nSupport.getString("client"),
            I18nSupport.getString("project"),
            I18nSupport.getString("trip.creator"),
            I18nSupport.getString("trip.date"),
            I18nSupport.getString("trip.description"),
            I18nSupport.getString("trip.distance"),
            I18nSupport.getString("trip.tags"),
            I18nSupport.getString("trip.start.location"),
            I18nSupport.getString("trip.end.location"),
            I18nSupport.getString("trip.start.time"),
            I18nSupport.getString("trip.end.time"),
            I18nSupport.getString("trip.duration"),
            I18nSupport.getString("trip.billing.billable"),
            I18nSupport.getString("trip.rate"), I18nSupport.getString("trip.total"),
            I18nSupport.getString("trip.invoicedstatus.invoiced"),
            I18nSupport.getString("invoice")};
    }

    @Override
    protected Class[] createColumnTypes() {
        // Column 3 is a plain Date, while the start and end time columns at 9 and 10 are declared
        // as DateCopy, so the same start time appears under two types.
        return new Class[]{Client.class, Project.class, Person.class, Date.class, String.class, Distance.class,
                    Tags.class, String.class, String.class, DateCopy.class, DateCopy.class, Duration.class,
                    Boolean.class, TripRate.class, Money.class, Boolean.class, String.class};
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Trip trip = (Trip) getRowValue(rowIndex);

        // Project and client are looked up null-safely, so columns 0 and 1 yield null when the
        // trip has no project or the project has no client.
        Project p = trip != null ? trip.getProject() : null;
        Client c = p != null ? p.getClient() : null;

        switch (columnIndex) {
            case 0:
                return c;
            case 1:
                return p;
            case 2:
                return trip.getCreator();
            case 3:
                return trip.getStartTime();
            case 4:
                return trip.getDescription();
            case 5:
                return trip.getDistance();
            case 6:
                return trip.getTags();
            case 7:
                return trip.getStartLocation();
            case 8:
                return trip.getEndLocation();
            case 9:
                // Same start time as column 3, but passed through DateCopy.copyOf to match this
                // column's declared DateCopy type.
                return DateCopy.copyOf(trip.getStartTime());
            case 10:
                return DateCopy.copyOf(trip.getEndTime());
            case 11:
                return trip.getDuration();
            case 12:
                return trip.isBillable();
            case 13:
                return trip.getRate();
            case 14:
                return trip.getTotal();
            case 15:
                return trip.isInvoiced();
            case 16:
                // Only a trip whose getItem() is non-null shows a number, read from the item's
                // invoice; otherwise the cell value is null.
                return trip.getItem() != null ? trip.getItem().getInvoice().getNumber():null;
        }
        // Any column index outside 0 to 16 falls through to null.
        return null;
    }
}
