/*
 * Models a billable or non-billable journey: its start and end times and places, distance,
 * description, tags, rate and the invoice item it may be linked to. Its duration is derived from
 * the two times, and its price from the rate and the distance. makeCopy builds a new record from
 * the copyable fields and gives it a new identity and timestamps. A trip counts as invoiced as
 * soon as an item is set.
 */
package com.branolio.data;

import com.branolio.common.lang.DurationFormat;
import com.branolio.common.lang.Distance;
import com.branolio.common.money.Money;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class Trip extends BaseObject {
    
    private Project project;
    
    private Date startTime;
    private Date endTime;
    private String startLocation;
    private String endLocation;
    private Distance distance;
    private String description;
    
    private Tags tags;
    
    private Boolean billable;
    private TripRate rate;
    
    private Item item;
    
    public Trip() {
    }

    public Trip(Date startTime, String startLocation, Date endTime, String endLocation, Distance distance, String description, Boolean billable, TripRate rate) {
        this.startTime = startTime;
        this.startLocation = startLocation;
        this.endTime = endTime;
        this.endLocation = endLocation;
        this.distance = distance;
        this.description = description;
        this.billable = billable;
        this.rate = rate;
    }
    
    /**
     * The copy gets a new id and creation time and a null update time. Its project and item stay
     * unset because copyFrom does not copy them, so the copy starts out unattached and not
     * invoiced.
     */
    public Trip makeCopy() {
        Trip papy = new Trip();
        papy.copyFrom(this);
        
        papy.setUuid(IdGenerator.createId());
        papy.setCreated(new Date());
        papy.setUpdated(null);
        
        return papy;
    }
    
    /**
     * Copies field values by reference; the project and the invoice item are not copied.
     */
    public void copyFrom(Trip source) {
        super.copyFrom(source);
        
        setStartTime(source.getStartTime());
        setEndTime(source.getEndTime());
        setDistance(source.getDistance());
        setStartLocation(source.getStartLocation());
        setEndLocation(source.getEndLocation());
        setDescription(source.getDescription());
        // Calls getTags on the source, which creates an empty Tags on the source if it had none.
        // Source and copy then hold the same Tags instance.
        setTags(source.getTags());
        setBillable(source.isBillable());
        setRate(source.getRate());
    }
    
    public void setProject(Project project) {
        this.project = project;
    }
    
    public Project getProject() {
        return this.project;
    }
    
    public Date getStartTime() {
        return startTime;
    }
    
    public void setStartTime(Date startTime) {
        this.startTime = ObjectUtil.getPureUtilDate(startTime);
    }
    
    public Date getEndTime() {
        return endTime;
    }
    
    public void setEndTime(Date endTime) {
        this.endTime = ObjectUtil.getPureUtilDate(endTime);
    }
    
    /**
     * Joda reads a null Date as the current instant, so an unset end time measures up to now. The
     * duration is negative when the end is before the start.
     */
    public Duration getDuration() {
        DateTime startTime = new DateTime(this.startTime);
        DateTime endTime = new DateTime(this.endTime);
        return new Duration(startTime, endTime);
    }
    
    /**
     * getStandardSeconds drops leftover milliseconds, for example 90,500 ms becomes 90 seconds.
     */
    public String getDurationAsHour() {
        return DurationFormat.formatClock(getDuration().getStandardSeconds(), false);
    }

    public BigDecimal getDurationAsDecimal() {
        return TimeEntry.getTimeAsDecimal(getDuration().getStandardSeconds(), false);
    }

    public String getStartLocation() {
        return this.startLocation;
    }
    
    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }


    public String getEndLocation() {
        return this.endLocation;
    }
    
    public void setEndLocation(String endLocation) {
        this.endLocation = endLocation;
    }


    public Distance getDistance() {
        return distance;
    }

    public void setDistance(Distance distance) {
        this.distance = distance;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public void setTags(Tags tags) {
        this.tags = tags;
    }
    
    /**
     * Creates an empty Tags on first read, so callers never receive null.
     */
    public Tags getTags() {
        if ( null == this.tags) {
            this.tags = new Tags();
        }
        return this.tags;
    }
    
    public void setBillable(Boolean billable) {
        this.billable = billable;
    }
    
    public Boolean isBillable() {
        return this.billable;
    }

    public void setRate(TripRate rate) {
        this.rate = rate;
    }
    
    public TripRate getRate() {
        return this.rate;
    }
    
    /**
     * Billable trips cost the rate's price times the distance value. Non-billable trips return a
     * new Money().
     */
    public Money getTotal() {
        if (isBillable()) {
            // longValue drops any fractional part of the distance, so 12.7 units is charged as 12.
            return getRate().getPrice().multiply(new BigDecimal(getDistance().getValue().longValue()));
        } else {
            return new Money();
        }
    }

    public void setItem(Item item) {
        this.item = item;
    }
    
    public Item getItem() {
        return this.item;
    }
    
    /**
     * Linking an item is what marks a trip as invoiced.
     */
    public boolean isInvoiced() {
        return item != null;
    }
    
    /**
     * Skips null elements and stops at the first invoiced trip. An empty list gives false.
     */
    public static boolean hasInvoiced(List<Trip> trips) {
        for (Trip trip : trips) {
            if (null != trip) {
                if (trip.isInvoiced()) {
                    return true;
                }
            }
        }
        
        return false;
    }
}
