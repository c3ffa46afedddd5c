/*
 * Table model for the trips of a single project. It has the same trip columns as the business-wide
 * model minus client and project, so each column index here is two lower. Rows come from the
 * project's trips, and a null project gives an empty table. Construction calls rebuild() and then
 * refresh(), with project assigned first because getAllObjects reads it. getValueAt must follow
 * the order of createColumnIds.
 */
package com.branolio.ui.trips;

import com.branolio.common.swing.columns.FilteredTableModel;
import com.branolio.common.I18nSupport;
import com.branolio.common.lang.DateCopy;
import com.branolio.common.lang.Distance;
import com.branolio.common.money.Money;
import com.branolio.data.Person;
import com.branolio.data.Project;
import com.branolio.data.Tags;
import com.branolio.data.Trip;
import com.branolio.data.TripRate;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ProjectTripsTableModel extends FilteredTableModel {
    private Project project;

    public ProjectTripsTableModel(Project project) {
        this.project = project;
        rebuild();
        refresh();
    }

    public Project getProject() {
        return project;
    }

    @Override
    protected List getAllObjects() {
        // A null project gives an empty list, so the table simply has no rows.
        if (project == null) {
            return new ArrayList();
        } else {
            List list = new ArrayList();
            for (Trip t : project.getTrips()) {
                list.add(t);
            }
            return list;
        }
    }

    @Override
    public String getMaximumWidthColumnId() {
        return "trip.description";
    }

    //attention must match create columns ids
    public String[] getBillingColumnIds() {
        // The last five column ids, which sit at indexes 10 to 14 here, shown or hidden as one
        // group.
        return new String[] {"trip.billing.billable", "trip.rate", "trip.total", "trip.invoicedstatus.invoiced", "invoice"};
    }

    //attention must match create columns ids
    public String[] getCreatorColumnIds() {
        return new String[]{"trip.creator"};
    }

    @Override
    protected String[] createColumnIds() {
        return new String[] {
            "trip.creator", "trip.date", "trip.description",
            "trip.distance", "trip.tags", "trip.start.location", "trip.end.location",  "trip.start.time",
            "trip.end.time", "trip.duration", "trip.billing.billable", "trip.rate", "trip.total",
            "trip.invoicedstatus.invoiced", "invoice"};
    }

    @Override
    protected String[] createHiddenByDefaultColumnIds() {
        // Nine of the 15 columns start hidden; date, description, distance, billable, rate and
        // total remain shown.
        return new String[] {
            "trip.creator", "trip.tags", "trip.start.location", "trip.end.location", "trip.start.time",
            "trip.end.time", "trip.duration", "trip.invoicedstatus.invoiced", "invoice"};
    }

    @Override
    protected String[] createColumnNames() {
        return new String[] {
            I18nSupport.getString("trip.creator"), I18nSupport.getString("trip.date"), I18nSupport.getString("trip.description"),
            I18nSupport.getString("trip.distance"), I18nSupport.getString("trip.tags"), I18nSupport.getString("trip.start.location"),
            I18nSupport.getString("trip.end.location"), I18nSupport.getString("trip.start.time"),
            I18nSupport.getString("trip.end.time"), I18nSupport.getString("trip.duration"),
            I18nSupport.getString("trip.billing.billable"), I18nSupport.getString("trip.rate"), I18nSupport.getString("trip.total"),
            I18nSupport.getString("trip.invoicedstatus.invoiced"), I18nSupport.getString("invoice")};
    }

    @Override
    protected Class[] createColumnTypes() {
        // Parallel to createColumnIds: indexes 7 and 8 are declared DateCopy, while index 1 holds
        // the same start time as a plain Date.
        return new Class[] {
            Person.class, Date.class, String.class, Distance.class,
            Tags.class, String.class, String.class,
            DateCopy.class, DateCopy.class, Duration.class,
            Boolean.class,
            TripRate.class, Money.class,
            Boolean.class, String.class};
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Trip trip = (Trip) getRowValue(rowIndex);

        // Indexes follow createColumnIds: 0 is trip.creator, 7 and 8 are the start and end times
        // passed through DateCopy.copyOf, and 14 is the invoice number.
        switch(columnIndex) {
            case 0: return trip.getCreator();
            case 1: return trip.getStartTime();
            case 2: return trip.getDescription();
            case 3: return trip.getDistance();
            case 4: return trip.getTags();
            case 5: return trip.getStartLocation();
            case 6: return trip.getEndLocation();
            case 7: return DateCopy.copyOf(trip.getStartTime());
            case 8: return DateCopy.copyOf(trip.getEndTime());
            case 9: return trip.getDuration();
            case 10: return trip.isBillable();
            case 11: return trip.getRate();
            case 12: return trip.getTotal();
            case 13: return trip.isInvoiced();
            // The cell value is null when the trip has no item; otherwise it is the number of the
            // item's invoice.
            case 14: return trip.getItem() != null?trip.getItem().getInvoice().getNumber():null;
        }
        // Indexes past 14 return null.
        return null;
    }
}
